/*
 * Opens a BLE link and drives it through a fixed sequence. connectGatt leads to a connection
 * event, then an MTU request, then service discovery, then the notification descriptor write, and
 * only then is the link ready. Writes are cut into MTU-sized pieces, queued, and sent one at a
 * time, each waiting for its write confirmation. Notifications are copied and passed to the
 * framer. Every GATT callback is moved to the main looper and ignored unless it comes from the
 * current gatt, so events from a released connection do nothing. Any failure releases the
 * connection and reports fault 5 to the link's callback.
 */
package org.valleria;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.UUID;

/**
 * Opens the BLE link of a device: one GATT service with a characteristic the app writes
 * and a characteristic the device notifies. Every GATT event is handled on the main thread.
 */
public final class TransportFactory
{
    /** the service of the devices, the same as MainActivityViewModel.serviceUuid */
    public static final UUID SERVICE_UUID = UUID.fromString("6DBA3E9E-F6E0-4B65-B6A8-1C259E306918");
    /** written by the app, with response */
    public static final UUID WRITE_UUID = UUID.fromString("6DBA3E9F-F6E0-4B65-B6A8-1C259E306918");
    /** notified by the device */
    public static final UUID NOTIFY_UUID = UUID.fromString("6DBA3EA0-F6E0-4B65-B6A8-1C259E306918");
    /** Client Characteristic Configuration descriptor */
    public static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * This MTU is requested right after connecting. The mtu field changes only when the device
     * answers with success.
     */
    public static final int MTU = 247;

    /**
     * Starts connecting and returns at once; the link's callback gets onReady()
     * when the device can be written, and fault 5 when the link is lost.
     */
    public static Transport.Link create(final Context context, final BluetoothDevice device, final Framer framer) throws Transport.Fault
    {
        final Transport.Link link = new Transport.Link(framer, new Transport.Request());
        final GattTransport channel = new GattTransport(context.getApplicationContext(), device, link);

        // The sink and channel are wired before open() starts connecting, so the first events find
        // a complete link.
        framer.setSink(new TransportAdapter(link));
        link.channel = channel;

        // A fault from open() reaches the caller, and no link is returned.
        channel.open();

        return link;
    }

    @SuppressLint("MissingPermission")
    public static final class GattTransport extends BluetoothGattCallback implements Transport
    {
        public final Context context;
        public final BluetoothDevice device;
        public final Transport.Link link;
        /**
         * GATT callbacks arrive on a Bluetooth thread. Posting them here keeps every field below
         * touched from the main thread only.
         */
        public final Handler main = new Handler(Looper.getMainLooper());
        /**
         * Holds pieces waiting to be sent. Only one write is outstanding at a time.
         */
        public final ArrayDeque<byte[]> writes = new ArrayDeque<>();

        public BluetoothGatt gatt;
        public BluetoothGattCharacteristic output;
        /**
         * True only from a successful notification setup until release().
         */
        public boolean ready;
        /**
         * True from a started write until its onCharacteristicWrite runs.
         */
        public boolean writing;
        /**
         * Once set, it is never cleared. Writes, resets and fault reports then do nothing.
         */
        public boolean closed;
        /**
         * Starts at the BLE default and is raised only by a successful MTU exchange.
         */
        public int mtu = 23;

        public GattTransport(final Context context, final BluetoothDevice device, final Transport.Link link)
        {
            this.context = context;
            this.device = device;
            this.link = link;
        }

        final void open() throws Transport.Fault
        {
            this.ready = false;
            this.writing = false;
            // Bytes queued before a reopen are dropped. A new connection starts empty.
            this.writes.clear();
            this.output = null;

            this.gatt = this.device.connectGatt(this.context, false, this, BluetoothDevice.TRANSPORT_LE);

            if(this.gatt == null) throw new Transport.Fault("Bluetooth is not available", 5);
        }

        /** Splits bytes into writes that fit the MTU and sends them one at a time */
        @Override
        public final void write(final byte[] bytes)
        {
            if(this.closed) return;

            // Each write loses three bytes to its header. At an MTU of 247, pieces are 244 bytes,
            // so 500 bytes go out as 244, 244 and 12. An empty array queues nothing.
            final int size = this.mtu - 3;

            for(int from = 0; from < bytes.length; from += size)
                this.writes.add(Arrays.copyOfRange(bytes, from, Math.min(bytes.length, from + size)));

            // This only starts a write when none is in flight and the link is ready. Otherwise the
            // pieces wait.
            this.writeNext();
        }

        @Override
        public final void reset()
        {
            if(this.closed) return;

            // The old gatt is dropped first, so its late events fail current(). The callback gets
            // onReady again only after the new setup finishes.
            this.release();

            try
            {
                this.open();
            }
            catch(final Transport.Fault fault)
            {
                this.fail(fault);
            }
        }

        @Override
        public final void close()
        {
            // closed is set before release, so events already posted for the old gatt are ignored.
            this.closed = true;
            this.release();
        }

        final void release()
        {
            final BluetoothGatt gatt = this.gatt;

            // The field is cleared before disconnecting, so current() rejects any event the
            // disconnect causes.
            this.gatt = null;
            this.ready = false;
            this.writes.clear();

            if(gatt != null)
            {
                gatt.disconnect();
                gatt.close();
            }
        }

