package app.session;

import android.os.Handler;
import android.text.TextUtils;

import androidx.lifecycle.t_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.firmware2.ReaderConfigUpdate;
import app.frames.SignalFrame;
import app.frames.UpdateFrame;
import app.mailrequest.AccessCollection;
import app.mailrequest.AccessEntry;
import app.mailrequest.AccessFields.AccessEntryKey;
import app.mailrequest.CardSettings;
import app.mailrequest.CardSettings.CardFeature;
import app.mailrequest.CardSettings.MifareProfile;
import app.mailrequest.CardSettings.WiegandFormat;
import app.mailrequest.Device;
import app.mailrequest.DeviceEvents;
import app.mailrequest.DeviceEvents.DemandState;
import app.mailrequest.DeviceManager.DeviceContext;
import app.reader.ChunkedReader;
import app.reader.DataFrameTransport;
import app.reader.ReaderConfig;

import app.util.bytes.ByteStrings2;

import device.protocol.ChunkData;
import device.protocol.FirmwareFile;
import device.protocol.MacAddress;

import app.text.TextJoiner;

import org.valleria.BluetoothFrame;
import org.valleria.Connection;
import org.valleria.PacketUtil;
import org.valleria.Transport;

import reader.profile.ReaderProfile;

import app.selection.ProtocolSelection;

import app.signal.ReaderSignal;

/**
 * One connected reader: feature queries come from the loaded capabilities, and actions run as
 * frames through the state controller.
 */
public class ConfigSession implements Device, Device.ReaderFeatures, Device.ReaderControls {
    public final DeviceStateController stateMachine;
    public final ReaderConfig config;

    public static final class ConfigSessionVariant extends ConfigSession {
        public ConfigSessionVariant(DeviceContext messageHandler, String deviceName, ReaderConfig config) {
            super(messageHandler, deviceName, config);
        }

        @Override
        public final int getDeviceType() {
            // Each subclass pairs a device type with the one hardware code it accepts.
            return 10;
        }

        @Override
        public final boolean matchesHardware(int deviceType) {
            return deviceType == 632;
        }
    }

    public static final class ConfigSessionLite extends ConfigSession {
        public ConfigSessionLite(DeviceContext messageHandler, String deviceName, ReaderConfig config) {
            super(messageHandler, deviceName, config);
        }

        @Override
        public final int getDeviceType() {
            return 16;
        }

        @Override
        public final boolean matchesHardware(int deviceType) {
            return deviceType == 616;
        }

        @Override
        public final List<CardFeature> getCardFeatures() {
            return filterReaderTypes(Arrays.asList(new CardFeature[]{CardFeature.ASK, CardFeature.FSK, CardFeature.BLUETOOTH, CardFeature.INNER_RANGE}));
        }

        @Override
        public final List<WiegandFormat> getWiegandFormats() {
            return filterWiegandTypes(Arrays.asList(new WiegandFormat[]{WiegandFormat.WIEGAND_AUTO, WiegandFormat.WIEGAND_26, WiegandFormat.WIEGAND_37, WiegandFormat.WIEGAND_42, WiegandFormat.WIEGAND_64, WiegandFormat.RS_INTERFACE, WiegandFormat.RS_PRO, WiegandFormat.TOUCH_MEMORY_26, WiegandFormat.TOUCH_MEMORY_40}));
        }

