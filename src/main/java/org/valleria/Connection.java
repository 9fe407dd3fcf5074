/*
 * Sends queued BluetoothFrame objects over a Transport.Link one at a time and sends the replies
 * that come back either to the frame in flight or to the registered listeners. Frames wait in the
 * sender's deque until the link calls onReady. Then each flush takes the next chunk of the current
 * frame, encodes it with the link's framer and writes it to the link's channel. Every received
 * reply triggers another flush, so the exchange moves forward one reply at a time. A
 * TimeoutHandler on the creating thread's Looper watches each frame's send count and raises fault
 * 7 when the count stops growing. A code-5 fault resets the channel while retries remain; any
 * other fault reaches the listeners and closes the connection unless its code is 8.
 */
package org.valleria;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;

public final class Connection
{
    /** @see #addListener(Listener) */
    public ArrayList<Listener> listeners;

    /** @see #Connection(Transport.Link) */
    public volatile Transport.Link transport;
    /**
     * The object installed as the link's callback; null after close.
     */
    public Sender sender;

    /**
     * Installs this connection's sender as the callback of the given link.
     * @see #close()
     */
    public Connection(final Transport.Link transport) throws Transport.Fault
    {
        if(this.transport != null)
            throw new Transport.Fault(4);

        final Sender sender = new Sender(transport.framer, transport.config);
        this.transport = transport;
        this.sender = sender;

        // From here on the link delivers ready, fault and received-byte events to the sender.
        // TransportAdapter forwards framer output through this same field.
        transport.callback = sender;
    }


    /**
     * Stops the sender, detaches it from the link, closes the underlying
     * channel and invalidates this Connection. Closing an already closed
     * connection has no effect.
     */
    public final void close()
    {
        if(this.transport == null) return;

        // The sender is stopped first, so timeouts and queued frames are dropped before the
        // channel goes away. The callback is then cleared, so late events from the link no longer
        // reach the sender.
        this.sender.stop();

        this.transport.callback = null;
        this.transport.channel.close();

        this.transport = null;
        this.sender = null;
        this.listeners = null;
    }

    public final void send(final BluetoothFrame frame) throws Transport.Fault
    {
        if(this.transport == null)
            throw new Transport.Fault(4);

        // Queuing, and any immediate write, happen in Sender.send.
        this.sender.send(frame);
    }

    /**
     * Adds listener for notifications from this connection. The same listener
     * instance is allowed be added multiple times, such listener notified as many
     * times as it is added. If you want a particular listener to be added only once,
     * check if listener is already added, prior to adding.
     * @see #removeListener(Listener)
     */
    public final void addListener(final Listener listener) {
        if(this.listeners == null)
            this.listeners = new ArrayList<>();

        this.listeners.add(listener);
    }

    /**
     * Removes the listener from currently registered. The same listener
     * instance would be removed multiple times if it was added multiple
     * times. Any trailing listener removes do nothing.
     * @see #addListener(Listener)
     */
    public final void removeListener(final Listener listener) {
        if(this.listeners == null) return;

        // Walks backwards so that removing by index does not shift elements not yet visited.
        // Matching is by reference, not equals.
        for(int i = this.listeners.size() - 1; i >= 0; i--)
            if(this.listeners.get(i) == listener)
                this.listeners.remove(i);
    }

    // ========================================================================

    /**
     * Receives incoming data and faults of a connection
     */
    public interface Listener
    {
        /**
         * Called with de-framed data while no frame is being processed,
         * implementors should not modify received data.
         * @return non-null, if an error happened during data processing. It's used
         * to propagate errors, implementors should not throw exceptions.
         */
        Transport.Fault onReceive(final byte[] frame);
        /**
         * Receives each fault that is not retried, before the connection closes itself; a fault
         * with code 8 leaves the connection open.
         */
        void onFault(final Transport.Fault fault);
    }

    /**
     * Ignores faults, so a subclass only needs to implement onReceive.
     */
    public static abstract class NullListener implements Listener
    {
        @Override
        public void onFault(Transport.Fault fault) {}
    }


    /**
     * Queues frames and writes them to the transport one at a time
     */

    public final class Sender implements Transport.Callback
    {
        /**
         * Frames waiting behind current, in the order they were sent.
         */
        public final ArrayDeque<BluetoothFrame> pending;
        public final TimeoutHandler handler;

        /**
         * The link's request object, which the framer also uses. Flush clears dataFrame whenever
         * it moves to a new frame, and SecureFramer.receive reads that flag to choose between raw
         * pass-through and the decoder.
         */
        public final Transport.Request config;
        public final Framer codec;
        /**
         * Sized by codec.frameSize(). It holds one encoded chunk at a time, because flush resets
         * written before each encode.
         */
        public final byte[] buffer;

        /**
         * Set by onReady and cleared by a channel reset or by stop. Flush sends nothing while it
         * is false, so frames queued before the link is ready simply wait.
         */
        public boolean started;
        /**
         * Counts the channel resets made for code-5 faults; compared against config.maxRetries.
         */
        public int retries;
        public int written;
        /**
         * The frame being sent and receiving replies. A finished or cancelled frame is replaced on
         * the next flush.
         */
        public BluetoothFrame current;

        public Sender(final Framer framer, final Transport.Request config)
        {
            this.pending = new ArrayDeque<>();
            this.config = config;
            this.codec = framer;
            this.handler = new TimeoutHandler(this);
            this.buffer = new byte[framer.frameSize()];
        }

