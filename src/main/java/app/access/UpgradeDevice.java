/*
 * Models one connected device from its EEPROM images and runs every operation through one Session.
 * Those operations are writing edited images back chunk by chunk, applying, firmware upload,
 * cancel and disconnect. Each operation reports progress as DemandState changes via the Session,
 * and each transfer goes through Session.startTransfer, so only one runs at a time.
 * ResponseHandler forwards code entries from incoming frames to the handler. The nested subclasses
 * change only the type, the option and flag codes, the state answers and, for RestartingDevice,
 * reset.
 */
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
import app.signal.ReaderSignal;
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

public class UpgradeDevice implements Device, Device.ReaderFeatures, Device.ReaderControls {
	/**
	 * This list is copied from the constructor argument, but the EepromImage objects are shared.
	 * uploadEntries walks it by index.
	 */
	public final ArrayList<EepromImage> entries = new ArrayList<EepromImage>();
	public final short firstOffset;
	public final short secondOffset;
	public final short bluetoothVersion;
	public final int mode;
	public final DoorLockDevice info;
	public final Session session;
	/**
	 * Built on the first call to getSession, then reused.
	 */
	public CardManager cardManager;
	/**
	 * Built on the first call to getRelays, then reused. ResponseHandler looks codes up in it.
	 */
	public MergedAccessList userCodeStore;

	@Override
	public final boolean hasPendingChanges() {
		return info.hasAnyData();
	}

	@Override
	public final ArrayList getKeys() {
		return new ArrayList();
	}

	@Override
	public boolean isOnline() {
		return !(this instanceof RestartingDevice);
	}

	@Override
	public boolean isReaderEnabled() {
		return !(this instanceof RestartingDevice);
	}

	@Override
	public boolean isRelayEnabled() {
		return !(this instanceof RestartingDevice);
	}

	@Override
	public final boolean isPrivileged() {
		return false;
	}

	@Override
	public final boolean isSecure() {
		return false;
	}

	/**
	 * The firmware version of the controller's Bluetooth module, from its header.
	 */
	@Override
	public final short getBluetoothVersion() {
		return bluetoothVersion;
	}

	/**
	 * The mode the device was opened with (the variant letter of its name): 1 autonomous, any
	 * other value network.
	 */
	@Override
	public final int getOperationMode() {
		return mode;
	}

	@Override
	public final boolean hasOsdp() {
		return false;
	}

	@Override
	public final boolean hasEncryptionKey() {
		return false;
	}

	@Override
	public final boolean hasAppleWallet() {
		return false;
	}

	@Override
	public final boolean hasReaderSync() {
		return false;
	}

	@Override
	public final boolean supportsDemands() {
		return isAvailable();
	}

	@Override
	public final boolean isNfcRequired() {
		return false;
	}

	/**
	 * The first image must exist. Three big-endian shorts at header bytes 0, 10 and 12 become
	 * firstOffset, secondOffset and bluetoothVersion. The Session gets mode 1 when _mode is 1,
	 * otherwise 4.
	 */
	public UpgradeDevice(final DeviceSession.MessageHandler _handler, final ArrayList<EepromImage> _ram, final String _name, final int _mode) {
		mode = _mode;
		session = new Session(_handler, new ResponseHandler(), _mode != 1 ? 4 : 1);
		entries.addAll(_ram);
		info = new DoorLockDevice(_ram, _name);
		firstOffset = (short) (ByteArrays.readShortBe(0, _ram.get(0).header) & 0xFFFF);
		secondOffset = (short) (ByteArrays.readShortBe(10, _ram.get(0).header) & 0xFFFF);
		bluetoothVersion = (short) (ByteArrays.readShortBe(12, _ram.get(0).header) & 0xFFFF);

		{
			// Hands this device to the handler as message 10, then reports READY, which sends the
			// first pending READY job.
			_handler.obtainMessage(10, -1, -1, this).sendToTarget();
			session.setState(DeviceContext.DemandState.READY, 0);
		}
	}

