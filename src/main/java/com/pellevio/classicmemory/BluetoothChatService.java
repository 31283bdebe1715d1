package com.pellevio.classicmemory;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Keeps the Bluetooth link with the rival's device: it listens for an incoming connection, opens
 * an outgoing one, and once linked reads and writes the game messages. Every event is posted to
 * the Handler with the codes of Constants.
 */
public class BluetoothChatService {
    private static final String TAG = "BluetoothChatService";

    // Nombre y UUID del servicio de la app, uno para el enlace seguro y otro para el inseguro
    private static final String NOMBRE_SEGURO = "ClassicMemorySeguro";
    private static final String NOMBRE_INSEGURO = "ClassicMemoryInseguro";
    private static final UUID UUID_SEGURO = UUID.fromString("d6989702-686b-422f-bb7e-17884bdfb1ee");
    private static final UUID UUID_INSEGURO = UUID.fromString("6e6687f8-33da-41e2-bb9d-692dffd7f189");

    // Estados que lee Multijugador a través de getState()
    static final int STATE_NONE = 0;
    static final int STATE_LISTEN = 1;
    static final int STATE_CONNECTING = 2;
    static final int STATE_CONNECTED = 3;

    private final Context context;
    private final Handler handler;
    private final BluetoothAdapter adaptador;
    private HiloEscucha hiloEscuchaSeguro;
    private HiloEscucha hiloEscuchaInseguro;
    private HiloConexion hiloConexion;
    private HiloConectado hiloConectado;
    private int estado;

    /**
     * @param context used to read the texts of the toasts.
     * @param handler receives the MESSAGE_* codes of Constants.
     */
    public BluetoothChatService(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        adaptador = BluetoothAdapter.getDefaultAdapter();
        estado = STATE_NONE;
    }

    /**
     * Returns STATE_NONE, STATE_LISTEN, STATE_CONNECTING or STATE_CONNECTED.
     */
    public synchronized int getState() {
        return estado;
    }

    private synchronized void setState(int nuevo) {
        estado = nuevo;
        handler.obtainMessage(Constants.MESSAGE_STATE_CHANGE, nuevo, -1).sendToTarget();
    }

    /**
     * Drops any attempt or link and listens for a rival, on the secure and the insecure socket.
     */
    public synchronized void start() {
        cancelarConexion();
        cancelarConectado();
        if (hiloEscuchaSeguro == null) {
            hiloEscuchaSeguro = new HiloEscucha(true);
            hiloEscuchaSeguro.start();
        }
        if (hiloEscuchaInseguro == null) {
            hiloEscuchaInseguro = new HiloEscucha(false);
            hiloEscuchaInseguro.start();
        }
        setState(STATE_LISTEN);
    }

    /**
     * Drops any attempt or link under way and connects to the device. Listening goes on meanwhile.
     */
    public synchronized void connect(BluetoothDevice device, boolean secure) {
        cancelarConexion();
        cancelarConectado();
        hiloConexion = new HiloConexion(device, secure);
        hiloConexion.start();
        setState(STATE_CONNECTING);
    }

