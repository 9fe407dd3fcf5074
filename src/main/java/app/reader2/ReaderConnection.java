package app.reader2;

import android.os.Handler;

import app.mailrequest.DeviceContext;
import app.mailrequest.DeviceSession;
import app.reader.StatusFrameTransport;

import org.valleria.BluetoothFrame;
import org.valleria.Connection;

/**
 * Holds the handler, the card listener, the single active transfer, and the periodic status timer
 * for one reader.
 */
public final class ReaderConnection {
    public final DeviceContext host;
    public final Connection.Listener listener;
    public BluetoothFrame transport;
    public StatusFrameTransport timer;

    public ReaderConnection(DeviceSession.MessageHandler host, ReaderDevice.CardIdHandler listener) {
        this.host = host;
        this.listener = listener;

        // Registers the listener immediately; ReaderDevice.release() removes it.
        host.connection.addListener(listener);
    }

    public final void setState(DeviceContext.DemandState what, int percent) {
        // Start the status timer once the reader becomes ready
        if (what == DeviceContext.DemandState.READY && timer == null) {
            timer = new StatusFrameTransport(new BluetoothFrame.UpgradeListener() {
                @Override
                public final void onUpdate(BluetoothFrame frame, int percent) {
                    ((DeviceSession.MessageHandler) host).setState(DeviceContext.DemandState.READY, 0);
                }
            }, 1);

            Handler handler = (DeviceSession.MessageHandler) host;
            // Message 3 sends the timer after 5000 ms, with 5000 and Integer.MAX_VALUE as its
            // arguments; each timer update reports READY.
            handler.sendMessageDelayed(handler.obtainMessage(3, 5000, Integer.MAX_VALUE, timer), 5000);
        }

        ((DeviceSession.MessageHandler) host).setState(what, percent);
    }

    public final void clearTimer() {
        BluetoothFrame current = timer;
        if (current != null) {
            // Marks the timer cancelled and forgets it, so the next READY state creates a new one.
            current.cancelled = true;
            timer = null;
        }
    }
}
