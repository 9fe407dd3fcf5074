/*
 * Represents a card reader as a Device whose feature and control queries mostly return fixed
 * values or read from the reader config held in info. The constructor posts the device to the
 * session handler and moves it to READY, which starts the connection's status timer. sendData
 * picks one of two transfer frames by the firmware header, and their progress callbacks drive the
 * reader state. CardIdHandler turns incoming ack packets into READY states and card-ID status
 * reports. The nested subclasses change only the device type and the accepted product code.
 */
package app.reader2;

import android.os.Handler;
import android.text.TextUtils;

import app.firmware2.ReaderConfigUpdate;
import app.mailrequest.AccessCollection;
import app.mailrequest.AccessEntry;
import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import app.mailrequest.DeviceContext;
import app.mailrequest.DeviceSession;
import app.mailrequest.ReaderConfig;
import app.reader.ChunkedReader;
import app.reader.DataFrameTransport;
import app.signal.ReaderSignal;
import app.util.bytes.ByteStrings2;
import text.TextJoiner;

import device.protocol.ChunkData;
import device.protocol.FirmwareFile;
import device.protocol.MacAddress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.valleria.BluetoothFrame;
import org.valleria.Connection;
import org.valleria.PacketUtil;
import org.valleria.Transport;

public class ReaderDevice implements Device, Device.ReaderFeatures, Device.ReaderControls {

    /**
     * Configured reader information
     */
    public final app.reader.ReaderConfig info;

    /**
     * Every frame this device sends is tracked in connection.current, so a new transfer or cancel
     * can stop the one before it.
     */
    public final ReaderConnection connection;

