/*
 * Queries a reader for its settings one command at a time and assembles the answers into a new
 * ReaderConfig. It can first send an encoded device name and read a status from the NACK-form
 * reply; some statuses end the run with a fault, while others move on to the queries. The first
 * query asks for the capability flags, and their reply appends the optional commands before the
 * list's end is reached. Each accepted reply stores its payload in the field for its type and
 * advances step. When step reaches the list size, the config is built, given the reader's timeout
 * as its retries, and passed to ConfigCallback.onConfigured.
 */
package app.session;

import java.util.ArrayList;
import java.util.Arrays;

import state.Counter;
import app.reader.ReaderConfig;
import app.reader.SettingsFlags;

import app.util.bytes.ByteArrays;

import device.protocol.MacAddress;

import org.valleria.BluetoothFrame;
import org.valleria.PacketUtil;
import org.valleria.Transport;

public final class ConfigWriteTransport extends BluetoothFrame {
    public final ConfigCallback listener;
    /**
     * Starts with command 20 followed by eleven fixed commands, twelve in all; 20 goes first so
     * its reply can append the optional commands before step is compared with the final size.
     */
    public final ArrayList<byte[]> expectedCommands = new ArrayList();
    /**
     * Null when no name stage was requested; reset enables that stage only when this is present.
     */
    public final byte[] fixedPayload;
    /**
     * Each of these fields holds the answer to one command type; it keeps its default when that
     * command is not asked or its reply has 0xFF in a status byte.
     */
    public MacAddress protocol = MacAddress.ZERO;
    public byte readerType;
    public byte baudRate;
    public final short[] limits = new short[]{0, 0};
    public byte[] keyOne = new byte[4];
    public byte[] keyTwo = new byte[4];
    public byte[] keyThree = new byte[2];
    public byte[] keyFour = {-1, -1, -1};
    public byte[] keyFive = {1, 0, 5};
    public SettingsFlags options = new SettingsFlags();
    public Counter extraConfig = new Counter();
    public byte ledMode;
    public byte buzzerMode;
    public byte keyMode;
    public final byte[][] tableData = new byte[2][];
    public byte secondaryFlag;
    public byte wiegandMode;
    public byte outputMode;
    public byte alarmMode;
    public byte sensorMode;
    public byte tamperMode;
    /**
     * Index of the next command; it also drives getProgress.
     */
    public int step;
    /**
     * The reader's timeout; it becomes config.retries, which ConfigSession.isOnline compares with
     * zero.
     */
    public int timeoutMs;
    /**
     * Stays false after construction; only reset turns it on, so the name stage runs only after
     * reset.
     */
    public boolean useFixedPayload;

    public interface ConfigCallback extends BluetoothFrame.UpgradeListener {
        /**
         * Receives the finished config once, after the last expected reply.
         */
        void onConfigured(ReaderConfig config);
    }

    public ConfigWriteTransport(ConfigCallback listener, boolean useFixed, String deviceName) {
        super(listener);
        this.listener = listener;
        this.fixedPayload = useFixed ? PacketUtil.encodeName(deviceName) : null;
        this.expectedCommands.add(PacketUtil.encodeByte((byte) 20));
        this.expectedCommands.addAll(Arrays.asList(
                PacketUtil.encodeByte((byte) 1),
                PacketUtil.encodeByte((byte) 2),
                PacketUtil.encodeByte((byte) 3),
                PacketUtil.encodeByte((byte) 7),
                PacketUtil.encodeByte((byte) 6),
                PacketUtil.encodeByte((byte) 8),
                PacketUtil.encodeByte((byte) 9),
                PacketUtil.encodeByte((byte) 10),
                PacketUtil.encodeByte((byte) 11),
                PacketUtil.encodeByte((byte) 16)
        ));

    }

