/*
 * Exposes one card reader as a Device. It owns a ReaderSession that sends frames through the
 * message handler and tracks demand state, a CardConfig with the reader's settings and capability
 * flags, and a CredentialIssuer that is returned as its relay collection. Applying settings,
 * uploading files, signalling and NFC patches each build a transport frame and pass it to
 * ReaderSession.attachTransport, which cancels whatever frame ran before. Progress callbacks from
 * those frames move the session between APPLYING, UPGRADING, RESTARTING, READY and OFFLINE. Most
 * feature queries read context.capabilities, and the rest return fixed values.
 */
package app.cardreader;

import app.firmware2.ReaderConfigUpdate;
import app.mailrequest.AccessCollection;
import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import app.mailrequest.DeviceContext;
import app.mailrequest.DeviceSession;
import app.reader.CardConfig;
import app.reader.ChunkedReader;
import app.reader.DataFrameTransport;
import configsync.FrameSequence;
import app.frames.UpdateFrame;
import app.frames.SignalFrame;
import text.TextJoiner;
import device.protocol.ChunkData;
import device.protocol.FileTypes;
import device.protocol.FirmwareFile;
import device.protocol.MacAddress;
import org.valleria.BluetoothFrame;
import app.selection.ProtocolSelection;
import app.signal.ReaderSignal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One object serves as the Device, its ReaderControls and its ReaderFeatures, so the getters below
 * hand back this.
 */
public class CardReaderDevice implements Device, Device.ReaderControls, Device.ReaderFeatures {
    /**
     * Shared with the session and the issuer, so settings written by frames or callbacks are
     * visible through every getter here.
     */
    public final CardConfig context;
    public final ReaderSession session;
    public final CredentialIssuer issuer;

    /**
     * The session is built first, because it registers itself as a connection listener and the
     * issuer needs it. The label is set before message 10 carrying this device is posted. The
     * final READY transition also queues a status task, because no task is pending yet.
     */
    public CardReaderDevice(DeviceSession.MessageHandler handler, String id, CardConfig context) {
        this.session = new ReaderSession(handler, context);
        this.context = context;
        // The id overwrites the shared config's label, and that label is what getName returns.
        this.context.label = id;
        this.issuer = new CredentialIssuer(this.session, this.context);

        handler.obtainMessage(10, -1, -1, this).sendToTarget();
        this.session.transitionTo(DeviceContext.DemandState.READY, 0);
    }

