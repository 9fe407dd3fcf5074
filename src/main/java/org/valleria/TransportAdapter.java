/*
 * Forwards decoded payloads to whatever callback the link holds at that moment. It reads the
 * callback on every call, so bytes are dropped while no Connection is attached or after close.
 */
package org.valleria;

/**
 * Passes bytes from {@link Framer.ByteSink#accept(byte[])} to the callback of a {@link Transport.Link}
 */
public final class TransportAdapter implements Framer.ByteSink
{
    public final Transport.Link transport;

    public TransportAdapter(final Transport.Link transport)
    {
        this.transport = transport;
    }

    @Override
    public final void accept(byte[] frame)
    {
        final Framer.ByteSink callback = this.transport.callback;

        if(callback != null)
            callback.accept(frame);
    }
}