        @Override
        public final void onFault(final Transport.Fault error)
        {
            // fault 5 resets the channel while retries remain, fault 8 keeps the connection open
            if(error.code == 5 && this.retries < this.config.maxRetries)
            {
                if(Connection.this.transport != null)
                {
                    // After the reset, started is false, so the flush below sends nothing until
                    // the link calls onReady again.
                    Connection.this.transport.channel.reset();
                    Connection.this.sender.written = 0;
                    Connection.this.sender.started = false;
                }

                this.retries += 1;

                this.flush();
            }
            else
            {
                // Listeners see the fault before close drops them. Close does nothing if the
                // connection is already closed.
                if(Connection.this.listeners != null) for(final Listener listener: Connection.this.listeners)
                    listener.onFault(error);

                if(error.code != 8) Connection.this.close();
            }
        }

        @Override
        public final void onReady()
        {
            this.started = true;
            this.flush();
        }

        @Override
        public final void accept(final byte[] bytes)
        {
            // The frame is captured before dispatch, so the check at the end can tell whether
            // handling the reply cleared or changed current.
            final BluetoothFrame current = this.current;

            if(current != null)
            {
                final Transport.Fault error = current.onReceive(bytes);

                if(error != null) this.onFault(error);
            }
            else if(Connection.this.listeners != null)
                for(final Listener listener: Connection.this.listeners)
                {
                    final Transport.Fault error = listener.onReceive(bytes);

                    if(error != null) this.onFault(error);
                }

            // If handling the reply led to close, stop has already cleared current and no flush is
            // made. Otherwise the reply may have completed the frame, so flush sends its next
            // chunk or starts the next queued frame.
            if(current == this.current) this.flush();
        }

        public final void flush()
        {
            if(!this.started) return;

            //take the next queued frame once the current one is finished
            if(this.current == null || (this.current.isFinished() || this.current.cancelled))
            {
                // Each new frame starts with dataFrame cleared, so the framer goes back to its
                // framed encoding and decoding.
                this.config.dataFrame = false;
                this.current = this.pending.poll();
            }

            if(this.current == null) return;

            // Raises fault 4 through onFault rather than writing to a channel that no longer
            // exists.
            if(Connection.this.transport == null)
            {
                this.onFault(new Transport.Fault(4));

                return;
            }

            byte[] encoded;
            final BluetoothFrame frame = this.current;

            this.written = 0;

            // When nextChunk returns null, written stays 0 and nothing is written; the frame then
            // waits for a reply or a timeout.
            encoded = frame.nextChunk(this.config);

            if(encoded != null)
            {
                encoded = this.codec.encode(encoded, this.config);

                if(encoded.length <= this.buffer.length - this.written)
                {
                    System.arraycopy(encoded, 0, this.buffer, this.written, encoded.length);
                    this.written += encoded.length;
                }
                else
                {
                    // Written stays 0 after this fault, so the early return below skips the write.
                    this.onFault(new Transport.Fault("Buffer is full", 4));
                }
            }

            if(this.written <= 0) return;

            // Exactly the encoded bytes are copied out, so the channel never holds the reused
            // buffer.
            Connection.this.transport.channel.write
            (
                Arrays.copyOfRange(this.buffer, 0, this.written)
            );
        }


        public final void stop()
        {
            // Also clears the handler's weak reference, so any later timeout finds no owner and
            // does nothing.
            this.handler.stop();
            this.pending.clear();

            this.current = null;
            this.written = 0;
            this.started = false;
        }

        public final void send(final BluetoothFrame frame)
        {
            // The timeout is armed at queue time, so time spent waiting behind other frames counts
            // toward it.
            this.pending.add(frame);
            this.handler.schedule(frame);

            frame.onQueued();

            // Flushes only when nothing is in flight; otherwise the new frame waits until a reply
            // or a fault moves the queue forward.
            if(this.current == null || (this.current.isFinished() || this.current.cancelled)) this.flush();
        }
    }

    /** A handler that keeps track of timeouts */
    public static final class TimeoutHandler extends Handler
    {
        /**
         * Held weakly, so queued messages do not keep the sender reachable; stop clears it.
         */
        public final WeakReference<Sender> senderRef;

        /**
         * Handler's no-argument constructor binds to the calling thread's Looper, so timeouts are
         * handled on the thread that created the Connection.
         */
        public TimeoutHandler(final Sender sender)
        {
            this.senderRef = new WeakReference<>(sender);
        }

        public final void schedule(final BluetoothFrame frame)
        {
            final int it = frame.sendCount();

            // A timeout of 0 or less turns off tracking for the frame; otherwise it is a delay in
            // milliseconds.
            if(0 < frame.timeout)
                this.sendMessageDelayed(this.obtainMessage(2, it, 0, frame), frame.timeout);
        }

        final void stop()
        {
            this.removeMessages(2);
            this.senderRef.clear();
        }

        @Override
        public final void handleMessage(final Message msg)
        {
            if(msg.what != 2) return;

            final Sender owner = this.senderRef.get();

            if(owner == null) return;

            final BluetoothFrame frame = (BluetoothFrame) msg.obj;
            // Example: a timeout is armed with count 0. If the frame has been sent once more by
            // the time it expires, sendCount is 1 and the timeout is re-armed with 1. If the count
            // is still 1 at the next expiry, fault 7 goes to onFault, which notifies the listeners
            // and closes the connection.
            final int counter = msg.arg1;

            // A message for a frame that is finished, cancelled or no longer queued has no effect.
            if(frame.isFinished() || frame.cancelled)
                ;
            else if(frame == owner.current || owner.pending.contains(frame))
            {
                //frame was sent again since this timeout was scheduled
                if(frame.sendCount() > counter)
                    this.schedule(frame);
                else
                    owner.onFault(new Transport.Fault(7));

            }
        }
    }
}
