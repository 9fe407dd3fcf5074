/*
 * Presents one reader, described by a ReaderConfig, as a Device with its feature and control
 * views, all served by the same object. Every operation runs as a frame started on a
 * ReaderConnection, and the state it shows is set through that connection. The constructor names
 * the config, posts this session to the message handler and marks it READY. send and apply push
 * settings through the transport made by createConfigTransport, with a TransportProgressListener
 * turning progress into states. sendData picks a firmware or a chunked upload from the file's
 * first bytes. Nested subclasses change only the device type number, the option code and, in one
 * case, the protocol options.
 */
package app.session;

import app.reader2.ReaderConnection;
import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.firmware2.ReaderConfigUpdate;
import app.cardreader.ReaderCallbackAdapter;
import app.frames.SignalFrame;
import app.frames.UpdateFrame;
import app.mailrequest.AccessCollection;
import app.mailrequest.AccessEntry;
import app.mailrequest.AccessEntry.AccessEntryKey;
import app.mailrequest.CardSettings;
import app.mailrequest.CardSettings.CardFeature;
import app.mailrequest.CardSettings.MifareProfile;
import app.mailrequest.CardSettings.WiegandFormat;
import app.mailrequest.Device;
import app.mailrequest.DeviceContext.DemandState;
import app.mailrequest.DeviceSession;
import app.reader.ChunkedReader;
import app.reader.DataFrameTransport;
import app.reader.ReaderConfig;

import app.util.bytes.ByteStrings2;

import device.protocol.ChunkData;
import device.protocol.FirmwareFile;
import device.protocol.MacAddress;

import text.TextJoiner;

import org.valleria.BluetoothFrame;
import org.valleria.Connection;
import org.valleria.PacketUtil;
import org.valleria.Transport;

import reader.profile.ReaderProfile;

import app.selection.ProtocolSelection;

import app.signal.ReaderSignal;

public class ConfigSession implements Device, Device.ReaderFeatures, Device.ReaderControls {
    /**
     * Connection that starts every frame; its handler is cast to DeviceSession.MessageHandler
     * wherever states or messages are sent.
     */
    public final ReaderConnection stateMachine;
    /**
     * Shared config: most feature getters read its capabilities flags, and sends, constructor and
     * chunk uploads write back into it.
     */
    public final ReaderConfig config;

    /**
     * Type 10 and option 632; everything else is inherited unchanged.
     */
    public static final class ConfigSessionVariant extends ConfigSession {
        public ConfigSessionVariant(DeviceSession.MessageHandler messageHandler, String deviceName, ReaderConfig config) {
            super(messageHandler, deviceName, config);
        }

        @Override
        public final int getDeviceType() {
            return 10;
        }

        @Override
        public final boolean hasOption(int deviceType) {
            // True only for the single code 632, replacing the base class's 610.
            return deviceType == 632;
        }
    }

    /**
     * Type 16 and option 616; its technology and format lists match the base ones, but
     * createOptions returns a default ProtocolSelection instead of the base three-feature set.
     */
    public static final class ConfigSessionLite extends ConfigSession {
        public ConfigSessionLite(DeviceSession.MessageHandler messageHandler, String deviceName, ReaderConfig config) {
            super(messageHandler, deviceName, config);
        }

        @Override
        public final int getDeviceType() {
            return 16;
        }

        @Override
        public final boolean hasOption(int deviceType) {
            return deviceType == 616;
        }

        @Override
        public final List<CardFeature> getTechnologies() {
            return filterReaderTypes(Arrays.asList(new CardFeature[]{CardFeature.ASK, CardFeature.FSK, CardFeature.BLUETOOTH, CardFeature.INNER_RANGE}));
        }

