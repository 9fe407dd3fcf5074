/*
 * STAND-IN (test scope) for a host: the NFC reader of a reader/controller device, which drives the
 * phone's host-card-emulation service org.altalio.NfcService. Under Robolectric it binds to the
 * service as Android's NFC stack does (a Messenger carrying MSG_COMMAND_APDU / MSG_RESPONSE_APDU /
 * MSG_DEACTIVATED) and sends the APDUs a reader sends: SELECT of the AID, then authorize (80 82),
 * read (80 B0) and write (80 D6). It decodes the secure frames tunnelled in the answers (AES with
 * PacketUtil.key, Dallas CRC-8), keeps the device's state in memory (its MAC, the file it is
 * writing, its flash) and computes every reply from that state. Two faults can be asked for: one
 * chunk that arrives damaged (not written, so the phone has to send it again) and leaving the field
 * right after a chunk was written, before its reply.
 */
package org.altalio;

import android.content.Intent;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import bytes.Crc8;
import bytes.Crypt;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.utils.CryptTransformingException;
import org.valleria.PacketUtil;

public final class NfcReaderStandIn {
    public static final byte[] AID = {(byte) 0xFB, (byte) 0xBA, 0x3E, (byte) 0x9E, (byte) 0xF6, (byte) 0xE0, 0x4B, 0x65,
            (byte) 0xB6, (byte) 0xA8, 0x1C, 0x25, (byte) 0x9E, 0x30, 0x69, 0x18};

    public static final byte INS_AUTHORIZE = (byte) 0x82;
    public static final byte INS_READ = (byte) 0xB0;
    public static final byte INS_WRITE = (byte) 0xD6;

    /** The device's MAC address, its property 1. */
    public final byte[] mac;

    /** The largest file the device takes. */
    public final int capacity;

    /** Length of the open file; -1 while no file is open. */
    public int fileLength = -1;

    public byte[] flash = new byte[0];

    public int storedLength;

    /** Chunks that reached the device, resent ones included. */
    public int chunksReceived;

    /** Offsets the phone asked to continue the file at. */
    public final List<Integer> continueOffsets = new ArrayList<>();

    /** Number (1-based) of the chunk that arrives damaged; 0 for none. */
    public int damageChunk;

    /** Number (1-based) of the chunk after which the reader leaves the field before replying; 0 for none. */
    public int leaveAfterChunk;

    /** Why the last contact ended early, or null. */
    public String failure;

    private boolean expectingChunk;

    private final Random random = new Random(7);

    private ServiceController<NfcService> service;

    private Messenger toService;

    private byte[] answer;

    private boolean answered;

