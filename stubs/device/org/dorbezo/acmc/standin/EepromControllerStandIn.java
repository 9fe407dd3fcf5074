package org.dorbezo.acmc.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.valleria.TransportFactory;

/**
 * STAND-IN (test scope): one EEPROM-based access controller (products 550/560/570/580/510) on
 * Robolectric's Bluetooth shadows. It advertises its name with the product prefix, serves the GATT
 * service of org.valleria.TransportFactory, and speaks the unencrypted 'S' frames
 * ('S',0x00,0x7E,0x7E,0x7F,len,hsum,payload,psum; each sum the two's complement of the byte sum),
 * decoded and encoded here on their own. Its EEPROM (header, settings data, access flags, 128-byte
 * access slots), its clock, its event log and a received firmware image are kept in memory, and
 * every answer is computed from them:
 * login {84,1[,code]} -> {84,2,status} against the engineer code in access slot 0; clock {0x22,..};
 * file select {47,file}; read {14,addrLE24,len} -> 0x7E+bytes; write {15,addrLE24,len,data};
 * command {46,6,cmd}; log {16,LE32 n}; firmware {48,LE32 size} and {49,LE32 offset,data};
 * refusals are 0x82,code (28 login needed, 1 unknown request, 2 bad address or length, 44 a
 * licence file: it refuses every one, as it knows no valid key, and keeps its state); a code
 * typed or a card held to it goes out on its own as {0xB2,..} (present).
 * A second connection while the first is up reaches its Bluetooth module, whose firmware version
 * is header bytes 12-13: in the readers' secure frames (SecureReaderStandIn) it answers
 * {10, LE32 n} with {11,1} (after the controller's login, when it asks for one; else {11,0}), then
 * takes n raw bytes, each write acknowledged raw with LE32 end offset and LE16 CRC-16; the module
 * file (0x9B, then its version: major, minor) becomes the module's firmware.
 */
public final class EepromControllerStandIn {
    /** Fault codes of the 0x82 reply. */
    public static final int FAULT_UNKNOWN = 1, FAULT_RANGE = 2, FAULT_LOGIN = 28, FAULT_REFUSED = 44;

    public static final int HEADER = 48, DATA_OFFSET = 48, DATA_SIZE = 208, SLOTS = 16;
    public static final int FLAGS_OFFSET = DATA_OFFSET + DATA_SIZE, TABLE_START = FLAGS_OFFSET + SLOTS;
    public static final int SIZE = TABLE_START + SLOTS * 128;

    /** The notifications are cut to the default ATT payload, as a device that keeps MTU 23. */
    public static final int NOTIFY_CHUNK = 20;

    public final String name;
    public final String address;
    /** A device that asks for a login before it answers anything else. */
    public boolean loginRequired;
    public boolean loggedIn;

    /** The EEPROM image of the one file. */
    public final byte[] memory = new byte[SIZE];
    public int selectedFile;
    /** {year-1996, month, day, hour, minute, second, weekday} as last set, null before. */
    public byte[] clock;
    public final List<byte[]> requests = new ArrayList<>();
    public final List<Event> log = new ArrayList<>();
    /** The last whole image received. */
    public byte[] firmware;
    private byte[] upload;
    /** The last file the Bluetooth module took. */
    public byte[] module;
    public int firmwareReceived;

    public BluetoothDevice device;
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private final Handler main = new Handler(Looper.getMainLooper());

    /** One record of the event log. */
    public static final class Event {
        public final int code;
        public final int year, month, day, hour, minute, second;
        /** hex digits of the credential, or null */
        public final String id;

        public Event(int code, int year, int month, int day, int hour, int minute, int second, String id) {
            this.code = code;
            this.year = year;
            this.month = month;
            this.day = day;
            this.hour = hour;
            this.minute = minute;
            this.second = second;
            this.id = id;
        }
    }