        @Override
        public final List<WiegandFormat> getFormats() {
            return filterWiegandTypes(Arrays.asList(new WiegandFormat[]{WiegandFormat.WIEGAND_AUTO, WiegandFormat.WIEGAND_26, WiegandFormat.WIEGAND_37, WiegandFormat.WIEGAND_42, WiegandFormat.WIEGAND_64, WiegandFormat.RS_INTERFACE, WiegandFormat.RS_PRO, WiegandFormat.TOUCH_MEMORY_26, WiegandFormat.TOUCH_MEMORY_40}));
        }

        @Override
        public final ProtocolSelection createOptions() {
            return new ProtocolSelection();
        }
    }
    /**
     * Listener handed to the ReaderConnection; it reads ack packets from the reader, ignores
     * everything else and never reports a fault.
     */
    public final class CardIdReceiver extends Connection.NullListener {
        @Override
        public final Transport.Fault onReceive(byte[] data) {
            if (PacketUtil.isAck(data)) {
                // The outer check already passed, so type is data[1] here.
                byte type = PacketUtil.isAck(data) ? data[1] : (byte) -1;
                ConfigSession owner = ConfigSession.this;
                // Type 2 carries card IDs, type 0 returns the session to READY, and every other
                // type is ignored.
                if (type != 2) {
                    if (type == 0) {
                        owner.stateMachine.setState(DemandState.READY, 0);
                    }
                } else {
                    // Two 5-byte IDs at offsets 2 and 7; a field is empty text when the packet is
                    // too short to hold it.
                    String firstId = data.length >= 7 ? ByteStrings2.toText(data, 2, 5) : "";
                    String secondId = data.length >= 12 ? ByteStrings2.toText(data, 7, 5) : "";
                    // Equal IDs are reported once; otherwise the second is shown with the first in
                    // brackets. A 9-byte packet, for example, yields an empty second ID, so the
                    // report reads " [" + firstId + "]".
                    if (TextUtils.equals(firstId, secondId)) {
                        ((DeviceSession.MessageHandler) owner.stateMachine.handler).sendStatus(AccessEntryKey.CARD_ID, firstId);
                    } else {
                        ReaderConnection readerConnection = owner.stateMachine;
                        ((DeviceSession.MessageHandler) readerConnection.handler).sendStatus(AccessEntryKey.CARD_ID, secondId + " [" + firstId + "]");
                    }
                }
            }
            return null;
        }
    }

    /**
     * Mutates the passed config by setting its label, which getName later returns.
     */
    public ConfigSession(DeviceSession.MessageHandler handler, String deviceName, ReaderConfig config) {
        this.stateMachine = new ReaderConnection(handler, new CardIdReceiver());
        this.config = config;
        config.label = deviceName;
        // Posts message 10 with this session as its object to the handler's target before the
        // READY state is set.
        handler.obtainMessage(10, -1, -1, this).sendToTarget();
        this.stateMachine.setState(DemandState.READY, 0);
    }

    @Override
    public final void reset() {
        // Unsupported for this device; any call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public final void cancel() {
        // A running frame is cancelled only if not yet finished, but the current reference is
        // cleared in either case before returning to READY.
        ReaderConnection controller = this.stateMachine;
        BluetoothFrame frame = controller.current;
        if (frame != null) {
            if (!frame.isFinished()) {
                controller.current.cancel();
            }
            controller.current = null;
        }
        controller.setState(DemandState.READY, 0);
    }

    @Override
    public final void disconnect() {
        // The listener is removed before the connection stops so no further replies reach
        // CardIdReceiver; OFFLINE is then set on the handler rather than on the connection.
        ReaderConnection controller = this.stateMachine;
        DeviceSession.MessageHandler context = (DeviceSession.MessageHandler) controller.handler;
        context.connection.removeListener(controller.listener);
        controller.stop();
        context.setState(DemandState.OFFLINE, 0);
    }

    @Override
    public final Device.ReaderControls getSettings() {
        // The same object serves as controls and, through getState, as features.
        return this;
    }

    @Override
    public final boolean isOpenLocked() {
        return false;
    }

    @Override
    public final boolean isPrivileged() {
        return false;
    }

