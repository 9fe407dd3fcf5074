/*
 * Sends a reader's settings as a fixed sequence of encoded request packets and advances through
 * them one accepted reply at a time. The constructor builds the whole queue once from the given
 * ReaderConfig. Seven requests are always present, and the config's capability flags each add
 * further ones. nextPayload hands out the request at the current position, and onReceive moves the
 * position only when a reply passes its check. getProgress reports that position as a percentage,
 * and reset rewinds to the first request.
 */
package app.session;

import java.util.ArrayList;
import java.util.Arrays;

import app.reader.ReaderConfig;
import app.reader.SettingsFlags;

import org.valleria.BluetoothFrame;
import org.valleria.PacketUtil;
import org.valleria.Transport;

public final class ConfigReadTransport extends BluetoothFrame {
    /**
     * Queue of encoded requests in send order; it is raw-typed but holds only the byte[] values
     * that nextPayload casts back.
     */
    public final ArrayList requests = new ArrayList();
    /**
     * Index of the request awaiting a reply; only onReceive advances it and only reset sets it
     * back to zero.
     */
    public int position;

    public ConfigReadTransport(BluetoothFrame.UpgradeListener upgradeListener, ReaderConfig config) {
        super(upgradeListener);
        // The seven fixed requests come first, so the queue is never empty; each takes element 1
        // of its config array.
        this.requests.addAll(Arrays.asList(
                PacketUtil.encodePair((byte) 3, config.protocolFlags[1]),
                PacketUtil.encodePair((byte) 7, config.cardTechFlags[1]),
                PacketUtil.encodeWithType((byte) 6, config.cardNumber[1]),
                PacketUtil.encodeWithType((byte) 8, config.cardKeys[1]),
                PacketUtil.encodeWithType((byte) 9, config.siteCodeData[1]),
                PacketUtil.encodeWithType((byte) 10, config.facilityData[1]),
                PacketUtil.encodeWithType((byte) 11, config.accessData[1])));
        // Each set capability flag appends one or more requests, in the order of the checks below,
        // which is also the order they are sent.
        SettingsFlags f = config.capabilities;
        if (f.silentMode) {
            this.requests.add(PacketUtil.encodePair((byte) 25, config.keypadFlags[1]));
            this.requests.add(PacketUtil.encodePair((byte) 26, config.keypadSettings[1]));
            this.requests.add(PacketUtil.encodeWithType((byte) 27, config.credentialPairs[0].keyPair[1]));
            this.requests.add(PacketUtil.encodeWithType((byte) 28, config.credentialPairs[1].keyPair[1]));
        }
        if (f.hexOutput) {
            this.requests.add(PacketUtil.encodePair((byte) 29, config.enabledFlag()));
        }
        if (f.asciiOutput) {
            this.requests.add(PacketUtil.encodePair((byte) 30, config.ledFlags[1]));
        }
        if (f.echoInput) {
            this.requests.add(PacketUtil.encodePair((byte) 32, config.readTimeout[1]));
        }
        if (f.multiTag) {
            this.requests.add(PacketUtil.encodePair((byte) 34, config.relayFlags[1]));
        }
        if (f.pollingMode) {
            this.requests.add(PacketUtil.encodePair((byte) 37, config.sensorFlags[1]));
        }
        if (f.resetOnFail) {
            this.requests.add(PacketUtil.encodePair((byte) 36, config.buzzerFlags[1]));
        }
        if (f.strictAuth) {
            this.requests.add(PacketUtil.encodePair((byte) 35, config.bypassFlags[1]));
        }
        if (f.extendedLength) {
            this.requests.add(PacketUtil.encodePair((byte) 38, config.feedbackFlags[1]));
        }
    }

    @Override
    public final byte[] nextPayload(Transport.Request frameContext) {
        // The payload for the current step is the request at position; nothing here advances it,
        // so the same request is returned until onReceive accepts a reply.
        return (byte[]) this.requests.get(this.position);
    }

    @Override
    public final Transport.Fault onReceive(byte[] data) {
        // a reply must start with 0x08 and carry two non-zero status bytes
        if (!(data.length >= 3 && data[0] == 8 && (data[1] != 0) && (data[2] != 0))) {
            // A rejected reply leaves position unchanged and reports fault code 1.
            return new Transport.Fault(1);
        }
        // Position is advanced before the base handler runs, so any progress the base class reads
        // through getProgress already counts this reply.
        this.position++;
        super.onReceive(data);
        return null;
    }

    @Override
    public final void reset() {
        this.cancelled = false;
        // Also clears the inherited cancelled flag so the frame can be run again from the first
        // request.
        this.position = 0;
    }

    @Override
    public final int getProgress() {
        // Float division, then truncation: with 7 fixed plus 2 optional requests, 3 accepted
        // replies give 3/9*100 = 33.3, reported as 33; 100 is reached only after the last reply.
        return (int) ((((float) this.position) / ((float) this.requests.size())) * 100);
    }
}
