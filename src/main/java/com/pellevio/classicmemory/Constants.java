package com.pellevio.classicmemory;

/**
 * Message type codes. Each value must stay distinct so handlers can tell them apart.
 */
public interface Constants {

	int MESSAGE_STATE_CHANGE = 1;
    int MESSAGE_READ = 2;
    int MESSAGE_WRITE = 3;
    int MESSAGE_DEVICE_NAME = 4;
    int MESSAGE_TOAST = 5;

    // String con los keys de los datos
    String DEVICE_NAME = "device_name";
    String TOAST = "toast";
}
