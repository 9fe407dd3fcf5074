// Stand-in for a UPM reader (product prefix "UPM"), the device at the other end of the BLE link:
// it plays the device side over Robolectric's Bluetooth shadows. It advertises its name to the
// phone's LE scanner, offers the GATT service the app writes to, decodes the secure frames the app
// writes (0xBE, AES-256 block, CRC-8 Dallas; bad frames are dropped), keeps its configuration in
// memory and computes every answer from what was written: login {18..}, property reads {5,t},
// property writes {7,t,len,data}, the status poll {14,k}; it sends a card event {16,2,..} when told.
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
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.valleria.TransportFactory;

public final class UpmReaderStandIn extends BluetoothGattCallback
        implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

    /** The GATT layout the devices offer; the app's transport names the same UUIDs. */
    static final UUID SERVICE = TransportFactory.SERVICE_UUID;
    static final UUID WRITE = TransportFactory.WRITE_UUID;
    static final UUID NOTIFY = TransportFactory.NOTIFY_UUID;
    static final UUID CCC = TransportFactory.CCC_UUID;

    /** The key the readers are built with: 256 bits, all zero. */
    static final byte[] KEY = new byte[32];

    // property types of the reader
    public static final int MAC = 1, HARDWARE = 2, PROTOCOL = 3, CARD_NUMBER = 6, CARD_TECH = 7,
            INDICATION = 8, SITE = 9, FACILITY = 10, ACCESS = 11, TIMEOUT = 16, CAPABILITIES = 20;

    public final String name;
    public final BluetoothDevice device;
    /** The reader's configuration: property type -> value. */
    public final Map<Integer, byte[]> properties = new LinkedHashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    private String password = "";
    private boolean silent;

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic output;
    private boolean notifying;
    private boolean loggedIn;

    /**
     * A reader with the given BLE name and address, hardware code 610 and firmware 1.05, factory
     * settings, no password.
     */
    public UpmReaderStandIn(String name, String address) {
        this.name = name;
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
        setFirmware(610, 1, 5);
        properties.put(PROTOCOL, new byte[]{1});
        properties.put(CARD_TECH, new byte[]{0x0B});
        properties.put(CARD_NUMBER, new byte[]{0, 0, 0, 0});
        properties.put(INDICATION, new byte[]{1, 1, 0, 8});
        properties.put(SITE, new byte[]{0, 0});
        properties.put(FACILITY, new byte[]{-1, -1, -1});
        properties.put(ACCESS, new byte[]{1, 0, 5});
        properties.put(TIMEOUT, new byte[]{0, 0});
        // card technologies ASK, FSK, Bluetooth; Wiegand auto/26/37/42/64, RS, Touch Memory 26/40
        properties.put(CAPABILITIES, new byte[]{0x0B, 0x53, 0x7A, 0, 0, 0});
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

    /** A card is held to the reader: the card event {16, 2, ID1 (5 bytes), ID2 (5 bytes)}. */
    public void presentCard(byte[] id1, byte[] id2) {
        byte[] event = new byte[12];
        event[0] = 16;
        event[1] = 2;
        System.arraycopy(id1, 0, event, 2, 5);
        System.arraycopy(id2, 0, event, 7, 5);
        send(event);
    }

    // the GATT link ===========================================================================

    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        this.app = shadow.getGattCallback();
        this.gatt = gatt;
        this.notifying = false;
        this.loggedIn = false;
        this.received.reset();

        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        output = new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic input = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        input.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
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
        if (CCC.equals(descriptor.getUuid())) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }
        app.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] bytes = characteristic.getValue().clone();
        app.onCharacteristicWrite(gatt, characteristic, status);
        if (gatt == this.gatt && WRITE.equals(characteristic.getUuid())) {
            receive(bytes);
        }
    }

    // frames ==================================================================================

    /** Collects written bytes and handles each whole secure frame; bytes that make none are dropped. */
    private void receive(byte[] bytes) {
        received.write(bytes, 0, bytes.length);
        byte[] buffer = received.toByteArray();
        int at = 0;
        while (true) {
            while (at < buffer.length && buffer[at] != (byte) 0xBE) {
                at++;
            }
            if (buffer.length - at < 18) {
                break;
            }
            if (crc8(buffer, at, at + 16) != buffer[at + 17]) {
                at++;
                continue;
            }
            byte[] payload = open(Arrays.copyOfRange(buffer, at + 1, at + 17));
            at += 18;
            if (payload != null && !silent) {
                answer(payload);
            }
        }
        received.reset();
        received.write(buffer, at, buffer.length - at);
    }

    /** The payload of a decrypted block, or null when its length or CRC-8 is wrong. */
    private static byte[] open(byte[] cipherText) {
        byte[] block = aes(Cipher.DECRYPT_MODE, cipherText);
        int length = block[1] & 255;
        if (length < 1 || length > 13 || crc8(block, 2, length + 1) != block[length + 2]) {
            return null;
        }
        return Arrays.copyOfRange(block, 2, length + 2);
    }

    /** Sends a payload as one secure frame, as a notification the phone enabled. */
    private void send(byte[] payload) {
        byte[] block = new byte[16];
        random.nextBytes(block);
        block[1] = (byte) payload.length;
        System.arraycopy(payload, 0, block, 2, payload.length);
        block[payload.length + 2] = crc8(payload, 0, payload.length - 1);
        byte[] frame = new byte[18];
        frame[0] = (byte) 0xBE;
        System.arraycopy(aes(Cipher.ENCRYPT_MODE, block), 0, frame, 1, 16);
        frame[17] = crc8(frame, 0, 16);

        final BluetoothGatt link = this.gatt;
        if (link == null || !notifying || silent) {
            return;
        }
        main.post(() -> {
            if (link == this.gatt && notifying) {
                BluetoothGattCharacteristic input = link.getService(SERVICE).getCharacteristic(NOTIFY);
                app.onCharacteristicChanged(link, input, frame);
            }
        });
    }

    // the reader's protocol ===================================================================

    private void answer(byte[] request) {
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
            case 14:
                if (request.length >= 2) {
                    // the reader polls its status (0); it issues no credentials itself
                    send(new byte[]{15, (byte) (!loggedIn ? 0 : request[1] == 0 ? 1 : 2)});
                }
                break;
            default:
                // unknown commands are ignored
                break;
        }
    }

    /** {18} or {18, code bytes}: 1 = logged in, 2 = a code is required, 0 = wrong code. */
    private void login(byte[] request) {
        int result;
        if (password.isEmpty()) {
            result = 1;
        } else if (request.length == 1) {
            result = 2;
        } else {
            result = Arrays.equals(Arrays.copyOfRange(request, 1, request.length), codeBytes(password)) ? 1 : 0;
        }
        loggedIn = result == 1;
        send(new byte[]{19, (byte) result});
    }

    /** {6, t, 1, value} from the configuration; 0 without a login, 0xFF for a property the reader lacks. */
    private void read(int type) {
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
    private void write(int type, byte[] value) {
        boolean writable = loggedIn && properties.containsKey(type) && type != MAC && type != HARDWARE && type != CAPABILITIES && value.length > 0;
        if (writable) {
            properties.put(type, value);
        }
        send(new byte[]{8, (byte) type, (byte) (writable ? 1 : 0)});
    }

    /** The code as the readers store it: BCD digits, 'f' in front of an odd count, 0xFF after, 3 bytes. */
    static byte[] codeBytes(String code) {
        String digits = code.length() % 2 != 0 ? "f" + code : code;
        byte[] bytes = {-1, -1, -1};
        for (int i = 0; i < Math.min(3, digits.length() / 2); i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    // CRC-8 Dallas/Maxim and the AES block ====================================================

    static byte crc8(byte[] data, int from, int to) {
        int crc = 0;
        for (int i = from; i <= to; i++) {
            int b = data[i] & 255;
            for (int bit = 0; bit < 8; bit++) {
                int mix = (crc ^ b) & 1;
                crc >>>= 1;
                if (mix != 0) {
                    crc ^= 0x8C;
                }
                b >>>= 1;
            }
        }
        return (byte) crc;
    }

    static byte[] aes(int mode, byte[] block) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(KEY, "AES"));
            return cipher.doFinal(block);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