        @Override
        public final ProtocolSelection createOptions() {
            return new ProtocolSelection();
        }
    }
    /**
     * Reports card reads from the reader; an ACK of type 0 returns the session to READY.
     */
    public final class CardIdReceiver extends Connection.NullListener {
        @Override
        public final Transport.Fault onPacket(byte[] data) {
            if (PacketUtil.isAck(data)) {
                byte type = PacketUtil.isAck(data) ? data[1] : (byte) -1;
                ConfigSession owner = ConfigSession.this;
                if (type != 2) {
                    if (type == 0) {
                        owner.stateMachine.setState(DemandState.READY, 0);
                    }
                } else {
                    // Both IDs are five bytes, at offsets 2 and 7; a reply too short for either
                    // gives an empty string.
                    String firstId = data.length >= 7 ? ByteStrings2.toText(data, 2, 5) : "";
                    String secondId = data.length >= 12 ? ByteStrings2.toText(data, 7, 5) : "";
                    // Matching IDs are shown once; otherwise the second is shown with the first in
                    // brackets.
                    if (TextUtils.equals(firstId, secondId)) {
                        ((DeviceContext) owner.stateMachine.handler).sendStatus(AccessEntryKey.CARD_ID, firstId);
                    } else {
                        DeviceStateController deviceStateController = owner.stateMachine;
                        ((DeviceContext) deviceStateController.handler).sendStatus(AccessEntryKey.CARD_ID, secondId + " [" + firstId + "]");
                    }
                }
            }
            return null;
        }
    }

    public ConfigSession(DeviceEvents handler, String deviceName, ReaderConfig config) {
        // The controller is built before any state is posted, since setState below goes through
        // it.
        this.stateMachine = new DeviceStateController(handler, new CardIdReceiver());
        this.config = config;
        config.label = deviceName;
        ((DeviceContext) handler).obtainMessage(10, -1, -1, this).sendToTarget();
        this.stateMachine.setState(DemandState.READY, 0);
    }

    @Override
    public final void factoryReset() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void cancel() {
        DeviceStateController controller = this.stateMachine;
        // Only an unfinished frame is cancelled, but the reference is always cleared so a new
        // frame can start.
        BluetoothFrame frame = controller.current;
        if (frame != null) {
            if (!frame.isDone()) {
                controller.current.cancel();
            }
            controller.current = null;
        }
        controller.setState(DemandState.READY, 0);
    }

    @Override
    public final void disconnect() {
        DeviceStateController controller = this.stateMachine;
        DeviceContext context = (DeviceContext) controller.handler;
        // The listener is removed before stopping, so no packet reaches the receiver after the
        // session goes offline.
        context.connection.removeListener(controller.listener);
        controller.stop();
        context.postState(DemandState.OFFLINE, 0);
    }

    @Override
    public final Device.ReaderControls getReaderControls() {
        return this;
    }

    @Override
    public boolean hasKeyStore() {
        return false;
    }

    @Override
    public final boolean supportsCommand(int flags) {
        return false;
    }

    @Override
    public final AccessEntry getAccessEntry() {
        throw new UnsupportedOperationException("Unsupported operation");
    }

    @Override
    public final void sendUpdate(ReaderConfigUpdate message) {
        UpdateFrame frame = new UpdateFrame(message);
        this.stateMachine.start(frame);
    }

    @Override
    public final boolean hasPinCode() {
        return false;
    }

    @Override
    public final boolean hasClock() {
        return false;
    }

    @Override
    public final AccessCollection getAccessCollection() {
        throw new UnsupportedOperationException("Unsupported operation");
    }

    @Override
    public final boolean hasAccessList() {
        return false;
    }

    @Override
    public final boolean hasBattery() {
        return false;
    }

    @Override
    public final Device.ReaderFeatures getReaderFeatures() {
        return this;
    }

    @Override
    public final CardSettings getCardSettings() {
        return this.config;
    }

    @Override
    public boolean hasDisplay() {
        return false;
    }

    @Override
    public boolean hasRelay() {
        return false;
    }

    @Override
    public boolean hasBluetoothKey() {
        return false;
    }

    @Override
    public int getSlotCount() {
        return 0;
    }

    @Override
    public final String getName() {
        return this.config.label;
    }

    @Override
    public boolean hasTamperSwitch() {
        return false;
    }

    @Override
    public int getMifareSector(MifareProfile code) {
        throw new IllegalStateException("Not supported");
    }

    @Override
    public final short getSecondSetting() {
        return this.config.secondSetting;
    }

