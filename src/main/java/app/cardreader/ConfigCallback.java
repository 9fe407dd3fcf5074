/*
 * Relays settings-write progress to the session as APPLYING states. On completion it optionally
 * reports READY, backs up the written settings as the saved ones, and schedules the caller's
 * follow-up.
 */
package app.cardreader;

import android.os.Handler;
import android.os.Looper;

import app.mailrequest.DeviceContext;
import org.valleria.BluetoothFrame;

/**
 * Maps the progress of a settings write on a card reader to device states; at 100 the written
 * values become the saved ones and the optional callback runs (as TransportProgressListener does
 * for the UPM readers).
 */
public final class ConfigCallback implements BluetoothFrame.UpgradeListener {
    public final CardReaderDevice device;
    public final boolean notifyReady;
    public final Runnable onDone;

    public ConfigCallback(CardReaderDevice device, boolean notifyReady, Runnable onDone) {
        this.device = device;
        this.notifyReady = notifyReady;
        this.onDone = onDone;
    }

    @Override
    public final void onProgress(BluetoothFrame frame, int progress) {
        this.device.session.transitionTo(DeviceContext.DemandState.APPLYING, progress);
        // Only exactly 100 completes; a frame that never reports 100 never saves and never calls
        // back.
        if (progress == 100) {
            // Only apply() asks for READY; a signal by writing defaults lets its callback proceed.
            if (this.notifyReady) {
                this.device.session.transitionTo(DeviceContext.DemandState.READY, 0);
            }
            // The backup comes before onDone, so the follow-up already sees the new values as
            // saved.
            this.device.context.backupSettings();
            if (this.onDone != null) {
                // Posted to the main looper after 100 ms, so onDone runs on the UI thread
                // whichever thread reports progress.
                new Handler(Looper.getMainLooper()).postDelayed(this.onDone, 100);
            }
        }
    }
}
