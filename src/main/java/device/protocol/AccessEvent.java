/*
 * Holds one event-log record. The record number, time, event code and named id are fixed at
 * construction; only holder can change later.
 */
package device.protocol;

import java.util.Date;

/**
 * One record of a device's event log
 */
public final class AccessEvent
{
    /** the record number */
    public final int id;
    public final Date time;
    /** the event code */
    public final int code;
    /** the id the event names, as the log holds it */
    public final String name;
    /** the holder of that id, when known */
    public String holder;

    /**
     * The constructor leaves holder null; it stays so until something assigns it.
     */
    public AccessEvent(final int id, final Date time, final int code, final String name)
    {
        this.id = id;
        this.time = time;
        this.code = code;
        this.name = name;
    }
}
