/*
 * Turns the progress of the first apply step into the session's APPLYING state, scaled into that
 * step's share of the bar, and starts the entry upload once the step reaches 100.
 */
package actions;

import app.access.UpgradeDevice;
import app.mailrequest.DeviceContext;
import org.valleria.BluetoothFrame;

/**
 * Listener of the first step of an apply (kind 8, target the UpgradeDevice): that step takes the
 * first of the equal shares of the progress, then the images are uploaded.
 */
public final class DelayedAction implements BluetoothFrame.UpgradeListener {
    public final int kind;
    public final Object target;

    public DelayedAction(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onProgress(final BluetoothFrame frame, final int progress) {
        // target must be an UpgradeDevice, or the cast throws ClassCastException.
        final UpgradeDevice device = (UpgradeDevice) target;
        // The bar splits into entries + 1 equal shares, truncated. With 3 entries the share is 25,
        // so progress 40 shows as 40 * 25 / 100 = 10; with no entries this step takes all 100.
        final int share = (int) (100.0 / (float) (device.entries.size() + 1));
        if (progress >= 100) {
            device.uploadEntries(share, 0);
        } else {
            device.session.setState(DeviceContext.DemandState.APPLYING, progress * share / 100);
        }
    }
}
