/*
 * Posted by disconnect after a delay. It reports OFFLINE to the message handler only while
 * Session.offline is still false, that is, unless setState already reported OFFLINE.
 */
package app.access;

import app.mailrequest.DeviceContext;
import app.mailrequest.DeviceSession;

public final class OfflineTimeout implements java.lang.Runnable {
	public final Session session;

	@Override
	public final void run() {
		final Session data = this.session;

		if(!data.offline) {
			final DeviceContext handler = data.handler;
			final DeviceContext.DemandState offline = DeviceContext.DemandState.OFFLINE;

			((DeviceSession.MessageHandler) handler).setState(offline, 0);
		}
	}

	public OfflineTimeout(final Session data) {
		this.session = data;
	}
}
