/*
 * Describes the byte channel beneath a connection, along with the types that travel with it. A
 * Link ties a transport to its framer, its settings and a callback. A Request holds the settings
 * that frames read while sending and the factory updates once the link is ready. Faults carry an
 * integer code that the connection acts on. The callback receives payloads through the ByteSink it
 * extends, plus faults and readiness.
 */
package org.valleria;

/**
 * A byte channel to a device, the bottom of a {@link Connection}.
 * Bytes written go out as they are; bytes received go to the framer of the link.
 */
public interface Transport
{
    void write(final byte[] bytes);

    /**
     * Drops the link and opens it again, {@link Callback#onReady()} follows once writable
     */
    void reset();

    void close();

    /**
     * A transport error; codes: 1 access denied, 2 authorization required, 3 parse error,
     * 4 closed or buffer full, 5 connection lost, 6 unexpected reply, 7 timeout,
     * 8 authorization required with the link kept open, 9 unsupported product,
     * 10 unsupported operation
     */
    final class Fault extends Exception
    {
        /**
         * Matches one of the codes listed above. The BLE transport raises code 5 for every failure
         * it reports.
         */
        public final int code;

        public Fault(final int code)
        {
            super("Fault " + code);
            this.code = code;
        }

        public Fault(final String message, final int code)
        {
            super(message);
            this.code = code;
        }
    }

    /**
     * Settings of a link that frames read and change while sending
     */
    final class Request
    {
        /** the current chunk goes out raw, and its reply is read raw */
        public boolean dataFrame;
        /** the longest raw chunk a single write carries */
        public int maxLength;
        /** how many times a lost link is opened again */
        public int maxRetries;

        public Request()
        {
            // Twenty is the payload of one write at the default BLE MTU of 23. The BLE transport
            // replaces it once notifications are on.
            this.maxLength = 20;
            this.maxRetries = 3;
        }

        public Request(final boolean dataFrame)
        {
            this();
            // The other fields keep the defaults from the no-argument constructor.
            this.dataFrame = dataFrame;
        }
    }

    /**
     * Receives the payloads of a link, its faults and the moment it becomes writable
     */
    interface Callback extends Framer.ByteSink
    {
        void onFault(final Fault fault);
        void onReady();
    }

    /**
     * A transport with its framer, its settings and the callback its payloads go to
     */
    final class Link
    {
        public final Framer framer;
        public final Request config;
        /**
         * Volatile, so a callback set from another thread is seen by the main thread that reads it
         * before each report. It may be null, in which case faults and readiness are dropped.
         */
        public volatile Callback callback;
        /**
         * Set by the factory after the link is built. It stays null until then.
         */
        public Transport channel;

        public Link(final Framer framer, final Request config)
        {
            this.framer = framer;
            this.config = config;
        }
    }
}
