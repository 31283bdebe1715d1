package com.pellevio.classicmemory;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Lists the paired devices and, after a scan, the devices found nearby. Choosing one returns
 * RESULT_OK with its address under EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends AppCompatActivity {

    /**
     * Key of the chosen device's address in the result Intent.
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    private BluetoothAdapter adaptador;
    private ArrayAdapter<String> nuevos;

    // Recibe los dispositivos que encuentra la búsqueda y el aviso de que terminó
    private final BroadcastReceiver receptor = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Los vinculados ya están en la primera lista
                String texto = device.getName() + "\n" + device.getAddress();
                if (device.getBondState() != BluetoothDevice.BOND_BONDED && nuevos.getPosition(texto) < 0) {
                    nuevos.add(texto);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                findViewById(R.id.btnBuscar).setEnabled(true);
            }
        }
    };

    // Al elegir un dispositivo se devuelve su dirección, la última línea del texto
    private final AdapterView.OnItemClickListener alElegir = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            adaptador.cancelDiscovery();
            String texto = ((TextView) view).getText().toString();
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_ADDRESS, texto.substring(texto.lastIndexOf('\n') + 1));
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        adaptador = BluetoothAdapter.getDefaultAdapter();

        ArrayAdapter<String> vinculados = new ArrayAdapter<>(this, R.layout.device_name);
        for (BluetoothDevice device : adaptador.getBondedDevices()) {
            vinculados.add(device.getName() + "\n" + device.getAddress());
        }
        ListView listaVinculados = (ListView) findViewById(R.id.listaVinculados);
        listaVinculados.setAdapter(vinculados);
        listaVinculados.setOnItemClickListener(alElegir);

        nuevos = new ArrayAdapter<>(this, R.layout.device_name);
        ListView listaNuevos = (ListView) findViewById(R.id.listaNuevos);
        listaNuevos.setAdapter(nuevos);
        listaNuevos.setOnItemClickListener(alElegir);

        IntentFilter filtro = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filtro.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(receptor, filtro);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adaptador.cancelDiscovery();
        unregisterReceiver(receptor);
    }

    /**
     * Scan button: starts the search of nearby devices. The button stays off while it runs.
     */
    public void buscar(View v) {
        nuevos.clear();
        if (adaptador.startDiscovery()) {
            v.setEnabled(false);
        }
    }
}
