/*
 * Turns a frame's progress reports into APPLYING states on the owning session's connection. At 100
 * it optionally moves the session to READY, backs up the config's settings and runs the completion
 * callback on the main thread after a short delay.
 */
package app.session;

import app.reader2.ReaderConnection;
import android.os.Handler;
import android.os.Looper;

import app.mailrequest.DeviceContext.DemandState;

import org.valleria.BluetoothFrame;

public final class TransportProgressListener implements BluetoothFrame.UpgradeListener {
    public final Runnable onDone;
    public final boolean notifyReady;
    public final ConfigSession owner;

    public TransportProgressListener(ConfigSession owner, boolean notifyReady, Runnable onDone) {
        this.owner = owner;
        this.notifyReady = notifyReady;
        this.onDone = onDone;
    }

    @Override
    public final void onProgress(BluetoothFrame frame, int progress) {
        ReaderConnection controller = this.owner.stateMachine;
        DemandState demandState = DemandState.APPLYING;
        if (progress == 100) {
            controller.setState(demandState, progress);
            // Only apply() asks for READY; send() leaves the state at APPLYING and lets
            // its callback proceed.
            if (this.notifyReady) {
                controller.setState(DemandState.READY, 0);
            }
            // Runs after every completed transfer, whether it was started by apply or by send.
            this.owner.config.backupSettings();
            Runnable runnable = this.onDone;
            if (runnable != null) {
                // Posted to the main looper 100 ms later, so the callback runs on the main thread
                // after the states above are set.
                new Handler(Looper.getMainLooper()).postDelayed(runnable, 100);
                return;
            }
            return;
        }
        controller.setState(demandState, progress);
    }
}