    @Override
    public final short getFirstSetting() {
        return this.config.firstSetting;
    }

    @Override
    public final int getCardNumberState() {
        return TextUtils.isEmpty(this.config.getCardNumber()) ? 2 : 3;
    }

    @Override
    public int getDeviceType() {
        return 9;
    }

    @Override
    public boolean matchesHardware(int deviceType) {
        return deviceType == 610;
    }

    @Override
    public final MacAddress getAddress() {
        return this.config.settingsStore;
    }

    @Override
    public boolean isInnerRangeMifare() {
        return this instanceof ReaderProfile.InnerRangeMifareAltReaderProfile;
    }

    @Override
    public final boolean isSynced() {
        // Zero in retries means no outstanding progress; a chunked upgrade writes its progress
        // into the same field.
        return this.config.retries == 0;
    }

    @Override
    public final boolean hasPendingChanges() {
        return this.config.hasPendingChanges();
    }

    @Override
    public final boolean supportsEchoInput() {
        return this.config.capabilities.echoInput;
    }

    @Override
    public List<CardFeature> getCardFeatures() {
        return filterReaderTypes(Arrays.asList(new CardFeature[]{CardFeature.ASK, CardFeature.FSK, CardFeature.BLUETOOTH, CardFeature.INNER_RANGE}));
    }

    @Override
    public ArrayList getKeyEntries() {
        return new ArrayList();
    }

    @Override
    public final short getChecksum() {
        return TextJoiner.checksum(this);
    }

    @Override
    public final boolean isUpgradable() {
        return true;
    }

    @Override
    public final boolean isConfigurable() {
        return true;
    }

    @Override
    public List<WiegandFormat> getWiegandFormats() {
        return filterWiegandTypes(Arrays.asList(new WiegandFormat[]{WiegandFormat.WIEGAND_AUTO, WiegandFormat.WIEGAND_26, WiegandFormat.WIEGAND_37, WiegandFormat.WIEGAND_42, WiegandFormat.WIEGAND_64, WiegandFormat.RS_INTERFACE, WiegandFormat.RS_PRO, WiegandFormat.TOUCH_MEMORY_26, WiegandFormat.TOUCH_MEMORY_40}));
    }

    public final List<WiegandFormat> filterWiegandTypes(List<WiegandFormat> available) {
        // Once capabilities are loaded, the reader's own list replaces the built-in default list.
        return this.config.capabilities.loaded ? this.config.getWiegandFormats() : available;
    }

    public final List<CardFeature> filterReaderTypes(List<CardFeature> available) {
        return this.config.capabilities.loaded ? this.config.getCardTypes() : available;
    }

    @Override
    public final boolean supportsParityCheck() {
        return this.config.capabilities.parityCheck;
    }

    @Override
    public final boolean supportsExtendedLength() {
        return this.config.capabilities.extendedLength;
    }

    @Override
    public final boolean supportsAsciiOutput() {
        return this.config.capabilities.asciiOutput;
    }

    @Override
    public boolean hasKeypad() {
        return false;
    }

    @Override
    public final boolean supportsMultiTag() {
        return this.config.capabilities.multiTag;
    }

    @Override
    public final boolean supportsResetOnFail() {
        return this.config.capabilities.resetOnFail;
    }

    @Override
    public final boolean supportsStrictAuth() {
        return this.config.capabilities.strictAuth;
    }

    @Override
    public final boolean supportsPollingMode() {
        return this.config.capabilities.pollingMode;
    }

    @Override
    public final boolean supportsHexOutput() {
        return this.config.capabilities.hexOutput;
    }

    @Override
    public final boolean supportsSilentMode() {
        return this.config.capabilities.silentMode;
    }