	/**
	 * Writes the images from entryIndex on, one ChunkedWriter at a time. Each
	 * ChunkProgressListener calls back here with the next index, and READY is reported once the
	 * index passes the end. With two images each share is 100 / 3 = 33, so the bar goes 0, 33, 66,
	 * then READY.
	 */
	public final void uploadEntries(final int baseProgress, final int entryIndex) {
		final ArrayList<EepromImage> _entries = entries;
		if(entryIndex < _entries.size()) {
			final EepromImage entry = _entries.get(entryIndex);

			// getEntries is used only as a change test here; the writer is given the image itself.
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

	/**
	 * Reports APPLYING, then starts a DelayedJob built from DelayedAction(8, this) and the current
	 * time, replacing any running transfer.
	 */
	@Override
	public final void apply() {
		session.setState(DeviceContext.DemandState.APPLYING, 0);
		Session data = session;
		DelayedJob pending = new DelayedJob(new DelayedAction(8, this), Calendar.getInstance().getTime());
		data.startTransfer(pending);
	}

	@Override
	public boolean isAvailable() {
		return !(this instanceof LegacyDevice);
	}

	@Override
	public boolean isActive() {
		return !(this instanceof LegacyDevice);
	}

	/**
	 * Stops the running transfer the same way startTransfer does, then reports READY.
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

	@Override
	public final void sendData(final byte[] firmware) throws IOException {
		final Session session = this.session;
		session.setState(DeviceContext.DemandState.UPGRADING, 0);
		final FirmwareJob job = new FirmwareJob(new BluetoothFrame.UpgradeListener() {
			@Override
			public final void onProgress(final BluetoothFrame _task, final int value) {
				// At 100, the device is reported RESTARTING and the pending READY job is cancelled
				// with no replacement. A runnable that reports OFFLINE through the Session is then
				// posted as message 4 after 10 s. Any other value is reported as UPGRADING
				// progress.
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
					session.cancelPending(null);
					handler.sendMessageDelayed(handler.obtainMessage(4, action), 10000);
				} else {
					session.setState(DeviceContext.DemandState.UPGRADING, value);
				}
			}
		}, new FirmwareFile(firmware));
		session.startTransfer(job);
	}

	@Override
	public final AccessCollection getRelays() {
		final MergedAccessList userCodeStore = this.userCodeStore;

		// Created once and cached, so later calls return the same list over the shared Session and
		// images.
		return (userCodeStore != null) ? userCodeStore : (this.userCodeStore = new MergedAccessList(session, entries));
	}

	@Override
	public final ReaderConfig getSession() {
		final CardManager cardManager = this.cardManager;

		return cardManager != null ? cardManager : (this.cardManager = new CardManager(session, entries));
	}

	@Override
	public int getDeviceType() {
		return 2;
	}

	@Override
	public final int getOutputMode() {
		return 0;
	}

	@Override
	public final Device.ReaderControls getSettings() {
		return this;
	}

	@Override
	public final Device.ReaderFeatures getState() {
		return this;
	}

	@Override
	public final void requestNfc(final ReaderConfigUpdate _feature) {
		throw new IllegalStateException("Not supported");
	}

	@Override
	public final void send(final ReaderSignal output) {
		throw new IllegalStateException("Not supported");
	}

	@Override
	public final int indexOfProfile(CardSettings.MifareProfile requests) {
		throw new IllegalStateException("Not supported");
	}

	@Override
	public List<CardSettings.WiegandFormat> getFormats() {
		throw new IllegalStateException("Not supported");
	}

	@Override
	public final List<CardSettings.CardFeature> getTechnologies() {
		return Arrays.asList(CardSettings.CardFeature.ASK, CardSettings.CardFeature.FSK);
	}

	@Override
	public final boolean isPinRequired() {
		return false;
	}

	@Override
	public final boolean isInverted() {
		return false;
	}

	@Override
	public final boolean isSecureMode() {
		return false;
	}

	@Override
	public final boolean isOpenLocked() {
		return false;
	}

	@Override
	public final boolean isDoorSensor() {
		return false;
	}

	@Override
	public final boolean hasKeypad() {
		return false;
	}

	@Override
	public final boolean isVerified() {
		return false;
	}

	@Override
	public final boolean isAlarmEnabled() {
		return false;
	}

	@Override
	public final boolean isHeld() {
		return false;
	}

	@Override
	public final boolean isBypassed() {
		return false;
	}

	@Override
	public final boolean isTamperEnabled() {
		return false;
	}

	@Override
	public final boolean isAntiPassback() {
		return false;
	}

	@Override
	public final boolean isMuted() {
		return false;
	}

	@Override
	public final boolean isLedEnabled() {
		return false;
	}

	@Override
	public final boolean isExtended() {
		return false;
	}

	@Override
	public final boolean isBeepEnabled() {
		return false;
	}

	@Override
	public final String getName() {
		return info.getName();
	}

	@Override
	public final short getFlags() {
		return TextJoiner.firmwareVersion(this);
	}

	@Override
	public final short getPort() {
		return firstOffset;
	}

	@Override
	public final short getVersion() {
		return secondOffset;
	}

	@Override
	public final CardSettings getConfig() {
		return info;
	}

	@Override
	public final MacAddress getStatus() {
		final ArrayList<EepromImage> _entries = entries;
		// Returns ZERO only for an empty list; otherwise the address is built from the first
		// image's header at offset 0.
		return (_entries.size() == 0) ? MacAddress.ZERO : new MacAddress(_entries.get(0).header, 0);
	}

	@Override
	public boolean hasOption(final int command) {
		return command == 65270;
	}

	@Override
	public boolean hasFlag(final int command) {
		return command == 65263;
	}

	@Override
	public void reset() {
		throw new UnsupportedOperationException();
	}

	/**
	 * The order matters. The response callback is removed first, so no further frames are handled.
	 * Next, a pending READY job is replaced by a TimedJob carrying OfflineListener. Finally, an
	 * OfflineTimeout posted after 500 ms reports OFFLINE unless setState already did.
	 */
	@Override
	public final void disconnect() {
		final Session _state = session;
		((DeviceSession.MessageHandler) _state.handler).connection.removeListener(_state.callback);
		_state.cancelPending(new TimedJob(new OfflineListener(_state), _state.mode));

		final OfflineTimeout action = new OfflineTimeout(_state);
		final DeviceSession.MessageHandler handler = (DeviceSession.MessageHandler) _state.handler;
		Message pending = handler.obtainMessage(4, action);
		handler.sendMessageDelayed(pending, 500);
	}

	@Override
	public final boolean isCardEnabled() {
		return mode == 1;
	}

	@Override
	public final int getCount() {
		return mode;
	}

	/**
	 * Frames whose first byte is 0xB2 (-78) are parsed, and each kind 1 or 2 entry with a code is
	 * looked up in the access list. Unknown codes go to sendStatus, as USER_CODE for kind 2 or
	 * CARD_ID for kind 1. Known entries are sent as message 6. Every frame yields null.
	 */
	public final class ResponseHandler extends Connection.NullListener {
		@Override
		public final Transport.Fault onReceive(final byte[] data) {
			final GregorianCalendar calendar = DeviceProtocol.calendar;
			final boolean user = data.length > 0 && (data[0] == -78);

			if(user) {
				ArrayList<ProtocolEntry> entries = (ArrayList<ProtocolEntry>) DeviceProtocol.parseEntries(data);
				for(final ProtocolEntry apply : entries) {
					if(apply.kind == 2 || apply.kind == 1) {
						final String id = apply.code;
						if(id == null) {
							continue;
						}

						// getRelays builds the list on first use if nothing has asked for it yet.
						final MergedAccessList ram = (MergedAccessList) getRelays();
						final AccessEntry item = ram.findById(id);
						final Session state = session;

						if(item == null) {
							final AccessEntry.AccessEntryKey key = apply.kind == 2 ? AccessEntry.AccessEntryKey.USER_CODE : AccessEntry.AccessEntryKey.CARD_ID;
							((DeviceSession.MessageHandler) state.handler).sendStatus(key, id);
						} else {
							((DeviceSession.MessageHandler) state.handler).obtainMessage(6, -1, -1, item).sendToTarget();
						}
					}
				}
			}

			return null;
		}
	}

	/**
	 * Opened with mode 1 and an empty name. The base class's instanceof checks make isAvailable,
	 * isActive, and so supportsDemands, false.
	 */
	public static final class LegacyDevice extends UpgradeDevice {
		public final int typeCode;

		@Override
		public final int getDeviceType() {
			return typeCode;
		}

		@Override
		public final boolean hasOption(final int command) {
			return command == 161;
		}

		@Override
		public final boolean hasFlag(final int command) {
			return command == 65260;
		}

		@Override
		public final boolean isReaderEnabled() {
			return false;
		}

		@Override
		public final boolean isOnline() {
			return false;
		}

		public LegacyDevice(final DeviceSession.MessageHandler _handler, final ArrayList<EepromImage> _ram, final int _typeCode) {
			super(_handler, _ram, "", 1);
			typeCode = _typeCode;
		}

		@Override
		public final List<CardSettings.WiegandFormat> getFormats() {
			throw new IllegalStateException("Not Supported");
		}
	}

	/**
	 * A mode 1 device that differs from the base only in type 3 and its option and flag codes.
	 */
	public static final class BasicDevice extends UpgradeDevice {
		@Override
		public final boolean hasOption(final int command) {
			return command == 78;
		}

		@Override
		public final boolean hasFlag(final int command) {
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

	/**
	 * The base class's instanceof checks make isOnline, isReaderEnabled and isRelayEnabled false
	 * for this type. It is the only type with a working reset.
	 */
	public static final class RestartingDevice extends UpgradeDevice {
		@Override
		public final int getDeviceType() {
			return 6;
		}

		@Override
		public final boolean hasOption(final int command) {
			return command == 79;
		}

		@Override
		public final boolean hasFlag(final int command) {
			return command == 65261;
		}

		/**
		 * Reports RESTARTING and sends a TimedJob built with 4 when mode is 1, otherwise 1. On its
		 * progress callback, the pending READY job is cancelled and OFFLINE is reported through
		 * the Session 2 s later.
		 */
		@Override
		public final void reset() {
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
