/*
 * Defines the framing layer between a byte channel and a Connection. Encode turns a payload into
 * bytes for the channel, while receive takes raw channel bytes and hands decoded payloads to the
 * sink given to setSink. FrameDecoder is a reusable parser that resynchronises on its own. It
 * skips bytes until a marker, reads a header whose length frameLength judges, collects the rest of
 * the frame and lets checkFrame accept or reject it. Accepted frames go to FrameListener.onFrame;
 * skipped or rejected bytes are reported through onStart, and the rejected bytes are scanned again
 * for the next marker.
 */
package org.valleria;

/**
 * Turns payloads into frames for the transport and
 * bytes received from the transport back into payloads
 */
public interface Framer
{
    /**
     * Get encoded byte array ready to be sent to the port
     * without any further modification with respect to config
     */
    byte[] encode(final byte[] payload, final Transport.Request config);

    /**
     * Set the sink that receives payloads decoded from transport bytes
     */
    void setSink(final TransportAdapter sink);

    /**
     * Give a framer bytes received directly from transport.
     */
    void receive(final byte[] chunk);

    /**
     * Size of the sender's buffer, bytes returned from {@link #encode} must fit into it
     */
    int frameSize();

    /**
     * A listener of complete frames found by a {@link FrameDecoder}.
     * {@link #onFrame(byte[], int)} receives the decoder's own buffer,
     * implementors should not mutate it and should copy the frame if needed
     */
    interface FrameListener
    {
        void onFrame(final byte[] data, final int length);
        /**
         * Called whenever bytes before a marker are skipped or a buffered frame fails its length
         * or validity check; this may happen several times for one chunk.
         */
        void onStart();
    }


    /**
     * A place or a driver that accepts raw bytes,
     * this is usually a transport instance
     */
    interface ByteSink
    {
        void accept(final byte[] bytes);
    }


    /**
     * Receives chunks of any size from transport and cuts them into frames
     * that start with the marker byte. Length and validity of a frame are
     * checked by subclasses, a valid frame is passed to {@link FrameListener}
     * immediately. Synchronisation loss is expressed through {@link FrameListener#onStart()}
     */

    abstract class FrameDecoder
    {
        public final FrameListener listener;
        /**
         * resetCount comes from the constructor's offset argument and sets the header size, marker
         * included, that frameLength sees. The offset field is always 1 and is added to the length
         * frameLength returns.
         */
        public final int resetCount, offset, maxLength;

        /**
         * filled counts the bytes in buffer, including the marker at index 0; remaining is how
         * many more bytes the current step needs; capacity is the buffer's length.
         */
        public int capacity, remaining, filled;
        public byte[] buffer;
        public Step step;

        public FrameDecoder(final byte reset, final int offset, final int maxLength, final FrameListener listener)
        {
            this.listener = listener;
            this.resetCount = offset;
            this.offset = 1;
            this.maxLength = maxLength;
            this.capacity = 1024;
            this.buffer = new byte[this.capacity];
            // buffer[0] holds the marker for the decoder's whole life. Bytes are only ever copied
            // in from index 1 on, so it is never overwritten.
            this.buffer[0] = reset;
            this.filled = 0;
            this.remaining = this.resetCount - 1;
            this.step = this.lengthReader;
        }

        public abstract int frameLength(final byte[] frame);
        public abstract boolean checkFrame(final int length, final byte[] frame);

        /**
         * Пробует читать фреймы
         */

        public final void feed(final byte[] data, final int rotator, final int length)
        {
            String.valueOf(length);

            String.valueOf(length);

            if(length == 0) return;

            // With nothing buffered, search for the marker. rotator is the start index in data and
            // length is the number of bytes from there.
            if(this.filled == 0)
            {
                final byte reset = this.buffer[0];

                int it, end;

                for(it = rotator, end = it + length; it < end; it += 1)
                {
                    if(data[it] == reset) break;
                }

                final int skipping = it - rotator;

                // Bytes before the marker are dropped and reported as a loss of sync. A chunk with
                // no marker at all is dropped entirely.
                if(skipping != 0) this.listener.onStart();

                if(skipping != length)
                {
                    //marker found, it is already at buffer[0], so count it
                    //and continue with the bytes after it
                    this.filled += 1;

                    this.feed(data, it + 1, length - skipping - 1);
                }
            }
            else
            {
                // Copies at most what the current step still needs, leaving any extra bytes for
                // the recursive call at the end.
                final int avail = Math.min(length, this.remaining);
                final int required = this.filled + avail;

                // Grows to double the size or to the exact need, whichever is larger;
                // Arrays.copyOf keeps the marker and the bytes already collected.
                if(required > this.capacity)
                    this.buffer = java.util.Arrays.copyOf(this.buffer, this.capacity = Math.max(this.capacity * 2, required));

                System.arraycopy(data, rotator, this.buffer, this.filled, avail);

                this.filled += avail;
                this.remaining -= avail;

                // A step that completes returns true and has already set remaining for the next
                // step. False means a bad length or a failed check.
                if(this.remaining == 0 && !this.step.advance())
                {
                    this.listener.onStart();

                    // To resync, everything after the rejected marker is scanned again from the
                    // buffer itself, so a marker inside a broken frame can start the next frame.
                    // System.arraycopy handles the overlap when those bytes are copied back into
                    // buffer.
                    final int rem = this.filled;

                    this.filled = 0;
                    this.remaining = this.resetCount - 1;
                    this.step = this.lengthReader;

                    this.feed(this.buffer, 1, rem - 1);
                }

                // Continues with the unused part of the chunk. If remaining was already 0 before
                // the copy, this call repeats with the same bytes after the step has set a new
                // remaining.
                this.feed(data, rotator + avail, length - avail);
            }
        }

        public interface Step
        {
            boolean advance();
        }

        public final Step lengthReader = new Step()
        {
            @Override
            public final boolean advance()
            {
                // Called once resetCount bytes, marker included, are in the buffer. A length
                // outside 1 to maxLength triggers a resync.
                final int length = FrameDecoder.this.frameLength(FrameDecoder.this.buffer);

                if(length > 0 && length <= FrameDecoder.this.maxLength)
                {
                    // Example for SecureFrameDecoder: a length of 16 plus an offset of 1 means 17
                    // more bytes, so a full frame with its marker is 18 bytes.
                    final int bytes = length + FrameDecoder.this.offset;

                    FrameDecoder.this.remaining = bytes;
                    FrameDecoder.this.step = FrameDecoder.this.dataReader;

                    String.valueOf(bytes);

                    return true;
                }
                else
                    return false;
            }
        };

        public final Step dataReader = new Step()
        {
            @Override
            public final boolean advance()
            {
                // The full frame size, marker included.
                final int length = FrameDecoder.this.filled;
                final boolean valid = FrameDecoder.this.checkFrame(length, FrameDecoder.this.buffer);

                if(valid)
                {
                    // The listener gets the live buffer. The state is reset right after, so the
                    // next frame overwrites those bytes.
                    FrameDecoder.this.listener.onFrame(FrameDecoder.this.buffer, length);

                    FrameDecoder.this.filled = 0;
                    FrameDecoder.this.remaining = FrameDecoder.this.resetCount - 1;
                    FrameDecoder.this.step = FrameDecoder.this.lengthReader;
                }

                return valid;
            }
        };
    }
}
