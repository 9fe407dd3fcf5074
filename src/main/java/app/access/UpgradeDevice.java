package app.access;

import android.os.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import jobs.DelayedJob;
import jobs.FirmwareJob;
import jobs.TimedJob;
import org.valleria.BluetoothFrame;
import org.valleria.Connection;
import org.valleria.Transport;
import actions.DelayedAction;
import signals.ReaderSignal;
import app.firmware2.ReaderConfigUpdate;
import app.mailrequest.AccessCollection;
import app.mailrequest.AccessEntry;
import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import app.mailrequest.DeviceContext;
import app.mailrequest.DeviceSession;
import app.mailrequest.ReaderConfig;
import app.util.bytes.ByteArrays;
import device.protocol.DeviceProtocol;
import device.protocol.FirmwareFile;
import device.protocol.MacAddress;
import device.protocol.ProtocolEntry;
import text.TextJoiner;

/**
 * A device backed by one or more EEPROM images. Its long-running actions each go through the
 * Session as one transfer.
 */
public class UpgradeDevice implements Device, Device.ReaderFeatures, Device.ReaderControls {
	public final ArrayList<EepromImage> entries = new ArrayList<EepromImage>();
	public final short firstOffset;
	public final short secondOffset;
	public final int mode;
	public final DoorLockDevice info;
	public final Session session;
	public CardManager cardManager;
	public MergedAccessList userCodeStore;

	@Override
	public final boolean isReady() {
		return info.hasAnyData();
	}

	@Override
	public final ArrayList getEmptyList() {
		return new ArrayList();
	}

	/**
	 * isRestartable, canConnect and canReset are false only for RestartingDevice and its
	 * subclasses.
	 */
	@Override
	public boolean isRestartable() {
		return !(this instanceof RestartingDevice);
	}

	@Override
	public boolean canConnect() {
		return !(this instanceof RestartingDevice);
	}

	@Override
	public boolean canReset() {
		return !(this instanceof RestartingDevice);
	}

	@Override
	public final boolean isLoggedIn() {
		return false;
	}

	@Override
	public final boolean isSecure() {
		return false;
	}

	public UpgradeDevice(final DeviceSession.MessageHandler _handler, final ArrayList<EepromImage> _ram, final String _name, final int _mode) {
		mode = _mode;
		// Session mode is 1 when the device mode is 1, and 4 for every other mode.
		session = new Session(_handler, new ResponseHandler(), _mode != 1 ? 4 : 1);
		entries.addAll(_ram);
		info = new DoorLockDevice(_ram, _name);
		// Both offsets come from the first image's header, so _ram must not be empty or get(0)
		// throws.
		firstOffset = (short) (ByteArrays.readShortBe(0, _ram.get(0).header) & 0xFFFF);
		secondOffset = (short) (ByteArrays.readShortBe(10, _ram.get(0).header) & 0xFFFF);

		{
			// Announces this device to the handler before the first READY state is set.
			_handler.obtainMessage(10, -1, -1, this).sendToTarget();
			session.setState(DeviceContext.DemandState.READY, 0);
		}
	}

	/**
	 * Uploads the images one at a time, starting at entryIndex. Each image that has changes writes
	 * them as one chunked transfer.
	 */
	public final void uploadEntries(final int baseProgress, final int entryIndex) {
		final ArrayList<EepromImage> _entries = entries;
		// When the index passes the last image, the device returns to READY.
		if(entryIndex < _entries.size()) {
			final EepromImage entry = _entries.get(entryIndex);

			if(entry.getEntries() != null) {
				final Session data = session;
				final ChunkProgressListener listener = new ChunkProgressListener(this, baseProgress, entryIndex);
				final ChunkedWriter job = new ChunkedWriter(listener, entry);
				data.startTransfer(job);
			} else {
				// Nothing to write for this entry: count its share of the progress and move on
				uploadEntries(baseProgress + ((int) ((100.0 / (float) (_entries.size() + 1)))), entryIndex + 1);
			}
		} else {
			session.setState(DeviceContext.DemandState.READY, 0);
		}
	}

	@Override
	public final void apply() {
		session.setState(DeviceContext.DemandState.APPLYING, 0);
		Session data = session;
		// Runs the apply action immediately, with the current time as its schedule.
		DelayedJob pending = new DelayedJob(new DelayedAction(8, this), Calendar.getInstance().getTime());
		data.startTransfer(pending);
	}

	/**
	 * canApply and canCancel are false only for LegacyDevice.
	 */
	@Override
	public boolean canApply() {
		return !(this instanceof LegacyDevice);
	}

	@Override
	public boolean canCancel() {
		return !(this instanceof LegacyDevice);
	}

	/**
	 * Stops any unfinished transfer and forces the state back to READY.
	 */
	@Override
	public final void cancel() {
		final Session data = session;
		final BluetoothFrame transfer = data.transfer;

		if(transfer != null) {
			if(!transfer.isFinished()) {
				data.transfer.cancel();
			}

			data.transfer = null;
		}

		data.setState(DeviceContext.DemandState.READY, 0);
	}

