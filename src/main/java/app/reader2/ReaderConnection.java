/*
 * Keeps a reader's single active Bluetooth frame and its status-timer frame, and forwards state
 * changes to the session's message handler. The constructor registers the listener on the
 * handler's connection. setState creates the timer on a READY state when none exists, start
 * replaces the active frame after stopping the timer, and stop cancels the timer. The handler
 * field holds the DeviceSession.MessageHandler given to the constructor and is cast back wherever
 * its methods are needed.
 */
package app.reader2;

import android.os.Handler;

import app.mailrequest.DeviceContext;
import app.mailrequest.DeviceSession;
import app.reader.StatusFrameTransport;

import org.valleria.BluetoothFrame;
import org.valleria.Connection;

public final class ReaderConnection {
    public final DeviceContext handler;
    public final Connection.Listener listener;
    public BluetoothFrame current;
    public StatusFrameTransport timer;

    public ReaderConnection(DeviceSession.MessageHandler host, Connection.Listener listener) {
        this.handler = host;
        this.listener = listener;

        host.connection.addListener(listener);
    }

    public final void setState(DeviceContext.DemandState what, int percent) {
        // Start the status timer once the reader becomes ready
        if (what == DeviceContext.DemandState.READY && timer == null) {
            // Its progress callback calls the handler's setState directly rather than this method,
            // so it repeats the READY state without re-entering the timer check.
            timer = new StatusFrameTransport(new BluetoothFrame.UpgradeListener() {
                @Override
                public final void onProgress(BluetoothFrame frame, int percent) {
                    ((DeviceSession.MessageHandler) handler).setState(DeviceContext.DemandState.READY, 0);
                }
            }, 1);

            Handler handler = (DeviceSession.MessageHandler) this.handler;
            handler.sendMessageDelayed(handler.obtainMessage(3, 5000, Integer.MAX_VALUE, timer), 5000);
        }

        ((DeviceSession.MessageHandler) handler).setState(what, percent);
    }

    /**
     * Sends the frame as the single active transfer: an unfinished earlier transfer is cancelled and
     * the status timer stopped first.
     */
    public final void start(BluetoothFrame frame) {
        BluetoothFrame previous = current;
        if (previous != null) {
            if (!previous.isFinished()) {
                previous.cancel();
            }
            current = null;
        }
        stop();
        current = frame;
        ((DeviceSession.MessageHandler) handler).sendFrame(frame);
    }

    public final void stop() {
        BluetoothFrame current = timer;
        if (current != null) {
            // Marking the timer cancelled and dropping it lets the next READY state create a fresh
            // one.
            current.cancelled = true;
            timer = null;
        }
    }
}