    public ReaderDevice(DeviceSession.MessageHandler handler, String name, app.reader.ReaderConfig cardSettings) {
        this.connection = new ReaderConnection(handler, new CardIdHandler());
        this.info = cardSettings;
        // Writes the name into the given config object itself, so getName and anyone else holding
        // that object see it.
        info.label = name;

        // Posts this device as the object of message 10, with both arguments -1, before the first
        // state change.
        handler.obtainMessage(10, -1, -1, this).sendToTarget();

        // A new connection has no timer yet, so this READY state also creates the status timer.
        connection.setState(DeviceContext.DemandState.READY, 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getDeviceType() {
        // The nested subclasses return 23 and 25 instead.
        return 24;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasOption(int productCode) {
        // Exactly one product code matches; each nested subclass accepts a different single code.
        return productCode == 0x009E;
    }

    @Override
    public final short getPort() {
        return info.firstSetting;
    }

    @Override
    public final short getVersion() {
        return info.secondSetting;
    }

    @Override
    public final String getName() {
        return info.label;
    }

    @Override
    public final AccessCollection getRelays() {
        throw new UnsupportedOperationException("Unsupported operation");
    }

    @Override
    public final void reset() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void apply() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean isActive() {
        // True only while info.retries is zero; the chunked firmware transfer in sendData writes
        // its attempt count there.
        return info.retries == 0;
    }

    @Override
    public final boolean hasPendingChanges() {
        return false;
    }

    @Override
    public final boolean isInverted() {
        return false;
    }

    @Override
    public final boolean isAvailable() {
        return false;
    }

    @Override
    public final Device.ReaderControls getSettings() {
        // Both views are this object, since it implements ReaderControls and ReaderFeatures
        // itself.
        return this;
    }

    @Override
    public final Device.ReaderFeatures getState() {
        return this;
    }

    @Override
    public final ReaderConfig getSession() {
        throw new UnsupportedOperationException("Unsupported operation");
    }

    @Override
    public final void requestNfc(ReaderConfigUpdate update) {
        throw new IllegalStateException("Not supported");
    }

    @Override
    public final CardSettings getConfig() {
        // The reader config held in info serves directly as the CardSettings.
        return info;
    }

    @Override
    public final boolean isReaderEnabled() {
        return info.isEnabled();
    }

    @Override
    public final boolean isBypassed() {
        return false;
    }

    @Override
    public final short getFlags() {
        // The flags are the device's firmware version, from TextJoiner.
        return TextJoiner.firmwareVersion(this);
    }

    @Override
    public final boolean isRelayEnabled() {
        return false;
    }

    @Override
    public final void send(ReaderSignal signal) {
        throw new IllegalStateException("Not supported");
    }

    @Override
    public final int getCount() {
        return 0;
    }

    @Override
    public final ArrayList getKeys() {
        // A new empty list on every call, so changes made by a caller are not kept.
        return new ArrayList();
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
    public final boolean isTamperEnabled() {
        return false;
    }

    @Override
    public final boolean isPrivileged() {
        return false;
    }

    @Override
    public final boolean isBeepEnabled() {
        return false;
    }

    @Override
    public final boolean hasFlag(int type) {
        return false;
    }

    @Override
    public final boolean isCardEnabled() {
        return false;
    }

    @Override
    public final MacAddress getStatus() {
        return info.settingsStore;
    }

    @Override
    public final boolean hasKeypad() {
        return false;
    }

    @Override
    public final boolean isExtended() {
        return false;
    }

    @Override
    public final boolean isOpenLocked() {
        return false;
    }

    @Override
    public final boolean isSecureMode() {
        return false;
    }

    @Override
    public final boolean isVerified() {
        return false;
    }

    @Override
    public final boolean isMuted() {
        return false;
    }

    @Override
    public final boolean isHeld() {
        return false;
    }

    @Override
    public final boolean isSecure() {
        return false;
    }

    @Override
    public final boolean isDoorSensor() {
        return false;
    }

    @Override
    public final boolean hasReaderSync() {
        return false;
    }

    @Override
    public final boolean supportsDemands() {
        return false;
    }

    @Override
    public final boolean isNfcRequired() {
        return false;
    }

    @Override
    public final boolean isLedEnabled() {
        return false;
    }

    @Override
    public final List<CardSettings.CardFeature> getTechnologies() {
        // Arrays.asList gives fixed-size lists here and in getFormats, so callers cannot add or
        // remove entries.
        return Arrays.asList(CardSettings.CardFeature.BLUETOOTH,
                CardSettings.CardFeature.MIFARE);
    }

    @Override
    public final List<CardSettings.WiegandFormat> getFormats() {
        return Arrays.asList(CardSettings.WiegandFormat.WIEGAND_AUTO, CardSettings.WiegandFormat.WIEGAND_26,
                CardSettings.WiegandFormat.WIEGAND_32, CardSettings.WiegandFormat.WIEGAND_34,
                CardSettings.WiegandFormat.WIEGAND_37, CardSettings.WiegandFormat.WIEGAND_40,
                CardSettings.WiegandFormat.WIEGAND_42, CardSettings.WiegandFormat.WIEGAND_56,
                CardSettings.WiegandFormat.WIEGAND_58, CardSettings.WiegandFormat.WIEGAND_64,
                CardSettings.WiegandFormat.RS_INTERFACE, CardSettings.WiegandFormat.RS_PRO,
                CardSettings.WiegandFormat.TOUCH_MEMORY_26, CardSettings.WiegandFormat.TOUCH_MEMORY_40);
    }

    @Override
    public final int indexOfProfile(CardSettings.MifareProfile mifareProfile) {
        throw new IllegalStateException("Not supported");
    }

    @Override
    public final int getOutputMode() {
        // 2 when the config's name is null or empty, otherwise 3.
        return TextUtils.isEmpty(info.getName()) ? 2 : 3;
    }

    @Override
    public final boolean isOnline() {
        return false;
    }

    @Override
    public final boolean isAntiPassback() {
        return false;
    }

    @Override
    public final boolean isAlarmEnabled() {
        return false;
    }

    @Override
    public final boolean isPinRequired() {
        return false;
    }

    @Override
    public final boolean hasOsdp() {
        return false;
    }

    @Override
    public final short getBluetoothVersion() {
        return 0;
    }

    @Override
    public final int getOperationMode() {
        throw new IllegalStateException("Not supported");
    }

    @Override
    public final void disconnect() {
        DeviceSession.MessageHandler handler = (DeviceSession.MessageHandler) connection.handler;
        // Removing the listener stops CardIdHandler from receiving further packets; the timer is
        // then stopped and OFFLINE set through the handler directly.
        handler.connection.removeListener(connection.listener);
        connection.stop();
        handler.setState(DeviceContext.DemandState.OFFLINE, 0);
    }

    @Override
    public final void cancel() {
        // Cancels an unfinished active frame and clears it; a firmware transfer frame's cancel
        // also disconnects the device, so its OFFLINE state is immediately followed by READY here.
        BluetoothFrame previous = connection.current;
        if (previous != null) {
            if (!previous.isFinished()) {
                connection.current.cancel();
            }
            connection.current = null;
        }
        // READY creates a new status timer only when none is running.
        connection.setState(DeviceContext.DemandState.READY, 0);
    }

    @Override
    public final void sendData(byte[] firmware) throws IOException {
        // A recognised firmware header selects the frame transfer; a null type falls through to
        // the chunked transfer below.
        FirmwareFile.FirmwareType type = FirmwareFile.parseHeader(firmware);
        if (type != null) {
            connection.setState(DeviceContext.DemandState.UPGRADING, 0);

            // Progress is mapped to reader states: UPGRADING with a percent while running, then
            // RESTARTING at completion.
            BluetoothFrame.UpgradeListener proxyListener = new BluetoothFrame.UpgradeListener() {
                @Override
                public final void onProgress(BluetoothFrame frame, int progress) {
                    // At 100 percent the reader is treated as restarting: the status timer stops
                    // and a delayed OFFLINE state is queued.
                    if (progress == 100) {
                        connection.setState(DeviceContext.DemandState.RESTARTING, 0);

                        Runnable afterUpdate = new Runnable() {
                            @Override
                            public final void run() {
                                connection.setState(DeviceContext.DemandState.OFFLINE, 0);
                            }
                        };

                        connection.stop();
                        Handler handler = (DeviceSession.MessageHandler) connection.handler;
                        // afterUpdate goes as the object of message 4 with a 3000 ms delay; once
                        // run, it moves the state from RESTARTING to OFFLINE.
                        handler.sendMessageDelayed(handler.obtainMessage(4, afterUpdate), 3000);
                    } else {
                        // Any other progress value is passed as the UPGRADING percent.
                        connection.setState(DeviceContext.DemandState.UPGRADING, progress);
                    }
                }
            };

            // Cancelling this transfer, whether from cancel, ReaderConnection.start or a later
            // sendData, also disconnects the whole device, removing its listener and setting
            // OFFLINE.
            DataFrameTransport transport = new DataFrameTransport(proxyListener, new FirmwareFile(firmware)) {
                @Override
                public final void cancel() {
                    cancelled = true;
                    ReaderDevice.this.disconnect();
                }
            };

            // Cancel previous request
            BluetoothFrame previous = connection.current;
            // Same order as ReaderConnection.start: cancel an unfinished previous frame, clear it,
            // stop the status timer, then install and send the new frame.
            if (previous != null) {
                if (!previous.isFinished()) {
                    connection.current.cancel();
                }
                connection.current = null;
            }
            connection.stop();

            connection.current = transport;
            ((DeviceSession.MessageHandler) connection.handler).sendFrame(transport);
        } else {
            // Without a recognised header, only data of at least 17 bytes whose first byte is -100
            // is accepted; anything else throws before the state changes.
            if (firmware.length < 17 || firmware[0] != -100) {
                throw new IOException("Unknown file");
            }

            connection.setState(DeviceContext.DemandState.UPGRADING, 0);

            ChunkedReader reader = new ChunkedReader(new ChunkedReader.ChunkListener() {
                @Override
                public final void onProgress(int attempts) {
                    // Each reported attempt count is stored in info.retries, so isActive turns
                    // false while it is nonzero.
                    info.retries = attempts;
                }

                @Override
                public final void onProgress(BluetoothFrame frame, int progress) {
                    if (progress == 100) {
                        // Unlike the frame transfer, completion returns straight to READY; since
                        // the status timer was stopped before sending, this creates a new one
                        // unless another was started since.
                        connection.setState(DeviceContext.DemandState.READY, 0);
                    } else {
                        connection.setState(DeviceContext.DemandState.UPGRADING, progress);
                    }
                }
            }, new ChunkData(firmware));

            // Cancel previous request
            BluetoothFrame previous = connection.current;
            if (previous != null) {
                if (!previous.isFinished()) {
                    connection.current.cancel();
                }
                connection.current = null;
            }
            connection.stop();

            // The chunked reader becomes the active frame, so cancel or a later sendData can stop
            // it.
            connection.current = reader;
            ((DeviceSession.MessageHandler) connection.handler).sendFrame(reader);
        }
    }

    /**
     * Registered on the handler's connection by ReaderConnection's constructor and removed again
     * by disconnect.
     */
    public final class CardIdHandler extends Connection.NullListener {

        @Override
        public final Transport.Fault onReceive(byte[] message) {
            if (PacketUtil.isAck(message)) {
                // For an ack packet the command is its second byte.
                byte command = PacketUtil.isAck(message) ? message[1] : -1;

                switch (command) {
                    case 0:
                        connection.setState(DeviceContext.DemandState.READY, 0);
                        break;

                    case 2:
                        // Each 5-byte ID is read only if the packet reaches it: offsets 2 to 6
                        // need 7 bytes, offsets 7 to 11 need 12; a shorter packet yields an empty
                        // string.
                        String cardId = message.length >= 7 ? ByteStrings2.toText(message, 2, 5) : "";
                        String mifareId = message.length >= 12 ? ByteStrings2.toText(message, 7, 5) : "";

                        DeviceSession.MessageHandler handler = (DeviceSession.MessageHandler) connection.handler;
                        // Example: a 9-byte packet gives only cardId, so mifareId is empty, the
                        // IDs differ, and the report is a space followed by cardId in brackets.
                        if (TextUtils.equals(cardId, mifareId)) {
                            handler.sendStatus(AccessEntry.AccessEntryKey.CARD_ID, cardId);
                        } else {
                            // Both IDs differ, so report both
                            handler.sendStatus(AccessEntry.AccessEntryKey.CARD_ID, mifareId + " [" + cardId + ']');
                        }
                        break;
                }
            }

            // Returns null for every packet, including commands other than 0 and 2, which are
            // ignored.
            return null;
        }
    }

    /**
     * Differs only in device type 23 and accepting product code 0x009C.
     */
    public static final class ReaderDevice23 extends ReaderDevice {
        public ReaderDevice23(DeviceSession.MessageHandler handler, String name, app.reader.ReaderConfig cardSettings) {
            super(handler, name, cardSettings);
        }

        @Override
        public final int getDeviceType() {
            return 23;
        }

        @Override
        public final boolean hasOption(int productCode) {
            return productCode == 0x009C;
        }
    }

    /**
     * Differs only in device type 25 and accepting product code 0xF19B.
     */
    public static final class ReaderDevice25 extends ReaderDevice {
        public ReaderDevice25(DeviceSession.MessageHandler handler, String name, app.reader.ReaderConfig cardSettings) {
            super(handler, name, cardSettings);
        }

        @Override
        public final int getDeviceType() {
            return 25;
        }

        @Override
        public final boolean hasOption(int productCode) {
            return productCode == 0xF19B;
        }
    }

}