    @Override
    public final boolean isReaderEnabled() {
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
        return true;
    }

    @Override
    public final short getBluetoothVersion() {
        return 0;
    }

    @Override
    public final int getOperationMode() {
        // Throws for this device type instead of returning a mode.
        throw new IllegalStateException("Not supported");
    }

    @Override
    public boolean hasEncryptionKey() {
        return false;
    }

    @Override
    public final boolean hasFlag(int flags) {
        return false;
    }

    @Override
    public final app.mailrequest.ReaderConfig getSession() {
        throw new UnsupportedOperationException("Unsupported operation");
    }

    @Override
    public final void requestNfc(ReaderConfigUpdate message) {
        // Starts an UpdateFrame for the message without first changing the demand state.
        UpdateFrame frame = new UpdateFrame(message);
        this.stateMachine.start(frame);
    }

    @Override
    public final boolean isPinRequired() {
        return false;
    }

    @Override
    public final boolean isAlarmEnabled() {
        return false;
    }

    @Override
    public final AccessCollection getRelays() {
        throw new UnsupportedOperationException("Unsupported operation");
    }

    @Override
    public final boolean isAntiPassback() {
        return false;
    }

    @Override
    public final boolean isSecureMode() {
        return false;
    }

    @Override
    public final Device.ReaderFeatures getState() {
        return this;
    }

    @Override
    public final CardSettings getConfig() {
        return this.config;
    }

    @Override
    public boolean isInverted() {
        return false;
    }

    @Override
    public boolean isRelayEnabled() {
        return false;
    }