    /**
     * A controller with factory settings, its engineer code in slot 0, its chief code in slot 1 and
     * one user code in slot 2.
     */
    public EepromControllerStandIn(String name, String address, String engineerCode, String chiefCode) {
        this.name = name;
        this.address = address;
        Arrays.fill(memory, (byte) 0xFF);
        // header: bytes 0-5 the address-like id, byte 3 the type tag 2 (one file), 10-11 firmware,
        // 12-13 the Bluetooth module's firmware
        byte[] header = {0x05, 0x50, 0x01, 0x02, 0x11, 0x22, 0, 0, 0, 0, 0x01, 0x07, 0x01, 0x03, 0, 0};
        System.arraycopy(header, 0, memory, 0, 16);
        Arrays.fill(memory, 16, HEADER, (byte) 0);
        putLe(memory, 16 + 12, DATA_OFFSET, 4);
        putLe(memory, 16 + 16, SLOTS, 2);
        putLe(memory, 16 + 20, FLAGS_OFFSET, 4);
        putLe(memory, 16 + 24, SLOTS, 2);
        putLe(memory, 16 + 28, TABLE_START, 4);
        // settings: open mode, guessing, relay 1 and 2 times, auto lock, RTE mode, EIN mode, alarm,
        // relay hold, trigger mode, work hours 08:00-18:00, work hours off, RTE usage, enabled
        byte[] settings = {0, 1, 5, 5, 0, 1, 0, 30, 0, 0, 8, 0, 18, 0, 0, (byte) 0xFF, 1, (byte) 0xFF, 1};
        System.arraycopy(settings, 0, memory, DATA_OFFSET, settings.length);
        memory[DATA_OFFSET + 26] = 0;
        // proximity types ASK, mobile ID at a door (50 cm), no features, near
        System.arraycopy(new byte[]{1, 1, 0, 65}, 0, memory, DATA_OFFSET + 27, 4);
        // the device name (settings bytes 80-143, 0xFF after it), at first the advertised one
        byte[] label = name.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(label, 0, memory, DATA_OFFSET + 80, label.length);
        setCode(0, engineerCode, 1, null);
        setCode(1, chiefCode, 1, null);
        setCode(2, "111111", 1, "Alice");
    }

    /** Puts a user code with access level `flags` (1 day and night) and an optional name in a slot. */
    public void setCode(int slot, String code, int flags, String holder) {
        int at = TABLE_START + slot * 128;
        Arrays.fill(memory, at, at + 128, (byte) 0xFF);
        byte[] digits = packHex(code);
        System.arraycopy(digits, 0, memory, at + 8 - digits.length, digits.length);
        memory[at + 8] = 1;
        memory[at + 9] = 5;
        memory[at + 10] = 0;
        if (holder != null) {
            byte[] text = holder.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(text, 0, memory, at + 12, text.length);
        }
        memory[FLAGS_OFFSET + slot] = (byte) flags;
    }

    /** The hex digits of the code in a slot, 'f' padding dropped. */
    public String code(int slot) {
        StringBuilder digits = new StringBuilder();
        int at = TABLE_START + slot * 128;
        for (int i = 0; i < 8; i++) {
            digits.append(String.format("%02x", memory[at + i] & 0xFF));
        }
        String text = digits.toString();
        int start = 0;
        while (start < text.length() && text.charAt(start) == 'f') {
            start++;
        }
        return text.substring(start);
    }

    /** A byte of the settings data. */
    public int setting(int offset) {
        return memory[DATA_OFFSET + offset] & 0xFF;
    }

    // ---- Bluetooth -------------------------------------------------------------------------------

