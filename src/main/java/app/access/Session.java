/*
 * Keeps the per-device link state shared by UpgradeDevice and its listeners. That state covers the
 * message handler, the response callback on its connection, the one transfer in flight, and a
 * pending job that reports READY. startTransfer replaces any running transfer, setState routes
 * state reports, and cancelPending retires the pending job.
 */
package app.access;

import jobs.TimedJob;
import org.valleria.BluetoothFrame;
import org.valleria.Connection;

import app.mailrequest.DeviceContext;
import app.mailrequest.DeviceSession;

public final class Session {
	public final Connection.Listener callback;
	/**
	 * Set only by setState(OFFLINE) and read by OfflineTimeout.
	 */
	public boolean offline;
	public BluetoothFrame transfer;
	public final DeviceContext handler;
	public TimedJob pendingMessage;
	public final int mode;

	public Session(final DeviceSession.MessageHandler handler, final UpgradeDevice.ResponseHandler callback, final int mode) {
		this.handler = handler;
		this.callback = callback;
		// The response callback is registered here and stays registered until disconnect() removes
		// it.
		handler.connection.addListener(callback);
		this.mode = mode;
	}

	/**
	 * Only one transfer runs at a time. An unfinished one is cancelled first, and a pending READY
	 * job is replaced by a TimedJob(null, 3) before the new frame is sent.
	 */
	public final void startTransfer(final BluetoothFrame transfer) {
		final BluetoothFrame current = this.transfer;

		if(current != null) {
			if(!current.isFinished()) {
				this.transfer.cancel();
			}

			this.transfer = null;
		}

		this.cancelPending(new TimedJob(null, 3));
		this.transfer = transfer;
		((DeviceSession.MessageHandler) this.handler).sendFrame(transfer);
	}

	public final void setState(final DeviceContext.DemandState state, final int progress) {
		final DeviceContext.DemandState ready = DeviceContext.DemandState.READY;
		final DeviceContext handler = this.handler;

		// While no job is pending, READY isn't reported at once. Instead, a job whose callback
		// reports READY is sent, and message 3 carrying it is posted after 5 s. While a job is
		// pending, READY is reported directly like other states.
		if(state == ready && this.pendingMessage == null) {
			this.pendingMessage = new TimedJob(new BluetoothFrame.UpgradeListener() {
				@Override
				public final void onProgress(final BluetoothFrame task, final int newValue) {
					final DeviceContext handler2 = Session.this.handler;
					final DeviceContext.DemandState ready2 = DeviceContext.DemandState.READY;

					((DeviceSession.MessageHandler) handler2).setState(ready2, 0);
				}
			}, 2);
			final DeviceSession.MessageHandler messageHandler = (DeviceSession.MessageHandler) handler;
			messageHandler.sendFrame(this.pendingMessage);
			messageHandler.sendMessageDelayed(messageHandler.obtainMessage(3, 5000, Integer.MAX_VALUE, this.pendingMessage), 5000);
		} else {
			((DeviceSession.MessageHandler) handler).setState(state, progress);
			if(state == DeviceContext.DemandState.OFFLINE) {
				this.offline = true;
			}
		}
	}

	/**
	 * Marks the pending job cancelled and forgets it. newMsg is sent only if a job was pending, so
	 * with nothing pending this does nothing.
	 */
	public final void cancelPending(final TimedJob newMsg) {
		final BluetoothFrame pending = this.pendingMessage;

		if(pending != null) {
			pending.cancelled = true;
			this.pendingMessage = null;
			if(newMsg != null) {
				((DeviceSession.MessageHandler) this.handler).sendFrame(newMsg);
			}
		}
	}
}