	/**
	 * A firmware upload reports UPGRADING with its percent; on completion it reports RESTARTING
	 * and, 10 s later, OFFLINE.
	 */
	@Override
	public final void upgrade(final byte[] firmware) throws IOException {
		final Session session = this.session;
		session.setState(DeviceContext.DemandState.UPGRADING, 0);
		final FirmwareJob job = new FirmwareJob(new BluetoothFrame.UpgradeListener() {
			@Override
			public final void onProgress(final BluetoothFrame _task, final int value) {
				if(value == 100) {
					final Session session = UpgradeDevice.this.session;
					final DeviceContext.DemandState restarting = DeviceContext.DemandState.RESTARTING;

					session.setState(restarting, 0);
					final Runnable action = new Runnable() {
						@Override
						public final void run() {
							UpgradeDevice.this.session.setState(DeviceContext.DemandState.OFFLINE, 0);
						}
					};

					final DeviceSession.MessageHandler handler = (DeviceSession.MessageHandler) session.handler;
					// Drops any pending READY job so it cannot report READY while the device
					// restarts.
					session.cancelPending(null);
					handler.sendMessageDelayed(handler.obtainMessage(4, action), 10000);
				} else {
					session.setState(DeviceContext.DemandState.UPGRADING, value);
				}
			}
		}, new FirmwareFile(firmware));
		session.startTransfer(job);
	}

	/**
	 * Created lazily once and cached; the store and the card manager share the same session and
	 * images.
	 */
	@Override
	public final AccessCollection getCodeStore() {
		final MergedAccessList userCodeStore = this.userCodeStore;

		return (userCodeStore != null) ? userCodeStore : (this.userCodeStore = new MergedAccessList(session, entries));
	}

	@Override
	public final ReaderConfig getCardManager() {
		final CardManager cardManager = this.cardManager;

		return cardManager != null ? cardManager : (this.cardManager = new CardManager(session, entries));
	}

	@Override
	public int getDeviceType() {
		return 2;
	}

	@Override
	public final int getStatus() {
		return 0;
	}

	@Override
	public final Device.ReaderControls asUserSource() {
		return this;
	}

	@Override
	public final Device.ReaderFeatures asKeySource() {
		return this;
	}

	@Override
	public final void writeUnsupported(final ReaderConfigUpdate _feature) {
		throw new IllegalStateException("Not supported");
	}

	@Override
	public final void setPayload(final ReaderSignal output) {
		throw new IllegalStateException("Not supported");
	}

	@Override
	public final int readUnsupported(CardSettings.MifareProfile requests) {
		throw new IllegalStateException("Not supported");
	}

	@Override
	public List<CardSettings.WiegandFormat> getUnsupportedList() {
		throw new IllegalStateException("Not supported");
	}

	@Override
	public final List<CardSettings.CardFeature> getSupportedModes() {
		return Arrays.asList(CardSettings.CardFeature.ASK, CardSettings.CardFeature.FSK);
	}

	@Override
	public final boolean hasPin() {
		return false;
	}

	@Override
	public final boolean isLegacy() {
		return false;
	}

	@Override
	public final boolean isEncrypted() {
		return false;
	}

	@Override
	public final boolean isOpen() {
		return false;
	}

	@Override
	public final boolean isClosed() {
		return false;
	}

	@Override
	public final boolean isSilent() {
		return false;
	}

	@Override
	public final boolean isPaired() {
		return false;
	}

	@Override
	public final boolean isFailed() {
		return false;
	}

	@Override
	public final boolean isLocked() {
		return false;
	}

	@Override
	public final boolean isBlocked() {
		return false;
	}

	@Override
	public final boolean isTimeout() {
		return false;
	}

	@Override
	public final boolean isAborted() {
		return false;
	}

	@Override
	public final boolean isDisabled() {
		return false;
	}

	@Override
	public final boolean isBusy() {
		return false;
	}

	@Override
	public final boolean isCompressed() {
		return false;
	}

	@Override
	public final boolean isRemote() {
		return false;
	}

	@Override
	public final String getName() {
		info.getName();
		return "";
	}

	@Override
	public final short getChecksum() {
		return TextJoiner.checksum(this);
	}

	@Override
	public final short getFirstOffset() {
		return firstOffset;
	}

	@Override
	public final short getSecondaryOffset() {
		return secondOffset;
	}

	@Override
	public final CardSettings getInfo() {
		return info;
	}

	@Override
	public final MacAddress getFirstEntry() {
		final ArrayList<EepromImage> _entries = entries;
		// With no images the first entry is MacAddress.ZERO; otherwise it is read from offset 0 of
		// the first header.
		return (_entries.size() == 0) ? MacAddress.ZERO : new MacAddress(_entries.get(0).header, 0);
	}

	@Override
	public boolean isKnownCommand(final int command) {
		return command == 65270;
	}

	@Override
	public boolean supportsCommand(final int command) {
		return command == 65263;
	}