    /**
     * Makes the adapter on and puts the advertisement (flags, complete local name, the service
     * UUID) where the next scan finds it.
     */
    public BluetoothDevice advertise(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.write(2);
        ad.write(0x01);
        ad.write(0x06);
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        ad.write(text.length + 1);
        ad.write(0x09);
        ad.write(text, 0, text.length);
        ad.write(17);
        ad.write(0x07);
        UUID uuid = TransportFactory.SERVICE_UUID;
        for (int i = 0; i < 8; i++) {
            ad.write((int) (uuid.getLeastSignificantBits() >>> (8 * i)));
        }
        for (int i = 0; i < 8; i++) {
            ad.write((int) (uuid.getMostSignificantBits() >>> (8 * i)));
        }
        ScanRecord record = ScanRecord.parseFromBytes(ad.toByteArray());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, record, -50, 0L));
        return device;
    }

    private void onNewGatt(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(TransportFactory.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic input = new BluetoothGattCharacteristic(TransportFactory.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic output = new BluetoothGattCharacteristic(TransportFactory.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        output.addDescriptor(new BluetoothGattDescriptor(TransportFactory.CCC_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(input);
        service.addCharacteristic(output);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(output);
        if (link != null && shadowOf(link.gatt).isConnected()) {
            shadow.setGattCallback(new ModuleLink(shadow.getGattCallback(), output, gatt));
        } else {
            shadow.setGattCallback(link = new Link(shadow.getGattCallback(), output, gatt));
            incoming.reset();
            loggedIn = false;
        }
        main.post(() -> shadow.notifyConnection(address));
    }

    private Link link;

    /**
     * A code typed at the keypad (kind 1) or a card held to the reader (kind 0): the controller
     * tells the app on its own, {0xB2, kind, 0, 5 id bytes 'f'-padded}.
     */
    public void present(int kind, String id) {
        byte[] payload = {(byte) 0xB2, (byte) kind, 0, -1, -1, -1, -1, -1};
        byte[] digits = packHex(id);
        System.arraycopy(digits, 0, payload, payload.length - digits.length, digits.length);
        link.app.onCharacteristicChanged(link.gatt, link.output, encode(payload));
    }

    /** Passes the GATT events on to the app and reads what it writes to the input characteristic. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic output;
        final BluetoothGatt gatt;

        Link(BluetoothGattCallback app, BluetoothGattCharacteristic output, BluetoothGatt gatt) {
            this.app = app;
            this.output = output;
            this.gatt = gatt;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            app.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] written = characteristic.getValue();
            app.onCharacteristicWrite(gatt, characteristic, status);
            if (TransportFactory.WRITE_UUID.equals(characteristic.getUuid()) && written != null) {
                for (byte[] reply : receive(written)) {
                    byte[] frame = encode(reply);
                    for (int from = 0; from < frame.length; from += NOTIFY_CHUNK) {
                        app.onCharacteristicChanged(gatt, output, Arrays.copyOfRange(frame, from, Math.min(frame.length, from + NOTIFY_CHUNK)));
                    }
                }
            }
        }
    }

    /** The connection to the Bluetooth module: a file announced in a secure frame, then its bytes. */
    private final class ModuleLink extends Link {
        final ByteArrayOutputStream file = new ByteArrayOutputStream();
        int length = -1;

        ModuleLink(BluetoothGattCallback app, BluetoothGattCharacteristic output, BluetoothGatt gatt) {
            super(app, output, gatt);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] written = characteristic.getValue();
            app.onCharacteristicWrite(gatt, characteristic, status);
            if (length >= 0) {
                int take = Math.min(written.length, length - file.size());
                file.write(written, 0, take);
                int end = file.size(), crc = SecureReaderStandIn.crc16(written, take);
                app.onCharacteristicChanged(gatt, output, new byte[]{(byte) end, (byte) (end >> 8), (byte) (end >> 16), (byte) (end >> 24), (byte) crc, (byte) (crc >> 8)});
                if (end == length) {
                    length = -1;
                    module = file.toByteArray();
                    System.arraycopy(module, 1, memory, 12, 2);
                }
            } else if (written.length == 18 && written[0] == (byte) 0xBE && UpmReaderStandIn.crc8(written, 0, 16) == written[17]) {
                byte[] request = SecureReaderStandIn.open(Arrays.copyOfRange(written, 1, 17));
                if (request != null && request.length == 5 && request[0] == 10) {
                    boolean accepted = (loggedIn || !loginRequired) && le(request, 1, 4) > 0;
                    length = accepted ? le(request, 1, 4) : -1;
                    file.reset();
                    app.onCharacteristicChanged(gatt, output, SecureReaderStandIn.seal(new byte[]{11, (byte) (accepted ? 1 : 0)}, new java.util.Random()));
                }
            }
        }
    }

    // ---- 'S' frames ------------------------------------------------------------------------------

    /** Two's complement of the byte sum. */
    public static int sum(byte[] data, int from, int length) {
        int total = 0;
        for (int i = from; i < from + length; i++) {
            total += data[i] & 0xFF;
        }
        return (-total) & 0xFF;
    }

    public static byte[] encode(byte[] payload) {
        byte[] frame = new byte[payload.length + 8];
        frame[0] = 'S';
        frame[1] = 0x00;
        frame[2] = 0x7E;
        frame[3] = 0x7E;
        frame[4] = 0x7F;
        frame[5] = (byte) payload.length;
        frame[6] = (byte) sum(frame, 0, 6);
        System.arraycopy(payload, 0, frame, 7, payload.length);
        frame[7 + payload.length] = (byte) sum(payload, 0, payload.length);
        return frame;
    }

    /**
     * Takes written bytes, returns the replies to the requests they complete. Bytes before a
     * frame's start and frames with a wrong sum are dropped.
     */
    public List<byte[]> receive(byte[] bytes) {
        incoming.write(bytes, 0, bytes.length);
        List<byte[]> replies = new ArrayList<>();
        byte[] buffer = incoming.toByteArray();
        int at = 0;
        while (true) {
            while (at < buffer.length && buffer[at] != 'S') {
                at++;
            }
            if (buffer.length - at < 7) {
                break;
            }
            if (sum(buffer, at, 7) != 0 || (buffer[at + 5] & 0xFF) == 0) {
                at++;
                continue;
            }
            int length = buffer[at + 5] & 0xFF;
            if (buffer.length - at < 8 + length) {
                break;
            }
            if (sum(buffer, at + 7, length + 1) != 0) {
                at++;
                continue;
            }
            byte[] payload = Arrays.copyOfRange(buffer, at + 7, at + 7 + length);
            requests.add(payload);
            replies.add(answer(payload));
            at += 8 + length;
        }
        incoming.reset();
        incoming.write(buffer, at, buffer.length - at);
        return replies;
    }

    // ---- requests --------------------------------------------------------------------------------

    private static byte[] fault(int code) {
        return new byte[]{(byte) 0x82, (byte) code};
    }

    private static byte[] ok(byte[] data, int from, int length) {
        byte[] reply = new byte[length + 1];
        reply[0] = 0x7E;
        System.arraycopy(data, from, reply, 1, length);
        return reply;
    }

    /** The reply to one request payload. */
    public byte[] answer(byte[] p) {
        int command = p[0] & 0xFF;
        if (command == 84) {
            return login(p);
        }
        if (loginRequired && !loggedIn) {
            return fault(FAULT_LOGIN);
        }
        switch (command) {
            case 0x22: {
                if (p.length != 8) {
                    return fault(FAULT_RANGE);
                }
                clock = Arrays.copyOfRange(p, 1, 8);
                return new byte[]{0x7E};
            }
            case 47: {
                if (p.length != 2 || p[1] != 0) {
                    return fault(FAULT_RANGE);
                }
                selectedFile = p[1];
                return new byte[]{0x7E};
            }
            case 14: {
                if (p.length != 5) {
                    return fault(FAULT_RANGE);
                }
                int address = le(p, 1, 3), length = p[4] & 0xFF;
                if (length == 0 || address + length > SIZE) {
                    return fault(FAULT_RANGE);
                }
                return ok(memory, address, length);
            }
            case 15: {
                if (p.length < 5) {
                    return fault(FAULT_RANGE);
                }
                int address = le(p, 1, 3), length = p[4] & 0xFF;
                if (p.length != 5 + length || address + length > SIZE) {
                    return fault(FAULT_RANGE);
                }
                System.arraycopy(p, 5, memory, address, length);
                return new byte[]{0x7E};
            }
            case 46: {
                if (p.length != 3 || p[1] != 6) {
                    return fault(FAULT_UNKNOWN);
                }
                return new byte[]{0x7E, p[2]};
            }
            case 16: {
                if (p.length != 5) {
                    return fault(FAULT_RANGE);
                }
                return logPage(le(p, 1, 4));
            }
            case 48: {
                if (p.length != 5) {
                    return fault(FAULT_RANGE);
                }
                upload = new byte[le(p, 1, 4)];
                firmwareReceived = 0;
                return new byte[]{0x7E};
            }
            case 49: {
                if (upload == null || p.length < 5) {
                    return fault(FAULT_RANGE);
                }
                int offset = le(p, 1, 4), length = p.length - 5;
                if (offset != firmwareReceived || offset + length > upload.length) {
                    return fault(FAULT_RANGE);
                }
                if (offset == 0 && length > 0 && p[5] == (byte) 0x9A) {
                    upload = null;
                    return fault(FAULT_REFUSED);
                }
                System.arraycopy(p, 5, upload, offset, length);
                firmwareReceived += length;
                if (firmwareReceived == upload.length) {
                    firmware = upload;
                }
                return new byte[]{0x7E};
            }
            default:
                return fault(FAULT_UNKNOWN);
        }
    }

    /**
     * {84,1} alone: 1 when no login is needed, 2 (ask for the code) when it is. {84,1,c1,c2,c3}:
     * 1 when the bytes are the engineer code of slot 0, else 0.
     */
    private byte[] login(byte[] p) {
        if (p.length < 2 || p[1] != 1) {
            return fault(FAULT_UNKNOWN);
        }
        int status;
        if (p.length == 2) {
            status = loginRequired ? 2 : 1;
        } else {
            byte[] given = Arrays.copyOfRange(p, 2, p.length);
            byte[] stored = Arrays.copyOfRange(memory, TABLE_START + 8 - given.length, TABLE_START + 8);
            status = Arrays.equals(given, stored) ? 1 : 0;
        }
        loggedIn = status == 1;
        return new byte[]{84, 2, (byte) status};
    }

    /**
     * The records numbered below n (n = -1: the newest), at most 8, oldest first:
     * 0x7E, count, LE32 first number, id length 4, record type 1, then per record the event code,
     * the date in 32 bits (6 year-2000, 4 month, 5 day, 5 hour, 6 minute, 6 second), the event
     * type and 3 spare bytes, and the id in 4 'f'-padded bytes.
     */
    private byte[] logPage(int before) {
        int end = before < 0 || before > log.size() ? log.size() : before;
        int start = Math.max(0, end - 8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x7E);
        out.write(end - start);
        for (int i = 0; i < 4; i++) {
            out.write(start >>> (8 * i));
        }
        out.write(4);
        out.write(1);
        for (int n = start; n < end; n++) {
            Event e = log.get(n);
            out.write(e.code);
            long packed = ((long) (e.year - 2000) << 26) | ((long) e.month << 22) | ((long) e.day << 17)
                    | ((long) e.hour << 12) | ((long) e.minute << 6) | e.second;
            for (int i = 3; i >= 0; i--) {
                out.write((int) (packed >>> (8 * i)));
            }
            out.write(1);
            out.write(0);
            out.write(0);
            out.write(0);
            byte[] id = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
            if (e.id != null) {
                byte[] digits = packHex(e.id);
                System.arraycopy(digits, 0, id, 4 - digits.length, digits.length);
            }
            out.write(id, 0, 4);
        }
        return out.toByteArray();
    }

    // ---- bytes -----------------------------------------------------------------------------------

    static int le(byte[] data, int from, int length) {
        int value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (data[from + i] & 0xFF);
        }
        return value;
    }

    static void putLe(byte[] data, int from, int value, int length) {
        for (int i = 0; i < length; i++) {
            data[from + i] = (byte) (value >>> (8 * i));
        }
    }

    /** Hex digits two a byte, an odd count led by an 'f' nibble. */
    static byte[] packHex(String digits) {
        String text = digits.length() % 2 == 1 ? "f" + digits : digits;
        byte[] out = new byte[text.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