    private final Messenger replies = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == HostApduService.MSG_RESPONSE_APDU) {
                answer = message.getData().getByteArray(HostApduService.KEY_DATA);
                answered = true;
            }
        }
    });

    public NfcReaderStandIn(byte[] mac, int capacity) {
        this.mac = mac;
        this.capacity = capacity;
    }

    /** The bytes the device has written so far. */
    public byte[] stored() {
        return Arrays.copyOf(flash, storedLength);
    }

    /** The phone comes into the field: the system binds the service. */
    public void enterField() {
        Intent intent = new Intent(HostApduService.SERVICE_INTERFACE);
        service = Robolectric.buildService(NfcService.class, intent).create();
        toService = new Messenger(service.get().onBind(intent));
        expectingChunk = false;
        failure = null;
    }

    /** The phone leaves the field: the service is deactivated and let go. */
    public void leaveField(int reason) {
        Message message = Message.obtain(null, HostApduService.MSG_DEACTIVATED, reason, 0);
        send(message);
        service.unbind().destroy();
        service = null;
    }

    /** Sends one command APDU; the answer of the service, or null when it gave none. */
    public byte[] transceive(byte[] apdu) {
        Message message = Message.obtain(null, HostApduService.MSG_COMMAND_APDU);
        Bundle data = new Bundle();
        data.putByteArray(HostApduService.KEY_DATA, apdu);
        message.setData(data);
        message.replyTo = replies;
        answered = false;
        answer = null;
        send(message);
        // Android's NFC stack waits for a service that answers later through sendResponseApdu.
        // This stub runs the main looper only once after sending, so an answer not given by then
        // comes back as null, and body reports that as no answer.
        return answered ? answer : null;
    }

    private void send(Message message) {
        try {
            toService.send(message);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
        ShadowLooper.idleMainLooper();
    }

    public static byte[] select() {
        byte[] apdu = new byte[6 + AID.length];
        apdu[1] = (byte) 0xA4;
        apdu[2] = 0x04;
        apdu[4] = (byte) AID.length;
        System.arraycopy(AID, 0, apdu, 5, AID.length);
        return apdu;
    }

    /** A proprietary-class APDU: 80 INS 00 00, then Lc and the data when there is data, then Le. */
    public static byte[] command(byte ins, byte[] data) {
        if (data == null || data.length == 0) {
            return new byte[]{(byte) 0x80, ins, 0, 0, 0};
        }
        byte[] apdu = new byte[6 + data.length];
        apdu[0] = (byte) 0x80;
        apdu[1] = ins;
        apdu[4] = (byte) data.length;
        System.arraycopy(data, 0, apdu, 5, data.length);
        return apdu;
    }

    /** The data of an answer that ends with 90 00; null (and failure set) otherwise. */
    public byte[] body(byte[] answer) {
        if (answer == null) {
            failure = "no answer";
            return null;
        }
        int n = answer.length;
        if (n < 2 || answer[n - 2] != (byte) 0x90 || answer[n - 1] != 0) {
            failure = "answer without status word";
            return null;
        }
        return Arrays.copyOf(answer, n - 2);
    }

    /**
     * One contact: select, authorize (the device reports what the phone asks), then read and write
     * until the phone has nothing more to send. True when the contact ended that way.
     */
    public boolean touch() {
        enterField();
        boolean done = false;
        try {
            done = body(transceive(select())) != null && exchange(INS_AUTHORIZE, INS_AUTHORIZE) && exchange(INS_READ, INS_WRITE);
        } finally {
            leaveField(done ? HostApduService.DEACTIVATION_DESELECTED : HostApduService.DEACTIVATION_LINK_LOSS);
        }
        return done;
    }

    /** Fetches the phone's requests with first, and answers each with next carrying the reply. */
    private boolean exchange(byte first, byte next) {
        byte[] request = body(transceive(command(first, null)));
        while (request != null && request.length > 0) {
            byte[] reply = serve(request);
            if (reply == null) {
                return false;
            }
            request = body(transceive(command(next, reply)));
        }
        return request != null;
    }

    /** The device's reply to one request of the phone, or null when the reader leaves the field. */
    private byte[] serve(byte[] request) {
        if (expectingChunk) {
            return onChunk(request);
        }
        byte[] payload = decodeFrame(request);
        if (payload == null || payload.length == 0) {
            failure = "request is no secure frame";
            return null;
        }
        switch (payload[0]) {
            case 5: {
                // property read: {6, type, status, value...}
                if (payload.length >= 2 && payload[1] == 1) {
                    byte[] reply = new byte[3 + mac.length];
                    reply[0] = 6;
                    reply[1] = 1;
                    reply[2] = 1;
                    System.arraycopy(mac, 0, reply, 3, mac.length);
                    return encodeFrame(reply);
                }
                return encodeFrame(new byte[]{6, payload.length >= 2 ? payload[1] : 0, 0});
            }
            case 10: {
                // write file {10, LE32 length}: {11, 1} when it fits
                int length = readIntLe(payload, 1);
                boolean accepted = payload.length >= 5 && length >= 0 && length <= capacity;
                if (accepted) {
                    fileLength = length;
                    flash = new byte[length];
                    storedLength = 0;
                    expectingChunk = length > 0;
                }
                return encodeFrame(new byte[]{11, (byte) (accepted ? 1 : 0)});
            }
            case 24: {
                // continue the file {24, LE32 offset}: {25, 1} when the offset is within what is written
                int offset = readIntLe(payload, 1);
                continueOffsets.add(offset);
                boolean accepted = payload.length >= 5 && fileLength >= 0 && offset >= 0 && offset <= storedLength;
                if (accepted) {
                    storedLength = offset;
                    expectingChunk = storedLength < fileLength;
                }
                return encodeFrame(new byte[]{25, (byte) (accepted ? 1 : 0)});
            }
            default:
                return encodeFrame(new byte[]{(byte) (payload[0] + 1), 0});
        }
    }

    /** A raw chunk: written at the end of the file; the reply is {LE32 bytes written, LE16 CRC-16 of the chunk received}. */
    private byte[] onChunk(byte[] chunk) {
        chunksReceived++;
        byte[] received = chunk.clone();
        boolean damaged = chunksReceived == damageChunk;
        if (damaged && received.length > 0) {
            received[0] ^= 0x5A;
        }
        if (!damaged && storedLength + received.length <= fileLength) {
            System.arraycopy(received, 0, flash, storedLength, received.length);
            storedLength += received.length;
            expectingChunk = storedLength < fileLength;
        }
        if (chunksReceived == leaveAfterChunk) {
            failure = "left the field";
            return null;
        }
        short crc = received.length > 0 ? Crc8.Standard.compute(received, received.length - 1) : 0;
        return new byte[]{(byte) storedLength, (byte) (storedLength >> 8), (byte) (storedLength >> 16), (byte) (storedLength >> 24),
                (byte) crc, (byte) (crc >> 8)};
    }

    /** The payload of a secure frame (0xBE, 16 AES bytes, CRC-8), or null when it is none. */
    public byte[] decodeFrame(byte[] frame) {
        if (frame.length != 18 || frame[0] != (byte) 0xBE || Crc8.Dallas.compute(frame, 0, 16) != frame[17]) {
            return null;
        }
        byte[] block;
        try {
            block = Crypt.decrypt(PacketUtil.key, Arrays.copyOfRange(frame, 1, 17));
        } catch (CryptTransformingException e) {
            return null;
        }
        int length = block[1] & 0xFF;
        if (length < 1 || length > 13 || Crc8.Dallas.compute(block, 2, length + 1) != block[length + 2]) {
            return null;
        }
        return Arrays.copyOfRange(block, 2, 2 + length);
    }

    /** A secure frame for the payload: random block, length at 1, payload at 2, its CRC-8 after it; encrypted, marked and checked. */
    public byte[] encodeFrame(byte[] payload) {
        byte[] block = new byte[16];
        random.nextBytes(block);
        block[1] = (byte) payload.length;
        System.arraycopy(payload, 0, block, 2, payload.length);
        block[payload.length + 2] = Crc8.Dallas.compute(payload, 0, payload.length - 1);
        byte[] frame = new byte[18];
        frame[0] = (byte) 0xBE;
        System.arraycopy(Crypt.encrypt(PacketUtil.key, block), 0, frame, 1, 16);
        frame[17] = Crc8.Dallas.compute(frame, 0, 16);
        return frame;
    }

    private static int readIntLe(byte[] bytes, int at) {
        if (bytes.length < at + 4) {
            return -1;
        }
        return (bytes[at] & 0xFF) | (bytes[at + 1] & 0xFF) << 8 | (bytes[at + 2] & 0xFF) << 16 | (bytes[at + 3] & 0xFF) << 24;
    }
}