    @Override
    public final void restoreDefaults(ReaderSignal state) {
        // Readers with this capability restore through a signal frame, not by rewriting settings.
        if (this.config.capabilities.debugLog) {
            this.stateMachine.start(new SignalFrame(new ReaderSignalCallback(state)));
            return;
        }
        // Default options are loaded into the config before it is written, so the transport sends
        // the defaults.
        this.config.loadFields(createOptions());
        t_2 onDone = new t_2(3, state);
        this.stateMachine.setState(DemandState.APPLYING, 0);
        // APPLYING is set before starting, so progress 0 is shown before the first reply.
        this.stateMachine.start(createConfigTransport(new TransportProgressListener(this, false, onDone), this.config));
    }

    @Override
    public final void apply() {
        this.stateMachine.setState(DemandState.APPLYING, 0);
        this.stateMachine.start(createConfigTransport(new TransportProgressListener(this, true, null), this.config));
    }

    public ProtocolSelection createOptions() {
        return new ProtocolSelection(new HashSet(Arrays.asList(new CardFeature[]{CardFeature.BLUETOOTH, CardFeature.ASK, CardFeature.FSK})), 2);
    }

    @Override
    public final void upgradeFirmware(byte[] data) throws IOException {

        // A firmware header is tried first; only data it rejects is checked against the chunked
        // format.
        if (FirmwareFile.parseHeader(data) != null) {
            this.stateMachine.setState(DemandState.UPGRADING, 0);
            this.stateMachine.start(new DataFrameTransport(new BluetoothFrame.UpgradeListener() {
                @Override
                public final void onFrameProgress(final BluetoothFrame frame, int progress) {
                    if (progress == 100) {
                        ConfigSession.this.stateMachine.setState(DemandState.RESTARTING, 0);
                        Runnable onFirmwareReboot = new Runnable() {
                            @Override
                            public final void run() {
                                ConfigSession.this.stateMachine.setState(DemandState.OFFLINE, 0);
                            }
                        };
                        DeviceStateController controller = ConfigSession.this.stateMachine;
                        // The frame is stopped at 100 so nothing more is sent while the reader
                        // restarts; OFFLINE follows 3 seconds later.
                        controller.stop();
                        Handler handler = (DeviceContext) controller.handler;
                        handler.sendMessageDelayed(handler.obtainMessage(4, onFirmwareReboot), 3000);
                        return;
                    }
                    ConfigSession.this.stateMachine.setState(DemandState.UPGRADING, progress);
                }
            }, new FirmwareFile(data)) {
                @Override
                public final void cancel() {
                    // Cancelling a firmware upload drops the connection instead of returning to
                    // READY.
                    this.cancelled = true;
                    DeviceStateController controller = ConfigSession.this.stateMachine;
                    DeviceContext context = (DeviceContext) controller.handler;
                    context.connection.removeListener(controller.listener);
                    controller.stop();
                    context.postState(DemandState.OFFLINE, 0);
                }
            });
        } else if (data.length >= 17 && data[0] == (byte) -100) {
            // chunked data files are at least 17 bytes long and start with 0x9C
            this.stateMachine.setState(DemandState.UPGRADING, 0);
            this.stateMachine.start(new ChunkedReader(new ChunkedReader.ChunkListener() {
                @Override
                public final void onProgress(int progress) {
                    ConfigSession.this.config.retries = progress;
                }

                @Override
                public final void onFrameProgress(BluetoothFrame frame, int progress) {
                    // Reaching 100 returns to READY with progress 0; any other value stays
                    // UPGRADING.
                    ConfigSession.this.stateMachine.setState(progress == 100 ? DemandState.READY : DemandState.UPGRADING, progress == 100 ? 0 : progress);
                }
            }, new ChunkData(data)));
        } else {
            // Data matching neither format is rejected before any state change.
            throw new IOException("Unknown file");
        }
    }

    /**
     * Subclasses can supply a different transport; the default sends the config with
     * ConfigReadTransport.
     */
    public BluetoothFrame createConfigTransport(TransportProgressListener listener, ReaderConfig config) {
        return new ConfigReadTransport(listener, config);
    }

}
