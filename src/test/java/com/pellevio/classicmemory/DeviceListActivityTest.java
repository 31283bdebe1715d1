/*
 * Drives DeviceListActivity under Robolectric through a whole scan. The shadow adapter is given
 * one paired device, the scan is started from the screen, and found devices are injected as
 * broadcasts. The test then checks that the new-device list leaves out the paired device and
 * repeats, and that choosing an entry ends the scan and returns its address.
 */
package com.pellevio.classicmemory;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    /**
     * Builds a shadowed device for the address and names it, so the list text "name\naddress" is
     * known in advance.
     */
    private static BluetoothDevice dispositivo(String direccion, String nombre) {
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(direccion);
        shadowOf(d).setName(nombre);
        return d;
    }

    @Test
    public void buscarListaLosDispositivosNuevosEncontradosYDevuelveElElegido() {
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adaptador).setEnabled(true);
        BluetoothDevice vinculado = dispositivo("00:11:22:33:AA:BB", "Vinculado");
        shadowOf(vinculado).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adaptador).setBondedDevices(Collections.singleton(vinculado));
        BluetoothDevice nuevo = dispositivo("00:11:22:33:AA:CC", "Nuevo");
        ActivityController<DeviceListActivity> c = Robolectric.buildActivity(DeviceListActivity.class);
        DeviceListActivity lista = c.setup().get();

        Pantalla.tocar(lista, R.string.buscarDispositivos);
        assertTrue(adaptador.isDiscovering());
        assertFalse(lista.findViewById(R.id.btnBuscar).isEnabled());
        // Discovery finds the paired device, and the new one twice.
        for (BluetoothDevice d : new BluetoothDevice[]{vinculado, nuevo, nuevo}) {
            lista.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        }
        lista.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Broadcasts reach the receiver only when the main looper runs, so the list and the button
        // are checked after this.
        shadowOf(getMainLooper()).idle();
        assertTrue(lista.findViewById(R.id.btnBuscar).isEnabled());
        ListView nuevos = (ListView) lista.findViewById(R.id.listaNuevos);
        // One entry, not three: the paired device is skipped by its bond state, and the second
        // report of the new device is dropped because its text is already in the list.
        assertEquals(1, nuevos.getAdapter().getCount());
        assertEquals("Nuevo\n00:11:22:33:AA:CC", nuevos.getAdapter().getItem(0));

        shadowOf(nuevos).performItemClick(0);
        // Choosing a device cancels discovery before the result is set.
        assertFalse(adaptador.isDiscovering());
        assertEquals(Activity.RESULT_OK, shadowOf(lista).getResultCode());
        assertEquals("00:11:22:33:AA:CC", shadowOf(lista).getResultIntent()
                .getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
        assertTrue(lista.isFinishing());
        // Destroying runs onDestroy, which unregisters the receiver registered in onCreate.
        c.destroy();
    }
}
