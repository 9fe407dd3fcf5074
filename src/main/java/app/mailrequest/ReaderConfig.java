package app.mailrequest;

import device.protocol.AccessEvent;

/**
 * The event log of a device: iterating it gives the events read so far.
 */
public interface ReaderConfig extends Iterable<AccessEvent>
{
}
