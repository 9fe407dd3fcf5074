/*
 * Sends a read-ID request and turns the single reply into a message for the session's handler. The
 * request is byte 12, followed by up to nine bytes decoded from the hex cardId when one is given.
 * A valid reply has at least 10 bytes and starts with 13. If bytes 1 to 8 are all zero, null is
 * posted. Otherwise text from bytes 1 to 8 plus byte 9 is posted as message 8. result goes from 0
 * to 100 once the message is posted.
 */
package app.cardreader;

import android.os.Handler;

import app.mailrequest.DeviceSession;
import app.util.bytes.ByteStrings2;
import org.valleria.BluetoothFrame;
import org.valleria.Transport;

public final class ReadIdCommand extends BluetoothFrame {
    public final ReadIdCommand.ReadIdListener listener;
    public final String cardId;
    public int result;

    public ReadIdCommand(ReadIdCommand.ReadIdListener listener, String cardId) {
        super(listener);
        this.listener = listener;
        this.cardId = cardId;
    }

    @Override
    public final void reset() {
        this.cancelled = false;
        this.result = 0;
    }

    @Override
    public final Transport.Fault onReceive(byte[] packet) {
        String val = null;
        try {
            // A short reply, or one not starting with 13, is Fault 6. A failure while reading the
            // reply becomes Fault 3 carrying the exception message.
            if (packet.length >= 10 && packet[0] == 13) {
                boolean allZero = true;
                if (packet.length >= 10 && packet[0] == 13) {
                    int i = 1;
                    while (i <= 8) {
                        if (packet[i] != 0) {
                            allZero = false;
                            break;
                        }
                        ++i;
                    }
                }
                if (!allZero) {
                    val = ByteStrings2.toText(packet, 1, 8) + ByteStrings2.toText(packet, 9, 1);
                }
            }
            else return new Transport.Fault(6);

        } catch (Exception e2) {
            return new Transport.Fault(e2.getMessage(), 3);
        }

        try {
            if (val != null) {
                // Relies on the listener being a CredentialIssuer.ReadIdCallback. A found id is
                // posted with arg1 2, and none with arg1 -1.
                CredentialIssuer.ReadIdCallback cb = (CredentialIssuer.ReadIdCallback) this.listener;
                Handler handler = (DeviceSession.MessageHandler) cb.outer.session.owner;
                handler.obtainMessage(8, 2, -1, val).sendToTarget();
            } else {
                CredentialIssuer.ReadIdCallback cb = (CredentialIssuer.ReadIdCallback) this.listener;
                Handler handler = (DeviceSession.MessageHandler) cb.outer.session.owner;
                handler.obtainMessage(8, -1, -1, null).sendToTarget();
            }

            this.result = 100;
        } catch (Exception e2) {
            return new Transport.Fault(e2.getMessage(), 3);
        }

        super.onReceive(packet);
        return null;
    }

    @Override
    public final int getProgress() {
        return this.result;
    }

    @Override
    public final byte[] nextPayload(Transport.Request request) {
        byte[] code = {12};
        if (this.cardId != null) {
            byte[] rawcode = ByteStrings2.fromHex(this.cardId);

            // With a cardId the request is always 10 bytes: a two-byte id leaves seven trailing
            // zeros, and ids longer than nine bytes are cut.
            code = new byte[10];
            code[0] = 12;

            System.arraycopy(rawcode, 0, code, 1, Math.min(rawcode.length, 9));
        }

        return code;
    }

    /**
     * Reports progress while a read-mobile-ID command runs.
     */
    public interface ReadIdListener extends BluetoothFrame.UpgradeListener {
    }
}