        final void writeNext()
        {
            if(!this.ready || this.writing || this.gatt == null) return;

            final byte[] bytes = this.writes.poll();

            if(bytes == null) return;

            final boolean started;

            // From API 33 the call returns a status code. Older APIs take the value through the
            // characteristic and return a boolean.
            if(Build.VERSION.SDK_INT >= 33)
                started = this.gatt.writeCharacteristic(this.output, bytes, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == BluetoothStatusCodes.SUCCESS;
            else
            {
                this.output.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                this.output.setValue(bytes);
                started = this.gatt.writeCharacteristic(this.output);
            }

            // A write that fails to start is treated as a lost connection.
            if(started)
                this.writing = true;
            else
                this.lost();
        }

        final void fail(final Transport.Fault fault)
        {
            if(this.closed) return;

            // Release comes before the report, so a callback that calls reset() opens a fresh
            // connection.
            this.release();

            final Transport.Callback callback = this.link.callback;

            if(callback != null) callback.onFault(fault);
        }

        final void lost()
        {
            this.fail(new Transport.Fault("Connection lost", 5));
        }

        final boolean current(final BluetoothGatt gatt)
        {
            return !this.closed && gatt == this.gatt;
        }

        // GATT events, each moved to the main thread =========================

        @Override
        public final void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState)
        {
            this.main.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    if(!GattTransport.this.current(gatt)) return;

                    if(status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED)
                    {
                        // If the MTU request cannot start, discovery begins at once. The link is
                        // lost only when both fail. If the request starts, onMtuChanged continues
                        // the sequence.
                        if(!gatt.requestMtu(MTU) && !gatt.discoverServices()) GattTransport.this.lost();
                    }
                    else if(newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS)
                        GattTransport.this.lost();
                }
            });
        }

        @Override
        public final void onMtuChanged(final BluetoothGatt gatt, final int mtu, final int status)
        {
            this.main.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    if(!GattTransport.this.current(gatt)) return;

                    // A failed exchange keeps the previous mtu, and discovery still goes ahead.
                    if(status == BluetoothGatt.GATT_SUCCESS) GattTransport.this.mtu = mtu;

                    if(!gatt.discoverServices()) GattTransport.this.lost();
                }
            });
        }

        @Override
        public final void onServicesDiscovered(final BluetoothGatt gatt, final int status)
        {
            this.main.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    if(!GattTransport.this.current(gatt)) return;

                    // Each lookup yields null when the previous step failed, so a missing service,
                    // characteristic or descriptor ends the link at the check below.
                    final BluetoothGattService service = status == BluetoothGatt.GATT_SUCCESS ? gatt.getService(SERVICE_UUID) : null;
                    final BluetoothGattCharacteristic output = service != null ? service.getCharacteristic(WRITE_UUID) : null;
                    final BluetoothGattCharacteristic input = service != null ? service.getCharacteristic(NOTIFY_UUID) : null;
                    final BluetoothGattDescriptor ccc = input != null ? input.getDescriptor(CCC_UUID) : null;

                    if(output == null || ccc == null || !gatt.setCharacteristicNotification(input, true))
                    {
                        GattTransport.this.lost();

                        return;
                    }

                    // The write characteristic is stored before readiness, because writeNext uses
                    // it.
                    GattTransport.this.output = output;

                    final boolean started;

                    if(Build.VERSION.SDK_INT >= 33)
                        started = gatt.writeDescriptor(ccc, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) == BluetoothStatusCodes.SUCCESS;
                    else
                    {
                        ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        started = gatt.writeDescriptor(ccc);
                    }

                    // Readiness waits for onDescriptorWrite. A descriptor write that does not
                    // start ends the link.
                    if(!started) GattTransport.this.lost();
                }
            });
        }

        @Override
        public final void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status)
        {
            this.main.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    if(!GattTransport.this.current(gatt)) return;

                    if(status != BluetoothGatt.GATT_SUCCESS)
                    {
                        GattTransport.this.lost();

                        return;
                    }

                    // a raw chunk must fit one write and the sender's buffer
                    GattTransport.this.link.config.maxLength = Math.min(GattTransport.this.mtu - 3, GattTransport.this.link.framer.frameSize());
                    // ready is set before onReady, so writes made inside the callback go straight
                    // out. writeNext then sends anything queued earlier.
                    GattTransport.this.ready = true;

                    final Transport.Callback callback = GattTransport.this.link.callback;

                    if(callback != null) callback.onReady();

                    GattTransport.this.writeNext();
                }
            });
        }

        @Override
        public final void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status)
        {
            this.main.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    if(!GattTransport.this.current(gatt)) return;

                    // Cleared first, so the following writeNext can start the next queued piece.
                    GattTransport.this.writing = false;

                    if(status != BluetoothGatt.GATT_SUCCESS)
                        GattTransport.this.lost();
                    else
                        GattTransport.this.writeNext();
                }
            });
        }

        @Override
        public final void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final byte[] value)
        {
            // On API 33 and later the value arrives through this overload, already separate from
            // the characteristic.
            this.received(gatt, characteristic, value);
        }

        @Override
        @SuppressWarnings("deprecation")
        public final void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic)
        {
            // The SDK check keeps a notification from being handled a second time on API 33 and
            // later, where the overload above delivers it.
            if(Build.VERSION.SDK_INT < 33) this.received(gatt, characteristic, characteristic.getValue());
        }

        final void received(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final byte[] value)
        {
            // Null values, and values from any characteristic other than the notify one, are
            // ignored.
            if(value == null || !NOTIFY_UUID.equals(characteristic.getUuid())) return;

            // The value is copied on the Bluetooth thread, so the posted bytes stay fixed even if
            // the characteristic's value changes before the main thread runs.
            final byte[] bytes = value.clone();

            this.main.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    // Bytes from a released or closed connection never reach the framer.
                    if(GattTransport.this.current(gatt)) GattTransport.this.link.framer.receive(bytes);
                }
            });
        }
    }
}