    @Override
    public final byte[] nextPayload(Transport.Request frameContext) {
        // During the name stage the same fixed payload is sent on each request; afterwards the
        // command at step.
        return this.useFixedPayload ? this.fixedPayload : this.expectedCommands.get(this.step);
    }

    @Override
    public final Transport.Fault onReceive(byte[] data) {
        try {
            if (this.useFixedPayload) {
                // The name stage expects a NACK-form reply whose byte 1 is a status; any other
                // reply gives fault 6.
                if (!PacketUtil.isNack(data)) {
                    return new Transport.Fault(6);
                }
                switch (data[1]) {
                    case 0:
                        // Setting step to the list size makes getProgress report 100 while the run
                        // ends with a fault.
                        this.step = this.expectedCommands.size();
                        return new Transport.Fault(1);
                    case 1:
                    default:
                        // Status 1 and any unlisted status leave the name stage without advancing
                        // step, so the next request is command 20.
                        this.useFixedPayload = false;
                        break;
                    case 2:
                        this.step = this.expectedCommands.size();
                        return new Transport.Fault(8);
                    case 3:
                        this.step = this.expectedCommands.size();
                        return new Transport.Fault(2);
                }
            } else if (PacketUtil.isPacket(data)) {
                // A zero status byte rejects the reply with fault 2 and does not advance step.
                if (data[1] == 0 || data[2] == 0) {
                    return new Transport.Fault(2);
                }
                // An 0xFF status byte means the reply is accepted but not stored; step still
                // advances below.
                if (!(data[1] == -1 || data[2] == -1)) {
                    switch (PacketUtil.typeOf(data)) {
                        case 1:
                            this.protocol = new MacAddress(PacketUtil.payloadOf(data));
                            break;
                        case 2:
                            if (data.length >= 5) {
                                // Little-endian 16-bit values at offsets 3 and 5; a reply with
                                // 0x10 0x00 at offset 3 gives 16.
                                this.limits[0] = (short) (ByteArrays.readShortLe(3, data) & 65535);
                            }
                            if (data.length >= 7) {
                                this.limits[1] = (short) (ByteArrays.readShortLe(5, data) & 65535);
                                break;
                            }
                            break;
                        case 3:
                            this.readerType = PacketUtil.subtypeOf(data);
                            break;
                        case 6:
                            this.keyOne = PacketUtil.payloadOf(data);
                            break;
                        case 7:
                            this.baudRate = PacketUtil.subtypeOf(data);
                            break;
                        case 8:
                            this.keyTwo = PacketUtil.payloadOf(data);
                            break;
                        case 9:
                            this.keyThree = PacketUtil.payloadOf(data);
                            break;
                        case 10:
                            this.keyFour = PacketUtil.payloadOf(data);
                            break;
                        case 11:
                            this.keyFive = PacketUtil.payloadOf(data);
                            break;
                        case 16:
                            if (PacketUtil.isPacket(data) && data.length >= 5) {
                                // Read big-endian at offset 3, unlike the little-endian values of
                                // type 2.
                                this.timeoutMs = ByteArrays.readShortBe(3, data);
                            }
                            break;
                        case 20:
                            this.options = new SettingsFlags(PacketUtil.payloadOf(data));
                            // Appends the optional commands this reader reports, so they are asked
                            // after command 16.
                            addExpectedCommands(this.options);
                            break;
                        case 25:
                            this.ledMode = PacketUtil.subtypeOf(data);
                            break;
                        case 26:
                            this.buzzerMode = PacketUtil.subtypeOf(data);
                            break;
                        case 27:
                            this.tableData[0] = PacketUtil.payloadOf(data);
                            break;
                        case 28:
                            this.tableData[1] = PacketUtil.payloadOf(data);
                            break;
                        case 29:
                            this.extraConfig = new Counter(PacketUtil.subtypeOf(data));
                            break;
                        case 30:
                            this.secondaryFlag = PacketUtil.subtypeOf(data);
                            break;
                        case 32:
                            this.wiegandMode = PacketUtil.subtypeOf(data);
                            break;
                        case 34:
                            this.keyMode = PacketUtil.subtypeOf(data);
                            break;
                        case 35:
                            this.alarmMode = PacketUtil.subtypeOf(data);
                            break;
                        case 36:
                            this.outputMode = PacketUtil.subtypeOf(data);
                            break;
                        case 37:
                            this.sensorMode = PacketUtil.subtypeOf(data);
                            break;
                        case 38:
                            this.tamperMode = PacketUtil.subtypeOf(data);
                            break;
                        default:
                            break;
                    }
                }
                // Every accepted packet advances step, including types with no case above.
                this.step++;
                if (this.step == this.expectedCommands.size()) {
                    // All collected fields go into the new config, together with the constant 5.
                    ReaderConfig config = new ReaderConfig(this.protocol, this.readerType, this.baudRate, this.limits, this.keyOne, this.keyTwo, this.keyThree, this.keyFour, this.keyFive, (byte) 5, this.options, this.ledMode, this.buzzerMode, this.keyMode, this.tableData, this.extraConfig, this.secondaryFlag, this.wiegandMode, this.outputMode, this.alarmMode, this.sensorMode, this.tamperMode);
                    config.retries = this.timeoutMs;
                    // The base handler runs before the callback, and this path returns at once, so
                    // it runs only once for the last reply.
                    super.onReceive(data);
                    this.listener.onConfigured(config);
                    return null;
                }
            } else {
                return new Transport.Fault(6);
            }
        } catch (Exception ex) {
            // Any exception, such as an index past a short reply, becomes fault 3 carrying the
            // exception's message.
            return new Transport.Fault(ex.getMessage(), 3);
        }
        // Reached after a passed name stage or an intermediate reply.
        super.onReceive(data);
        return null;
    }