    /**
     * Starts reading the new link, stops listening and posts the rival's name.
     */
    private synchronized void conectado(BluetoothSocket socket, BluetoothDevice device) {
        cancelarConexion();
        cancelarConectado();
        cancelarEscucha();
        hiloConectado = new HiloConectado(socket);
        hiloConectado.start();

        Message msg = handler.obtainMessage(Constants.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(Constants.DEVICE_NAME, device.getName());
        msg.setData(bundle);
        handler.sendMessage(msg);
        setState(STATE_CONNECTED);
    }

    /**
     * Ends every thread and leaves the service in STATE_NONE.
     */
    public synchronized void stop() {
        cancelarConexion();
        cancelarConectado();
        cancelarEscucha();
        setState(STATE_NONE);
    }

    /**
     * Writes the bytes to the rival if linked, and posts MESSAGE_WRITE.
     */
    public void write(byte[] out) {
        HiloConectado hilo;
        synchronized (this) {
            if (estado != STATE_CONNECTED) return;
            hilo = hiloConectado;
        }
        hilo.write(out);
    }

    private void cancelarConexion() {
        if (hiloConexion != null) {
            hiloConexion.cancel();
            hiloConexion = null;
        }
    }

    private void cancelarConectado() {
        if (hiloConectado != null) {
            hiloConectado.cancel();
            hiloConectado = null;
        }
    }

    private void cancelarEscucha() {
        if (hiloEscuchaSeguro != null) {
            hiloEscuchaSeguro.cancel();
            hiloEscuchaSeguro = null;
        }
        if (hiloEscuchaInseguro != null) {
            hiloEscuchaInseguro.cancel();
            hiloEscuchaInseguro = null;
        }
    }

    /**
     * Posts the toast and listens again. Nothing is posted for a thread that was cancelled.
     */
    private synchronized void fallo(Thread hilo, int idTexto) {
        if (hilo != hiloConexion && hilo != hiloConectado) return;
        Message msg = handler.obtainMessage(Constants.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(Constants.TOAST, context.getString(idTexto));
        msg.setData(bundle);
        handler.sendMessage(msg);
        start();
    }

    /**
     * Closes a socket or server socket, if there is one.
     */
    private static void cerrar(Closeable socket) {
        if (socket == null) return;
        try {
            socket.close();
        } catch (IOException e) {
            Log.e(TAG, "close() falló", e);
        }
    }

    /**
     * Waits on a server socket for a rival to connect.
     */
    private class HiloEscucha extends Thread {
        private BluetoothServerSocket servidor;

        HiloEscucha(boolean seguro) {
            try {
                servidor = seguro
                        ? adaptador.listenUsingRfcommWithServiceRecord(NOMBRE_SEGURO, UUID_SEGURO)
                        : adaptador.listenUsingInsecureRfcommWithServiceRecord(NOMBRE_INSEGURO, UUID_INSEGURO);
            } catch (IOException e) {
                Log.e(TAG, "listen() falló", e);
            }
        }

        public void run() {
            if (servidor == null) return;
            BluetoothSocket socket;
            try {
                socket = servidor.accept();
            } catch (IOException e) {
                // Cancelado por stop() o por otro enlace
                return;
            }
            synchronized (BluetoothChatService.this) {
                if (this == hiloEscuchaSeguro || this == hiloEscuchaInseguro) {
                    conectado(socket, socket.getRemoteDevice());
                    return;
                }
            }
            cerrar(socket);
        }

        void cancel() {
            interrupt();
            cerrar(servidor);
        }
    }

    /**
     * Opens the outgoing connection to a device.
     */
    private class HiloConexion extends Thread {
        private final BluetoothDevice dispositivo;
        private final boolean seguro;
        private BluetoothSocket socket;

        HiloConexion(BluetoothDevice dispositivo, boolean seguro) {
            this.dispositivo = dispositivo;
            this.seguro = seguro;
        }

        public void run() {
            // La búsqueda de dispositivos hace lenta la conexión
            adaptador.cancelDiscovery();
            try {
                socket = seguro
                        ? dispositivo.createRfcommSocketToServiceRecord(UUID_SEGURO)
                        : dispositivo.createInsecureRfcommSocketToServiceRecord(UUID_INSEGURO);
                socket.connect();
            } catch (IOException e) {
                cerrar(socket);
                fallo(this, R.string.conexionFallida);
                return;
            }
            synchronized (BluetoothChatService.this) {
                if (hiloConexion != this) {
                    // Cancelado mientras conectaba
                    cerrar(socket);
                    return;
                }
                hiloConexion = null;
                conectado(socket, dispositivo);
            }
        }

        void cancel() {
            interrupt();
            cerrar(socket);
        }
    }

    /**
     * Reads the link while it stands and writes to it.
     */
    private class HiloConectado extends Thread {
        private final BluetoothSocket socket;
        private InputStream entrada;
        private OutputStream salida;

        HiloConectado(BluetoothSocket socket) {
            this.socket = socket;
            try {
                entrada = socket.getInputStream();
                salida = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "streams no disponibles", e);
            }
        }

        public void run() {
            byte[] buffer = new byte[1024];
            while (true) {
                int bytes;
                try {
                    bytes = entrada.read(buffer);
                } catch (IOException e) {
                    bytes = -1;
                }
                if (bytes < 0) {
                    fallo(this, R.string.conexionPerdida);
                    return;
                }
                // Copia propia, para que la siguiente lectura no la pise
                handler.obtainMessage(Constants.MESSAGE_READ, bytes, -1,
                        Arrays.copyOf(buffer, bytes)).sendToTarget();
            }
        }

        void write(byte[] bytes) {
            try {
                salida.write(bytes);
                handler.obtainMessage(Constants.MESSAGE_WRITE, bytes.length, -1, bytes).sendToTarget();
            } catch (IOException e) {
                Log.e(TAG, "write() falló", e);
            }
        }

        void cancel() {
            interrupt();
            cerrar(socket);
        }
    }
}
