/*
 * Ignores the progress value and reports OFFLINE with progress 0 straight to the message handler.
 * It skips Session.setState, so Session.offline stays unchanged.
 */
package app.access;

import org.valleria.BluetoothFrame;

import app.mailrequest.DeviceContext;
import app.mailrequest.DeviceSession;

public final class OfflineListener implements BluetoothFrame.UpgradeListener {
	public final Session session;

	@Override
	public final void onProgress(final BluetoothFrame task, final int newValue) {
		final DeviceContext handler = this.session.handler;
		final DeviceContext.DemandState offline = DeviceContext.DemandState.OFFLINE;

		((DeviceSession.MessageHandler) handler).setState(offline, 0);
	}

	public OfflineListener(final Session session) {
		this.session = session;
	}
}