    @Override
    public final String getName() {
        return this.context.label;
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
    public final AccessCollection getRelays() {
        return this.issuer;
    }

    /**
     * Sets APPLYING, then pushes the current context in a FrameSequence. Its ConfigCallback gets
     * true and no follow-up runnable, whereas send() passes false and the listener's complete.
     */
    @Override
    public final void apply() {
        this.session.transitionTo(DeviceContext.DemandState.APPLYING, 0);
        this.session.attachTransport(new FrameSequence(new ConfigCallback(this, true, null), this.context));
    }

    /**
     * Stops and drops the running transport but leaves any pending status task in place. The READY
     * transition therefore queues a new status task only if none is pending.
     */
    @Override
    public final void cancel() {
        BluetoothFrame task = this.session.transport;
        if (task != null) {
            if (!task.isFinished()) {
                this.session.transport.cancel();
            }
            this.session.transport = null;
        }

        this.session.transitionTo(DeviceContext.DemandState.READY, 0);
    }

    /**
     * Stops listening for packets, flags any pending status task as cancelled and drops it, then
     * sets OFFLINE on the handler directly. Going around transitionTo means no new status task is
     * queued.
     */
    @Override
    public final void disconnect() {
        DeviceSession.MessageHandler handler = (DeviceSession.MessageHandler) CardReaderDevice.this.session.owner;
        handler.connection.removeListener(CardReaderDevice.this.session);

        BluetoothFrame task = this.session.pendingTask;
        if (task != null) {
            task.cancelled = true;
            this.session.pendingTask = null;
        }

        handler.setState(DeviceContext.DemandState.OFFLINE, 0);
    }

    /**
     * Picks an upload path from the bytes. A header that FirmwareFile recognises goes to
     * DataFrameTransport. Otherwise, for buffers of at least 17 bytes, a first byte of -102
     * selects FirmwareUploadCommand and -100 selects ChunkedReader. Anything else, including
     * shorter buffers and a first byte of -101 (which sets fileType to 3 and so matches neither
     * path), ends in IOException.
     */
    @Override
    public final void sendData(byte[] data) throws IOException {
        FirmwareFile.FirmwareType firmwareType = FirmwareFile.parseHeader(data);
        if (firmwareType != null) {
            this.session.transitionTo(DeviceContext.DemandState.UPGRADING, 0);
            this.session.attachTransport(new DataFrameTransport(new BluetoothFrame.UpgradeListener() {
                @Override public final void onProgress(BluetoothFrame task, int percent) {
                    // At 100 the device is restarting, so the state becomes RESTARTING and any
                    // pending status task is flagged cancelled and dropped. Message 4, carrying a
                    // runnable that sets OFFLINE, is then posted 3000 ms later. Lower percentages
                    // are reported as UPGRADING with that percent.
                    if (percent == 100) {
                        CardReaderDevice.this.session.transitionTo(DeviceContext.DemandState.RESTARTING, 0);
                        Runnable disconnect = new Runnable() {
                                @Override public final void run() {
                                    session.transitionTo(DeviceContext.DemandState.OFFLINE, 0);
                                }
                            };

                        BluetoothFrame task1 = CardReaderDevice.this.session.pendingTask;
                        if (task1 != null) {
                            task1.cancelled = true;
                            CardReaderDevice.this.session.pendingTask = null;
                        }

                        DeviceSession.MessageHandler handler = (DeviceSession.MessageHandler) CardReaderDevice.this.session.owner;
                        handler.sendMessageDelayed(handler.obtainMessage(4, disconnect), 3000);
                    } else CardReaderDevice.this.session.transitionTo(DeviceContext.DemandState.UPGRADING, percent);
                }
            }, new FirmwareFile(data)) {
                    // Cancelling this upload marks it cancelled and then disconnects the whole
                    // device, so the state ends at OFFLINE rather than READY.
                    @Override public final void cancel() {
                        cancelled = true;
                        CardReaderDevice.this.disconnect();
                    }
                });
            return;
        }

        // fileType stays 1 for buffers of 16 bytes or fewer, whatever their first byte is.
        int fileType = 1;
        if (data.length >= 17) {
            if (data[0] == -102) {
                fileType = 2;
            } else if (data[0] == -101) {
                fileType = 3;
            }
        }

        if (fileType == 2) {
            this.session.transitionTo(DeviceContext.DemandState.UPGRADING, 0);
            this.session.attachTransport(new FirmwareUploadCommand(new UploadCallback(this), new FileTypes(data)));
            return;
        }

        int fileType2 = 1;
        if (data.length >= 17 && data[0] == -100) {
            fileType2 = 2;
        }
        if (fileType2 != 2) {
            throw new IOException("Unknown file");
        }

        this.session.transitionTo(DeviceContext.DemandState.UPGRADING, 0);
        this.session.attachTransport(new ChunkedReader(new ChunkedReader.ChunkListener() {
                // The one-argument callback records the current retry attempt in the context.
                @Override public final void onProgress(int attempt) {
                    CardReaderDevice.this.context.retries = attempt;
                }

                // At 100 the state returns to READY with code 0, which in ReaderSession may queue
                // a status task. Below 100 it reports UPGRADING with that percent.
                @Override public final void onProgress(BluetoothFrame task, int percent) {
                    CardReaderDevice.this.session.transitionTo((percent == 100) ? DeviceContext.DemandState.READY : DeviceContext.DemandState.UPGRADING, (percent == 100) ? 0 : percent);
                }
            }, new ChunkData(data)));
    }

    /**
     * With directSignal, the reader is sent a SignalFrame whose adapter reloads defaults and calls
     * complete when signalled. Without it, fields from a new ProtocolSelection are loaded into the
     * context first. They are then pushed with a FrameSequence, and listener::complete is passed
     * to ConfigCallback as its step.
     */
    @Override
    public final void send(ReaderSignal listener) {
        if (this.context.capabilities.directSignal) {
            this.session.attachTransport(new SignalFrame(new ReaderCallbackAdapter(listener, this.context, new ProtocolSelection())));
        } else {
            this.context.loadFields(new ProtocolSelection());

            Runnable step = listener::complete;

            this.session.transitionTo(DeviceContext.DemandState.APPLYING, 0);
            this.session.attachTransport(new FrameSequence(new ConfigCallback(this, false, step), this.context));
        }
    }

    /**
     * From here, the constant answers are fixed for this reader type, and the others read
     * context.capabilities. Several queries share one flag; for example, mifare answers the
     * extended MIFARE, secure MIFARE and DESFire questions alike.
     */
    @Override public final boolean isReaderEnabled() { return true; }
    @Override public final boolean isAvailable() { return true; }
    @Override public final boolean isActive() { return true; }
    @Override public final boolean hasReaderSync() { return true; }
    @Override public final boolean supportsDemands() { return false; }
    @Override public final boolean isNfcRequired() { return true; }
    @Override public final boolean hasOsdp() { return this.context.capabilities.osdp; }
    @Override public final boolean isEnabled() { return this.context.capabilities.hasEnabledSetting; }
    @Override public final boolean supportsCardCodeBits() { return this.context.capabilities.multiTag; }
    @Override public final boolean supportsCardCodeOffset() { return this.context.capabilities.pollingMode; }
    @Override public final boolean hasExtendedMifare() { return this.context.capabilities.mifare; }
    @Override public final boolean hasSecureMifare() { return this.context.capabilities.mifare; }
    @Override public final boolean hasDesfireSupport() { return this.context.capabilities.mifare; }
    @Override public final boolean isCardEnabled() { return this.context.capabilities.siteCode; }
    @Override public final boolean isLedEnabled() { return this.context.capabilities.ledControl; }
    @Override public final boolean isInverted() { return this.context.capabilities.reverseOrder; }
    @Override public final boolean isTamperEnabled() { return this.context.capabilities.tamperAlarm; }
    @Override public final boolean isOnline() { return this.context.capabilities.heartbeat; }
    @Override public final boolean isExtended() { return this.context.capabilities.volumeControl; }
    @Override public final boolean isMuted() { return this.context.capabilities.timeout; }
    @Override public final boolean isOpenLocked() { return this.context.capabilities.lockout; }
    @Override public final boolean hasKeypad() { return this.context.capabilities.keypad; }
    @Override public final boolean isAntiPassback() { return false; }
    @Override public final boolean isAlarmEnabled() { return false; }
    @Override public final boolean isSecureMode() { return false; }
    @Override public final boolean isBeepEnabled() { return this.context.capabilities.buzzer; }
    @Override public final boolean isHeld() { return this.context.locked; }
    @Override public final short getVersion() { return this.context.secondSetting; }
    @Override public final short getPort() { return this.context.firstSetting; }
    @Override public final short getFlags() { return TextJoiner.firmwareVersion(this); }
    @Override public final boolean hasEncryptionKey() { return this.context.encrypted; }
    @Override public final boolean isVerified() { return this.context.verified; }
    @Override public final boolean isPrivileged() { return false; }
    /**
     * Each of these two checks matches exactly one value, and every other int returns false.
     */
    @Override public boolean hasOption(int card) { return card == 65262; }
    @Override public boolean hasFlag(int card) { return card == 65268; }
    @Override public int getDeviceType() { return 7; }
    @Override public final boolean isSecure() { return false; }
    @Override public final boolean isRelayEnabled() { return false; }
    @Override public final boolean isBypassed() { return this.context.capabilities.hasBypassSetting; }
    @Override public final boolean isDoorSensor() { return this.context.capabilities.hasSensorSetting; }
    @Override public final short getBluetoothVersion() { return 0; }
    /**
     * Output mode is 2 when the context name is null or empty, and 3 otherwise.
     */
    @Override public final int getOutputMode() { return android.text.TextUtils.isEmpty(this.context.getName()) ? 2 : 3; }



    @Override
    public final CardSettings getConfig() {
        return this.context;
    }


    @Override
    public final int getOperationMode() {
        return 2;
    }

    @Override
    public final int getCount() {
        return this.context.profileCount;
    }

    /**
     * Returns the first profileCount MifareProfile constants in declaration order, as a new list
     * the caller may modify. For example, profileCount 2 gives the first two constants. A negative
     * count, or one above the number of constants, makes subList throw.
     */
    @Override
    public final ArrayList getKeys() {
        int val = this.context.profileCount;
        CardSettings.MifareProfile[] items = CardSettings.MifareProfile.values();

        return new ArrayList<>(Arrays.asList(items).subList(0, val));
    }

    /**
     * With checksumEnabled, every profile maps to 3. Otherwise the first constant maps to 1, the
     * second to 2 and any later one to 3; for example, ordinal 1 gives 2.
     */
    @Override
    public final int indexOfProfile(CardSettings.MifareProfile key) {
        if (this.context.checksumEnabled) return 3;
        int mode = key.ordinal();
        if (mode == 0) return 1;
        else if (mode == 1) return 2;
        return 3;
    }

    /**
     * With customLists, the context supplies the formats. Otherwise a fixed list of twelve
     * formats, from WIEGAND_AUTO through RS_PRO, is returned.
     */
    @Override
    public final List<CardSettings.WiegandFormat> getFormats() {
        return (this.context.capabilities.customLists) ? this.context.getWiegandFormats() : Arrays.asList(CardSettings.WiegandFormat.WIEGAND_AUTO, CardSettings.WiegandFormat.WIEGAND_26, CardSettings.WiegandFormat.WIEGAND_32, CardSettings.WiegandFormat.WIEGAND_34, CardSettings.WiegandFormat.WIEGAND_37, CardSettings.WiegandFormat.WIEGAND_40, CardSettings.WiegandFormat.WIEGAND_42, CardSettings.WiegandFormat.WIEGAND_56, CardSettings.WiegandFormat.WIEGAND_58, CardSettings.WiegandFormat.WIEGAND_64, CardSettings.WiegandFormat.RS_INTERFACE, CardSettings.WiegandFormat.RS_PRO);
    }

    /**
     * Without customLists, the same five technologies are always offered.
     */
    @Override
    public final List<CardSettings.CardFeature> getTechnologies() {
        return (this.context.capabilities.customLists) ? this.context.getCardTypes() : Arrays.asList(CardSettings.CardFeature.ASK, CardSettings.CardFeature.FSK, CardSettings.CardFeature.MIFARE, CardSettings.CardFeature.BLUETOOTH, CardSettings.CardFeature.INNER_RANGE);
    }

    @Override
    public final MacAddress getStatus() {
        return this.context.settingsStore;
    }

    /**
     * This reader exposes no session config, so callers get UnsupportedOperationException.
     */
    @Override
    public final app.mailrequest.ReaderConfig getSession() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean isPinRequired() {
        return this.context.requiresAuth();
    }

    @Override
    public final boolean hasAppleWallet() {
        return false;
    }

    @Override
    public final boolean hasPendingChanges() {
        return this.context.isDirty();
    }

    /**
     * Sends the patch as an UpdateFrame without any state transition, so the current demand state
     * stays as it is while the frame runs.
     */
    @Override
    public final void requestNfc(ReaderConfigUpdate patch) {
        UpdateFrame config = new UpdateFrame(patch);
        this.session.attachTransport(config);
    }

    @Override
    public final void reset() {
        throw new UnsupportedOperationException();
    }

    /**
     * Turns FirmwareUploadCommand progress into session state. It keeps outer visible because
     * FirmwareUploadCommand casts its listener to this class to write pinLength into the device
     * context.
     */
    static final class UploadCallback implements FirmwareUploadCommand.UploadListener {
        final CardReaderDevice outer;

        UploadCallback(CardReaderDevice outer) {
            this.outer = outer;
        }

        @Override
        public final void onProgress(BluetoothFrame task, int percent) {
            this.outer.session.transitionTo((percent == 100) ? DeviceContext.DemandState.READY : DeviceContext.DemandState.UPGRADING, (percent == 100) ? 0 : percent);
        }
    }
}
