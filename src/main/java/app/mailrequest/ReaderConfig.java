package app.mailrequest;

import device.protocol.ConfigRecord;

/**
 * Adds nothing beyond iterating ConfigRecord items.
 */
public interface ReaderConfig extends Iterable<ConfigRecord>
{
}