    @Override
    public final void reset() {
        this.cancelled = false;
        // Re-arms the name stage whenever a name was given and restarts the queries from command
        // 20.
        this.useFixedPayload = this.fixedPayload != null;
        this.step = 0;
    }

    /**
     * Appends in a fixed order: 25 to 28 for silentMode, then 29, 30, 36, 35, 38, 32, 34 and 37,
     * each gated by its own flag.
     */
    public final void addExpectedCommands(SettingsFlags options) {
        if (options.silentMode) {
            this.expectedCommands.addAll(Arrays.asList(PacketUtil.encodeByte((byte) 25)
                    , PacketUtil.encodeByte((byte) 26)
                    , PacketUtil.encodeByte((byte) 27)
                    , PacketUtil.encodeByte((byte) 28)
            ));
        }
        if (options.hexOutput) {
            this.expectedCommands.add(PacketUtil.encodeByte((byte) 29));
        }
        if (options.asciiOutput) {
            this.expectedCommands.add(PacketUtil.encodeByte((byte) 30));
        }
        if (options.resetOnFail) {
            this.expectedCommands.add(PacketUtil.encodeByte((byte) 36));
        }
        if (options.strictAuth) {
            this.expectedCommands.add(PacketUtil.encodeByte((byte) 35));
        }
        if (options.extendedLength) {
            this.expectedCommands.add(PacketUtil.encodeByte((byte) 38));
        }
        if (options.echoInput) {
            this.expectedCommands.add(PacketUtil.encodeByte((byte) 32));
        }
        if (options.multiTag) {
            this.expectedCommands.add(PacketUtil.encodeByte((byte) 34));
        }
        if (options.pollingMode) {
            this.expectedCommands.add(PacketUtil.encodeByte((byte) 37));
        }
    }

    @Override
    public final int getProgress() {
        // With 12 base commands plus 4 for silentMode, 8 accepted replies give 8/16*100 = 50; the
        // name stage stays at 0 because step is not advanced there.
        return (int) ((((float) this.step) / ((float) this.expectedCommands.size())) * 100);
    }
}
