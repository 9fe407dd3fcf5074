// Stand-in base for the readers that speak the secure frames (UPM, DSP, DSR, MPT/MPK/MP1, the
// reader profiles 626-633), the device at the other end of the BLE link: it plays the device side
// over Robolectric's Bluetooth shadows. It advertises its
// name, offers the GATT service the app writes to, decodes the secure frames (0xBE, AES-256 block,
// CRC-8 Dallas; bad frames are dropped), keeps its properties in memory and computes every answer
// from what was written: login {18..} (only for families that ask for one), property reads {5,t}
// and writes {7,t,len,data}, the status poll {14,0}, the NFC update request {14,2} -> {15,1}
// (then it waits for the update over NFC), and files: {10, LE32 n} then raw chunks, each
// acknowledged raw with LE32 end offset and LE16 CRC-16 of the chunk. A firmware file (header
// "FWHD", LE16 version at 6) becomes the reader's firmware: its version is reported from then on.
// A reader that restores itself goes back to its factory settings on {22} -> {23,1}.
// The families add their own commands in the subclasses.
package org.dorbezo.acmc.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

public abstract class SecureReaderStandIn extends BluetoothGattCallback
        implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

    // property types of the readers
    public static final int MAC = 1, HARDWARE = 2, PROTOCOL = 3, CARD_NUMBER = 6, CARD_TECH = 7,
            INDICATION = 8, SITE = 9, FACILITY = 10, ACCESS = 11, TIMEOUT = 16, CAPABILITIES = 20;

    public final String name;
    public final BluetoothDevice device;
    /** The reader's configuration: property type -> value. */
    public final Map<Integer, byte[]> properties = new LinkedHashMap<>();
    /** The whole files the reader was sent, in order. */
    public final List<byte[]> files = new ArrayList<>();

    /** The family asks for a login {18..} before it answers anything. */
    private final boolean loginRequired;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    private String password = "";
    private boolean silent;

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean notifying;
    protected boolean loggedIn;
    /** The factory settings of a reader that restores them itself; null for one that does not. */
    protected Map<Integer, byte[]> factory;
    /** {14,2} arrived: the reader waits for its update over NFC. */
    public boolean nfcUpdatePending;

    /** The file being received: its announced length, -1 while none is announced. */
    private int uploadLength = -1;
    private final ByteArrayOutputStream upload = new ByteArrayOutputStream();

    /**
     * A reader with the given BLE name, address and hardware code, firmware 1.05 and factory
     * settings; the capabilities are the family's.
     */
    protected SecureReaderStandIn(String name, String address, int hardwareCode, byte[] capabilities, boolean loginRequired) {
        this.name = name;
        this.loginRequired = loginRequired;
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = Shadow.extract(this.device);
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(this);

        byte[] mac = new byte[6];
        String[] parts = address.split(":");
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        properties.put(MAC, mac);
        setFirmware(hardwareCode, 1, 5);
        properties.put(PROTOCOL, new byte[]{1});
        properties.put(CARD_TECH, new byte[]{0x0B});
        properties.put(CARD_NUMBER, new byte[]{0, 0, 0, 0});
        properties.put(INDICATION, new byte[]{1, 1, 0, 10});
        properties.put(SITE, new byte[]{0, 0});
        properties.put(FACILITY, new byte[]{-1, -1, -1});
        properties.put(ACCESS, new byte[]{1, 0, 5});
        properties.put(TIMEOUT, new byte[]{0, 0});
        properties.put(CAPABILITIES, capabilities);
    }

    /** Hardware code and firmware version (major << 8 | minor), both little-endian. */
    public void setFirmware(int hardwareCode, int major, int minor) {
        int version = major << 8 | minor;
        properties.put(HARDWARE, new byte[]{(byte) hardwareCode, (byte) (hardwareCode >> 8), (byte) version, (byte) (version >> 8)});
    }

    /** The engineer code a login must carry; empty = none. */
    public void setPassword(String code) {
        this.password = code;
    }

    /** From now on the reader answers nothing. */
    public void goSilent() {
        this.silent = true;
    }

    /** True while the phone holds a GATT connection to this reader. */
    public boolean isLinked() {
        return gatt != null && ((ShadowBluetoothGatt) Shadow.extract(gatt)).isConnected();
    }

    /** Advertises: the phone's LE scanner sees the name now, and in every later scan. */
    public void advertise() {
        byte[] text = name.getBytes(StandardCharsets.US_ASCII);
        byte[] data = new byte[3 + 2 + text.length];
        data[0] = 2;
        data[1] = ScanRecord.DATA_TYPE_FLAGS;
        data[2] = 0x06;
        data[3] = (byte) (text.length + 1);
        data[4] = ScanRecord.DATA_TYPE_LOCAL_NAME_COMPLETE;
        System.arraycopy(text, 0, data, 5, text.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(data), -60, System.nanoTime());

        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        ShadowBluetoothLeScanner shadow = Shadow.extract(scanner);
        shadow.addScanResult(result);
        for (ScanCallback callback : shadow.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    // the GATT link ===========================================================================

    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        this.app = shadow.getGattCallback();
        this.gatt = gatt;
        this.notifying = false;
        this.loggedIn = !loginRequired;
        this.received.reset();
        this.uploadLength = -1;

        BluetoothGattService service = new BluetoothGattService(UpmReaderStandIn.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic output = new BluetoothGattCharacteristic(UpmReaderStandIn.WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic input = new BluetoothGattCharacteristic(UpmReaderStandIn.NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        input.addDescriptor(new BluetoothGattDescriptor(UpmReaderStandIn.CCC, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(output);
        service.addCharacteristic(input);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(input);
        // the reader's side of the link sees every GATT event first
        shadow.setGattCallback(this);

        // the connection comes up a moment after the phone asked for it
        main.post(gatt::connect);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (gatt == this.gatt && newState == BluetoothProfile.STATE_DISCONNECTED) {
            notifying = false;
            loggedIn = false;
            received.reset();
            uploadLength = -1;
        }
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
        if (UpmReaderStandIn.CCC.equals(descriptor.getUuid())) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }
        app.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] bytes = characteristic.getValue().clone();
        app.onCharacteristicWrite(gatt, characteristic, status);
        if (gatt == this.gatt && UpmReaderStandIn.WRITE.equals(characteristic.getUuid()) && !silent) {
            if (uploadLength >= 0) {
                chunk(bytes);
            } else {
                receive(bytes);
            }
        }
    }

    // frames ==================================================================================

    /** Collects written bytes and handles each whole secure frame; bytes that make none are dropped. */
    private void receive(byte[] bytes) {
        received.write(bytes, 0, bytes.length);
        byte[] buffer = received.toByteArray();
        int at = 0;
        while (uploadLength < 0) {
            while (at < buffer.length && buffer[at] != (byte) 0xBE) {
                at++;
            }
            if (buffer.length - at < 18) {
                break;
            }
            if (UpmReaderStandIn.crc8(buffer, at, at + 16) != buffer[at + 17]) {
                at++;
                continue;
            }
            byte[] payload = open(Arrays.copyOfRange(buffer, at + 1, at + 17));
            at += 18;
            if (payload != null) {
                answer(payload);
            }
        }
        received.reset();
        if (uploadLength < 0) {
            received.write(buffer, at, buffer.length - at);
        }
    }

    /** A raw chunk of the announced file: acknowledged with LE32 end offset and LE16 CRC-16 of the chunk. */
    private void chunk(byte[] bytes) {
        int take = Math.min(bytes.length, uploadLength - upload.size());
        upload.write(bytes, 0, take);
        int end = upload.size();
        int crc = crc16(bytes, take);
        sendRaw(new byte[]{(byte) end, (byte) (end >> 8), (byte) (end >> 16), (byte) (end >> 24), (byte) crc, (byte) (crc >> 8)});
        if (end == uploadLength) {
            uploadLength = -1;
            byte[] file = upload.toByteArray();
            files.add(file);
            if (file.length >= 32 && file[0] == 'F' && file[1] == 'W' && file[2] == 'H' && file[3] == 'D') {
                // the reader now runs it: the hardware code stays, the version is the file's
                byte[] hardware = properties.get(HARDWARE);
                properties.put(HARDWARE, new byte[]{hardware[0], hardware[1], file[6], file[7]});
            }
            onFile(file);
        }
    }

    /** The payload of a decrypted block, or null when its length or CRC-8 is wrong. */
    static byte[] open(byte[] cipherText) {
        byte[] block = UpmReaderStandIn.aes(javax.crypto.Cipher.DECRYPT_MODE, cipherText);
        int length = block[1] & 255;
        if (length < 1 || length > 13 || UpmReaderStandIn.crc8(block, 2, length + 1) != block[length + 2]) {
            return null;
        }
        return Arrays.copyOfRange(block, 2, length + 2);
    }

    /** Sends a payload as one secure frame, as a notification the phone enabled. */
    protected final void send(byte[] payload) {
        sendRaw(seal(payload, random));
    }

    /** A payload in one secure frame: a random block holding its length, itself and its CRC-8, encrypted. */
    static byte[] seal(byte[] payload, Random random) {
        byte[] block = new byte[16];
        random.nextBytes(block);
        block[1] = (byte) payload.length;
        System.arraycopy(payload, 0, block, 2, payload.length);
        block[payload.length + 2] = UpmReaderStandIn.crc8(payload, 0, payload.length - 1);
        byte[] frame = new byte[18];
        frame[0] = (byte) 0xBE;
        System.arraycopy(UpmReaderStandIn.aes(javax.crypto.Cipher.ENCRYPT_MODE, block), 0, frame, 1, 16);
        frame[17] = UpmReaderStandIn.crc8(frame, 0, 16);
        return frame;
    }

    /** Sends bytes as they are. */
    private void sendRaw(byte[] bytes) {
        final BluetoothGatt link = this.gatt;
        if (link == null || !notifying || silent) {
            return;
        }
        main.post(() -> {
            if (link == this.gatt && notifying) {
                BluetoothGattCharacteristic input = link.getService(UpmReaderStandIn.SERVICE).getCharacteristic(UpmReaderStandIn.NOTIFY);
                app.onCharacteristicChanged(link, input, bytes);
            }
        });
    }

    // the readers' common protocol ============================================================

    /** Handles one request; the families handle their own commands first and pass the rest on. */
    protected void answer(byte[] request) {
        switch (request[0]) {
            case 18:
                login(request);
                break;
            case 5:
                if (request.length >= 2) {
                    read(request[1] & 255);
                }
                break;
            case 7:
                if (request.length >= 3) {
                    write(request[1] & 255, Arrays.copyOfRange(request, 3, Math.min(request.length, 3 + (request[2] & 255))));
                }
                break;
            case 10:
                if (request.length >= 5) {
                    // a file of n bytes follows raw; the reader takes it after a login only
                    int length = (request[1] & 255) | (request[2] & 255) << 8 | (request[3] & 255) << 16 | (request[4] & 255) << 24;
                    boolean accepted = loggedIn && length > 0;
                    if (accepted) {
                        uploadLength = length;
                        upload.reset();
                    }
                    send(new byte[]{11, (byte) (accepted ? 1 : 0)});
                }
                break;
            case 14:
                if (request.length >= 2) {
                    status(request[1] & 255);
                }
                break;
            case 22:
                if (factory != null && loggedIn) {
                    properties.clear();
                    properties.putAll(factory);
                }
                send(new byte[]{23, (byte) (!loggedIn ? 0 : factory != null ? 1 : 2)});
                break;
            default:
                // unknown commands are ignored
                break;
        }
    }

    /** {14, 0}: the status poll; other kinds are the families' own, unsupported here. */
    protected void status(int kind) {
        nfcUpdatePending |= loggedIn && kind == 2;
        send(new byte[]{15, (byte) (!loggedIn ? 0 : kind == 0 || kind == 2 ? 1 : 2)});
    }

    /** A whole file was received. */
    protected void onFile(byte[] file) {
    }

    /** {18} or {18, code bytes}: 1 = logged in, 2 = a code is required, 0 = wrong code. */
    private void login(byte[] request) {
        int result;
        if (password.isEmpty()) {
            result = 1;
        } else if (request.length == 1) {
            result = 2;
        } else {
            result = Arrays.equals(Arrays.copyOfRange(request, 1, request.length), UpmReaderStandIn.codeBytes(password)) ? 1 : 0;
        }
        loggedIn = result == 1;
        send(new byte[]{19, (byte) result});
    }

    /** {6, t, 1, value} from the configuration; 0 without a login, 0xFF for a property the reader lacks. */
    protected void read(int type) {
        byte[] value = properties.get(type);
        if (!loggedIn || value == null) {
            send(new byte[]{6, (byte) type, (byte) (!loggedIn ? 0 : 0xFF)});
            return;
        }
        byte[] reply = new byte[3 + value.length];
        reply[0] = 6;
        reply[1] = (byte) type;
        reply[2] = 1;
        System.arraycopy(value, 0, reply, 3, value.length);
        send(reply);
    }

    /** Stores a writable property; the address, hardware and capabilities are read-only. */
    protected void write(int type, byte[] value) {
        boolean writable = loggedIn && properties.containsKey(type) && type != MAC && type != HARDWARE && type != CAPABILITIES && value.length > 0;
        if (writable) {
            properties.put(type, value);
        }
        send(new byte[]{8, (byte) type, (byte) (writable ? 1 : 0)});
    }

    /** CRC-16/CCITT-FALSE (polynomial 0x1021, initial 0xFFFF) of the first length bytes. */
    static int crc16(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 255) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
            }
        }
        return crc;
    }
}
