/*
 * Links one reader's connection packets and outgoing frames to the DeviceSession handler. It keeps
 * at most one running transport and one pending status task, and attachTransport clears both
 * before sending a new frame. transitionTo sets the demand state. On READY with no pending task,
 * it also queues a status task, sooner when stage is 2, 3 or 4. onReceive reads acknowledgement
 * packets and turns their second byte into stage changes, card-id statuses or messages.
 */
package app.cardreader;

import app.mailrequest.AccessEntry;
import app.mailrequest.DeviceContext;
import app.mailrequest.DeviceSession;
import app.reader.CardConfig;
import app.reader.InfoFrameTransport;
import app.reader.StatusFrameTransport;
import app.util.bytes.ByteStrings2;
import org.valleria.BluetoothFrame;
import org.valleria.Connection;
import org.valleria.PacketUtil;
import org.valleria.Transport;

public final class ReaderSession extends Connection.NullListener {
    public final DeviceContext owner;
    public final CardConfig config;
    public BluetoothFrame transport;
    public StatusFrameTransport pendingTask;
    /**
     * Written by IssueStateHandler and by onReceive, and read by transitionTo to decide which
     * extra frames to send.
     */
    public int stage;

    public ReaderSession(DeviceSession.MessageHandler handler, CardConfig config) {
        this.owner = handler;
        handler.connection.addListener(this);
        this.config = config;
    }

    public final void attachTransport(BluetoothFrame task) {
        // Only one transport runs at a time: an unfinished previous transport is cancelled and the
        // pending status task is cancelled before the new frame is sent.
        if (this.transport != null) {
            if (!this.transport.isFinished()) this.transport.cancel();
            this.transport = null;
        }

        if (this.pendingTask != null) {
            this.pendingTask.cancelled = true;
            this.pendingTask = null;
        }

        this.transport = task;
        ((DeviceSession.MessageHandler) this.owner).sendFrame(task);
    }

    public final void transitionTo(DeviceContext.DemandState state, int code) {
        // When stage is 3 or 4, an InfoFrameTransport is sent at once. When stage is 2, 3 or 4,
        // the new status task is also posted as message 3 after 100 ms. In every case it is posted
        // after 5000 ms with args 5000 and Integer.MAX_VALUE.
        if (state == DeviceContext.DemandState.READY && this.pendingTask == null) {
            if (this.stage == 3 || this.stage == 4) {
                InfoFrameTransport info = new InfoFrameTransport(this.config);
                ((DeviceSession.MessageHandler) this.owner).sendFrame(info);
            }

            // The task's listener sets READY on the handler directly, not through transitionTo, so
            // its own completion does not queue another task.
            this.pendingTask = new StatusFrameTransport(new BluetoothFrame.UpgradeListener() {
                    @Override public final void onProgress(BluetoothFrame task, int progress) {
                            ((DeviceSession.MessageHandler) ReaderSession.this.owner).setState(DeviceContext.DemandState.READY, 0);
                    }
                }, 1);

            if (this.stage == 2 || this.stage == 3 || this.stage == 4) {
                DeviceSession.MessageHandler handler = (DeviceSession.MessageHandler) this.owner;
                handler.sendMessageDelayed(handler.obtainMessage(3, this.pendingTask), 100);
            }

            DeviceSession.MessageHandler handler = (DeviceSession.MessageHandler) this.owner;
            handler.sendMessageDelayed(handler.obtainMessage(3, 5000, Integer.MAX_VALUE, this.pendingTask), 5000);
        }

        ((DeviceSession.MessageHandler) this.owner).setState(state, code);
    }

    @Override
    public final Transport.Fault onReceive(byte[] packet) {
        if (PacketUtil.isAck(packet)) {
            byte code = -1;
            if (PacketUtil.isAck(packet)) {
                code = packet[1];
            }

            // Codes not listed, and non-ack packets, change nothing.
            switch (code) {
                case 0:
                    // Resetting stage to 1 stops later READY transitions from sending info frames
                    // or early status posts.
                    this.stage = 1;
                    ((DeviceSession.MessageHandler) this.owner).setState(DeviceContext.DemandState.READY, 0);
                    break;
                case 2:
                    String cardId = "";
                    // The card id is text from bytes 2 to 6, and it is sent only when at least 7
                    // bytes arrived. Otherwise an empty id is sent.
                    if (packet.length >= 7) {
                        cardId = ByteStrings2.toText(packet, 2, 5);
                    }

                    ((DeviceSession.MessageHandler) this.owner).sendStatus(AccessEntry.AccessEntryKey.CARD_ID, cardId);
                    break;
                case 3:
                    this.stage = 3;
                case 4:
                    this.stage = 4;

                    // Everything after the first two bytes is posted as message 8 with arg1 1. A
                    // two-byte packet posts an empty string.
                    String cardData = "";
                    if (packet.length > 2) {
                        cardData = ByteStrings2.toText(packet, 2, packet.length - 2);
                    }

                    ((DeviceSession.MessageHandler) this.owner).obtainMessage(8, 1, -1, cardData).sendToTarget();
                    break;
                case 5:
                    String unifiedCard = "";
                    // This code skips four header bytes before the card id.
                    if (packet.length > 4) {
                        unifiedCard = ByteStrings2.toText(packet, 4, packet.length - 4);
                    }

                    ((DeviceSession.MessageHandler) this.owner).sendStatus(AccessEntry.AccessEntryKey.CARD_ID, unifiedCard);
                    break;
            }
        }

        // Always returns null, so this listener never reports a packet as a fault.
        return null;
    }
}