    @Override
    public boolean hasAppleWallet() {
        return false;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public final String getName() {
        // The label assigned from the device name in the constructor.
        return this.config.label;
    }

    @Override
    public boolean isTamperEnabled() {
        return false;
    }

    @Override
    public int indexOfProfile(MifareProfile code) {
        throw new IllegalStateException("Not supported");
    }

    @Override
    public final short getVersion() {
        return this.config.secondSetting;
    }

    @Override
    public final short getPort() {
        return this.config.firstSetting;
    }

    @Override
    public final int getOutputMode() {
        // 2 when the config name is null or empty, otherwise 3.
        return TextUtils.isEmpty(this.config.getName()) ? 2 : 3;
    }

    @Override
    public int getDeviceType() {
        return 9;
    }

    @Override
    public boolean hasOption(int deviceType) {
        return deviceType == 610;
    }

    @Override
    public final MacAddress getStatus() {
        return this.config.settingsStore;
    }

    @Override
    public boolean isSecure() {
        // True only when the runtime class is that reader profile; none of the subclasses nested
        // here extend it.
        return this instanceof ReaderProfile.InnerRangeMifareAltReaderProfile;
    }

    @Override
    public final boolean isOnline() {
        // Online only while retries is zero; chunk uploads store their progress there and
        // ConfigWriteTransport stores the reader's timeout there, so a nonzero value of either
        // makes this false.
        return this.config.retries == 0;
    }

    @Override
    public final boolean hasPendingChanges() {
        // Delegates to the config's own dirty tracking; backupSettings runs after a completed send
        // or apply.
        return this.config.isDirty();
    }

    @Override
    public final boolean isMuted() {
        // Each capability getter returns one flag of config.capabilities whose name differs from
        // the getter's; check this mapping before changing either side.
        return this.config.capabilities.echoInput;
    }

    @Override
    public List<CardFeature> getTechnologies() {
        return filterReaderTypes(Arrays.asList(new CardFeature[]{CardFeature.ASK, CardFeature.FSK, CardFeature.BLUETOOTH, CardFeature.INNER_RANGE}));
    }

    @Override
    public ArrayList getKeys() {
        // A new empty list on every call; this device reports no keys.
        return new ArrayList();
    }

    @Override
    public final short getFlags() {
        // Computed by TextJoiner from this session rather than read from the config.
        return TextJoiner.firmwareVersion(this);
    }

    @Override
    public final boolean isAvailable() {
        return true;
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public List<WiegandFormat> getFormats() {
        return filterWiegandTypes(Arrays.asList(new WiegandFormat[]{WiegandFormat.WIEGAND_AUTO, WiegandFormat.WIEGAND_26, WiegandFormat.WIEGAND_37, WiegandFormat.WIEGAND_42, WiegandFormat.WIEGAND_64, WiegandFormat.RS_INTERFACE, WiegandFormat.RS_PRO, WiegandFormat.TOUCH_MEMORY_26, WiegandFormat.TOUCH_MEMORY_40}));
    }

    /**
     * Once capabilities are loaded, the config's own list replaces the caller's default; before
     * that the default passes through unchanged.
     */
    public final List<WiegandFormat> filterWiegandTypes(List<WiegandFormat> available) {
        return this.config.capabilities.loaded ? this.config.getWiegandFormats() : available;
    }

    /**
     * Same rule as filterWiegandTypes, for card technologies.
     */
    public final List<CardFeature> filterReaderTypes(List<CardFeature> available) {
        return this.config.capabilities.loaded ? this.config.getCardTypes() : available;
    }

    @Override
    public final boolean isVerified() {
        return this.config.capabilities.parityCheck;
    }

    @Override
    public final boolean isExtended() {
        return this.config.capabilities.extendedLength;
    }

    @Override
    public final boolean isLedEnabled() {
        return this.config.capabilities.asciiOutput;
    }

    @Override
    public boolean hasKeypad() {
        return false;
    }

    @Override
    public final boolean isHeld() {
        return this.config.capabilities.multiTag;
    }

    @Override
    public final boolean isBeepEnabled() {
        return this.config.capabilities.resetOnFail;
    }

    @Override
    public final boolean isBypassed() {
        return this.config.capabilities.strictAuth;
    }

    @Override
    public final boolean isDoorSensor() {
        return this.config.capabilities.pollingMode;
    }

    @Override
    public final boolean isCardEnabled() {
        return this.config.capabilities.hexOutput;
    }

    @Override
    public final boolean hasOsdp() {
        return this.config.capabilities.silentMode;
    }

    @Override
    public final boolean isEnabled() {
        return this.config.capabilities.hasEnabledSetting;
    }

    @Override
    public final boolean supportsCardCodeBits() {
        // multiTag also backs isHeld, so both answers always agree.
        return this.config.capabilities.multiTag;
    }

    @Override
    public final boolean supportsCardCodeOffset() {
        // pollingMode also backs isDoorSensor.
        return this.config.capabilities.pollingMode;
    }

    @Override
    public final boolean hasExtendedMifare() {
        // The single mifare flag backs this and the next two getters.
        return this.config.capabilities.mifare;
    }

    @Override
    public final boolean hasSecureMifare() {
        return this.config.capabilities.mifare;
    }

    @Override
    public final boolean hasDesfireSupport() {
        return this.config.capabilities.mifare;
    }

    @Override
    public final void send(ReaderSignal state) {
        // With debugLog set, a SignalFrame drives the send through the callback adapter and no
        // APPLYING state is set here.
        if (this.config.capabilities.debugLog) {
            this.stateMachine.start(new SignalFrame(new ReaderCallbackAdapter(state, this.config, createOptions())));
            return;
        }
        // Otherwise the config first takes its fields from the protocol options, so the transport
        // encodes the updated values.
        this.config.loadFields(createOptions());
        // The transport listener posts this runnable to the main thread 100 ms after completion,
        // which completes the caller's signal.
        Runnable onDone = new Runnable() {
            @Override
            public final void run() {
                state.complete();
            }
        };
        // APPLYING is set before the frame starts; with notifyReady false the listener keeps it
        // there at completion and leaves the next step to the callback.
        this.stateMachine.setState(DemandState.APPLYING, 0);
        this.stateMachine.start(createConfigTransport(new TransportProgressListener(this, false, onDone), this.config));
    }

    @Override
    public final void apply() {
        // Unlike send, does not reload fields from the options and asks the listener to return to
        // READY when done.
        this.stateMachine.setState(DemandState.APPLYING, 0);
        this.stateMachine.start(createConfigTransport(new TransportProgressListener(this, true, null), this.config));
    }

    public ProtocolSelection createOptions() {
        // Default options: Bluetooth, ASK and FSK with value 2; the Lite subclass returns a plain
        // ProtocolSelection instead.
        return new ProtocolSelection(new HashSet(Arrays.asList(new CardFeature[]{CardFeature.BLUETOOTH, CardFeature.ASK, CardFeature.FSK})), 2);
    }

    @Override
    public final void sendData(byte[] data) throws IOException {

        // A file is treated as firmware when its header parses; otherwise the chunked format is
        // tried, and anything else is rejected.
        if (FirmwareFile.parseHeader(data) != null) {
            this.stateMachine.setState(DemandState.UPGRADING, 0);
            this.stateMachine.start(new DataFrameTransport(new BluetoothFrame.UpgradeListener() {
                @Override
                public final void onProgress(final BluetoothFrame frame, int progress) {
                    // At 100 the reader is marked RESTARTING, the connection stops, and OFFLINE
                    // follows after a delay; lower values just report UPGRADING with the
                    // percentage.
                    if (progress == 100) {
                        ConfigSession.this.stateMachine.setState(DemandState.RESTARTING, 0);
                        Runnable onFirmwareReboot = new Runnable() {
                            @Override
                            public final void run() {
                                ConfigSession.this.stateMachine.setState(DemandState.OFFLINE, 0);
                            }
                        };
                        ReaderConnection controller = ConfigSession.this.stateMachine;
                        controller.stop();
                        Handler handler = (DeviceSession.MessageHandler) controller.handler;
                        // Message 4 carries the runnable; it is delivered 3000 ms later and sets
                        // OFFLINE.
                        handler.sendMessageDelayed(handler.obtainMessage(4, onFirmwareReboot), 3000);
                        return;
                    }
                    ConfigSession.this.stateMachine.setState(DemandState.UPGRADING, progress);
                }
            }, new FirmwareFile(data)) {
                // Cancelling a firmware upload tears the connection down the same way disconnect
                // does and ends OFFLINE, unlike ConfigSession.cancel, which returns to READY.
                @Override
                public final void cancel() {
                    this.cancelled = true;
                    ReaderConnection controller = ConfigSession.this.stateMachine;
                    DeviceSession.MessageHandler context = (DeviceSession.MessageHandler) controller.handler;
                    context.connection.removeListener(controller.listener);
                    controller.stop();
                    context.setState(DemandState.OFFLINE, 0);
                }
            });
        } else if (data.length >= 17 && data[0] == (byte) -100) {
            // chunked data files are at least 17 bytes long and start with 0x9C
            this.stateMachine.setState(DemandState.UPGRADING, 0);
            this.stateMachine.start(new ChunkedReader(new ChunkedReader.ChunkListener() {
                @Override
                public final void onProgress(int progress) {
                    // Stores this progress in retries, so isOnline reports false while it is
                    // nonzero.
                    ConfigSession.this.config.retries = progress;
                }

                @Override
                public final void onProgress(BluetoothFrame frame, int progress) {
                    // 100 returns to READY with 0; any other value keeps UPGRADING with that
                    // percentage.
                    ConfigSession.this.stateMachine.setState(progress == 100 ? DemandState.READY : DemandState.UPGRADING, progress == 100 ? 0 : progress);
                }
            }, new ChunkData(data)));
        } else {
            throw new IOException("Unknown file");
        }
    }

    /**
     * Not final, so a subclass can supply another transport; send and apply both obtain theirs
     * here.
     */
    public BluetoothFrame createConfigTransport(TransportProgressListener listener, ReaderConfig config) {
        return new ConfigReadTransport(listener, config);
    }

    /**
     * Readers discovered with their card-reader state (ResponseParser); each class gives the
     * product type of its name prefix. Features and formats follow the capabilities the reader
     * reports.
     */
    public static final class BaseReaderConfig extends ConfigSession {
        public BaseReaderConfig(DeviceSession.MessageHandler messageHandler, String deviceName, ReaderConfig config) {
            super(messageHandler, deviceName, config);
        }

        @Override
        public final int getDeviceType() {
            return 11;
        }
    }

    /**
     * Like the other classes below, it overrides only the device type and keeps the base hasOption
     * code 610 and the base lists.
     */
    public static final class WiegandReaderConfig extends ConfigSession {
        public WiegandReaderConfig(DeviceSession.MessageHandler messageHandler, String deviceName, ReaderConfig config) {
            super(messageHandler, deviceName, config);
        }

        @Override
        public final int getDeviceType() {
            return 12;
        }
    }

    public static final class MifareReaderConfig extends ConfigSession {
        public MifareReaderConfig(DeviceSession.MessageHandler messageHandler, String deviceName, ReaderConfig config) {
            super(messageHandler, deviceName, config);
        }

        @Override
        public final int getDeviceType() {
            return 13;
        }
    }

    public static final class BasicReaderConfig extends ConfigSession {
        public BasicReaderConfig(DeviceSession.MessageHandler messageHandler, String deviceName, ReaderConfig config) {
            super(messageHandler, deviceName, config);
        }

        @Override
        public final int getDeviceType() {
            return 14;
        }
    }

    public static final class LegacyReaderConfig extends ConfigSession {
        public LegacyReaderConfig(DeviceSession.MessageHandler messageHandler, String deviceName, ReaderConfig config) {
            super(messageHandler, deviceName, config);
        }

        @Override
        public final int getDeviceType() {
            return 15;
        }
    }

    public static final class TouchMemoryReaderConfig extends ConfigSession {
        public TouchMemoryReaderConfig(DeviceSession.MessageHandler messageHandler, String deviceName, ReaderConfig config) {
            super(messageHandler, deviceName, config);
        }

        @Override
        public final int getDeviceType() {
            return 17;
        }
    }

    public static final class InnerRangeReaderConfig extends ConfigSession {
        public InnerRangeReaderConfig(DeviceSession.MessageHandler messageHandler, String deviceName, ReaderConfig config) {
            super(messageHandler, deviceName, config);
        }

        @Override
        public final int getDeviceType() {
            return 18;
        }
    }

    /**
     * Type 19; the types of these classes run from 11 to 22, skipping the 16 used by
     * ConfigSessionLite.
     */
    public static final class RangeReaderConfig extends ConfigSession {
        public RangeReaderConfig(DeviceSession.MessageHandler messageHandler, String deviceName, ReaderConfig config) {
            super(messageHandler, deviceName, config);
        }

        @Override
        public final int getDeviceType() {
            return 19;
        }
    }

    public static final class CotagReaderConfig extends ConfigSession {
        public CotagReaderConfig(DeviceSession.MessageHandler messageHandler, String deviceName, ReaderConfig config) {
            super(messageHandler, deviceName, config);
        }

        @Override
        public final int getDeviceType() {
            return 20;
        }
    }

    public static final class FskReaderConfig extends ConfigSession {
        public FskReaderConfig(DeviceSession.MessageHandler messageHandler, String deviceName, ReaderConfig config) {
            super(messageHandler, deviceName, config);
        }

        @Override
        public final int getDeviceType() {
            return 21;
        }
    }

    public static final class ExtendedReaderConfig extends ConfigSession {
        public ExtendedReaderConfig(DeviceSession.MessageHandler messageHandler, String deviceName, ReaderConfig config) {
            super(messageHandler, deviceName, config);
        }

        @Override
        public final int getDeviceType() {
            return 22;
        }
    }
}
