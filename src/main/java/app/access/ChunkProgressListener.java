/*
 * Reports progress while one EepromImage is written during UpgradeDevice.uploadEntries. It scales
 * the chunk's 0–100 progress into that image's share of the overall bar and reports it through the
 * Session. When the chunk completes, it hands control back to uploadEntries with the next index.
 */
package app.access;

import org.valleria.BluetoothFrame;

import app.mailrequest.DeviceContext;

public final class ChunkProgressListener implements BluetoothFrame.UpgradeListener {
	public final UpgradeDevice device;
	public final int baseProgress;
	public final int entryIndex;

	@Override
	public final void onProgress(final BluetoothFrame frame, final int progress) {
		final UpgradeDevice device = this.device;
		// Each image gets 1/(size+1) of the bar, truncated. With 2 images, base 33 and progress
		// 50: 50 / 3.0 = 16.6, which gives 16, plus 33 = 49.
		final int percent = ((int) ((progress / (float) (device.entries.size() + 1)))) + baseProgress;

		final DeviceContext.DemandState applying = DeviceContext.DemandState.APPLYING;
		final Session manager = device.session;

		// An overall 100 reports APPLYING at 100 and then READY. Otherwise a running chunk reports
		// APPLYING, and a finished chunk moves on to the next image from this percent.
		if(percent == 100) {
			manager.setState(applying, percent);
			manager.setState(DeviceContext.DemandState.READY, 0);
		} else if(progress != 100) {
			manager.setState(applying, percent);
		} else {
			device.uploadEntries(percent, this.entryIndex + 1);
		}
	}

	public ChunkProgressListener(final UpgradeDevice device, final int baseProgress, final int entryIndex) {
		this.device = device;
		this.baseProgress = baseProgress;
		this.entryIndex = entryIndex;
	}
}