	@Override
	public void restart() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Stops listening for responses, replaces the pending job with an OFFLINE job, and reports
	 * OFFLINE after 500 ms unless it was already reported.
	 */
	@Override
	public final void connect() {
		final Session _state = session;
		((DeviceSession.MessageHandler) _state.handler).listeners.removeListener(_state.callback);
		_state.cancelPending(new TimedJob(new OfflineListener(_state), _state.mode));

		final OfflineTimeout action = new OfflineTimeout(_state);
		final DeviceSession.MessageHandler handler = (DeviceSession.MessageHandler) _state.handler;
		Message pending = handler.obtainMessage(4, action);
		handler.sendMessageDelayed(pending, 500);
	}

	@Override
	public final boolean isTypeOne() {
		return mode == 1;
	}

	@Override
	public final int getMode() {
		return mode;
	}

	/**
	 * Parses unsolicited device data; only frames whose first byte is -78 are handled, and every
	 * other frame is ignored.
	 */
	public final class ResponseHandler extends Connection.NullListener {
		@Override
		public final Transport.Fault parseResponse(final byte[] data) {
			final GregorianCalendar calendar = DeviceProtocol.calendar;
			final boolean user = data.length > 0 && (data[0] == -78);

			if(user) {
				ArrayList<ProtocolEntry> entries = (ArrayList<ProtocolEntry>) DeviceProtocol.parseEntries(data);
				for(final ProtocolEntry apply : entries) {
					// Kind 2 is looked up as a user code and kind 1 as a card ID. Entries with no
					// code are skipped.
					if(apply.kind == 2 || apply.kind == 1) {
						final String id = apply.code;
						if(id == null) {
							continue;
						}

						final MergedAccessList ram = (MergedAccessList) getCodeStore();
						final AccessEntry item = ram.findById(id);
						final Session state = session;

						// An unknown id is reported as a status; a known one is passed on to the
						// handler as message 6.
						if(item == null) {
							final AccessEntry.AccessEntryKey key = apply.kind == 2 ? AccessEntry.AccessEntryKey.USER_CODE : AccessEntry.AccessEntryKey.CARD_ID;
							((DeviceSession.MessageHandler) state.handler).sendStatus(key, id);
						} else {
							((DeviceSession.MessageHandler) state.handler).obtainMessage(6, -1, -1, item).sendToTarget();
						}
					}
				}
			}

			// Every response returns no fault, even when it cannot be parsed.
			return null;
		}
	}

	/**
	 * Always created with mode 1. It cannot apply, cancel, connect or restart.
	 */
	public static final class LegacyDevice extends UpgradeDevice {
		public final int typeCode;

		@Override
		public final int getDeviceType() {
			return typeCode;
		}

		@Override
		public final boolean isKnownCommand(final int command) {
			return command == 161;
		}

		@Override
		public final boolean supportsCommand(final int command) {
			return command == 65260;
		}

		@Override
		public final boolean canConnect() {
			return false;
		}

		@Override
		public final boolean isRestartable() {
			return false;
		}

		public LegacyDevice(final DeviceSession.MessageHandler _handler, final ArrayList<EepromImage> _ram, final int _typeCode) {
			super(_handler, _ram, "", 1);
			typeCode = _typeCode;
		}

		@Override
		public final List<CardSettings.WiegandFormat> getUnsupportedList() {
			throw new IllegalStateException("Not Supported");
		}
	}

	public static final class BasicDevice extends UpgradeDevice {
		@Override
		public final boolean isKnownCommand(final int command) {
			return command == 78;
		}

		@Override
		public final boolean supportsCommand(final int command) {
			return command == 65260;
		}

		@Override
		public final int getDeviceType() {
			return 3;
		}

		public BasicDevice(final DeviceSession.MessageHandler _handler, final ArrayList<EepromImage> _ram, final String _name) {
			super(_handler, _ram, _name, 1);
		}
	}

	public static final class RestartingDevice extends UpgradeDevice {
		@Override
		public final int getDeviceType() {
			return 6;
		}

		@Override
		public final boolean isKnownCommand(final int command) {
			return command == 79;
		}

		@Override
		public final boolean supportsCommand(final int command) {
			return command == 65261;
		}

		/**
		 * Sends the restart job. When it completes, any READY job is dropped and OFFLINE is
		 * reported 2 s later.
		 */
		@Override
		public final void restart() {
			final Session session = this.session;
			session.setState(DeviceContext.DemandState.RESTARTING, 0);
			final TimedJob job = new TimedJob(new BluetoothFrame.UpgradeListener() {
				@Override
				public final void onProgress(final BluetoothFrame _task, final int value) {
					final Session session = RestartingDevice.this.session;

					final Runnable action = new Runnable() {
						@Override
						public final void run() {
							RestartingDevice.this.session.setState(DeviceContext.DemandState.OFFLINE, 0);
						}
					};

					final DeviceSession.MessageHandler handler = (DeviceSession.MessageHandler) session.handler;

					session.cancelPending(null);

					final Message pending = handler.obtainMessage(4, action);
					handler.sendMessageDelayed(pending, 2000);
				}
			}, mode == 1 ? 4 : 1);
			session.startTransfer(job);
		}

		public RestartingDevice(final DeviceSession.MessageHandler _handler, final ArrayList<EepromImage> _ram, final String _name, final int _mode) {
			super(_handler, _ram, _name, _mode);
		}
	}
}
