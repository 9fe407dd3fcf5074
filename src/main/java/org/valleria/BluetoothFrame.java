/*
 * Defines an exchange that a connection drives chunk by chunk. onQueued resets the frame. The
 * connection then calls nextChunk for each payload, and every reply reaches onReceive, which
 * forwards progress to the listener. Subclasses supply the payloads, the reset and the progress
 * figure. Once progress reaches 100, or cancel is called, nextChunk returns null and the exchange
 * ends.
 */
package org.valleria;

/**
 * One request/reply exchange sent through a {@link Connection}: the connection asks
 * the frame for its next payload after each reply until the frame reports 100 percent.
 */
public abstract class BluetoothFrame extends Connection.NullListener
{
    public final UpgradeListener listener;
    /** ms without a new chunk sent before the exchange fails with fault 7 */
    public final int timeout;

    public boolean cancelled;
    /** completion was reported to the listener */
    public boolean ready;
    /**
     * Counts calls to nextChunk that passed the cancel and finish checks, even those where
     * nextPayload returned null. onQueued and reset leave it unchanged.
     */
    public int sent;

    public BluetoothFrame(final UpgradeListener listener)
    {
        this(listener, 10000);
    }

    public BluetoothFrame(final UpgradeListener listener, final int timeout)
    {
        this.listener = listener;
        this.timeout = timeout;
    }

    /**
     * The next payload to send, null when there is nothing to send now
     */
    public abstract byte[] nextPayload(final Transport.Request request);

    /**
     * Brings the frame back to its first request
     */
    public abstract void reset();

    public abstract int getProgress();

    /**
     * Progress of the current part of the exchange
     */
    public int getPercent()
    {
        return this.getProgress();
    }

    /**
     * Reports progress to the listener, once more after it reaches 100
     */
    @Override
    public Transport.Fault onReceive(final byte[] data)
    {
        if(!this.ready)
        {
            final int progress = this.getProgress();

            // The first report at 100 or more sets ready. Later replies report nothing until
            // onQueued clears it.
            this.ready = progress >= 100;

            if(this.listener != null) this.listener.onProgress(this, progress);
        }

        return null;
    }

    public boolean isFinished()
    {
        // True either after completion was reported or when progress alone has reached 100, so a
        // frame can finish before any reply arrives.
        return this.ready || this.getPercent() >= 100;
    }

    public void cancel()
    {
        this.cancelled = true;
    }

    /** Called by the connection when the frame is queued to be sent */
    public void onQueued()
    {
        // ready is cleared so a frame queued again reports progress anew. cancelled is left as it
        // is, so a cancelled frame sends nothing even after it is queued again.
        this.ready = false;
        this.reset();
    }

    public final byte[] nextChunk(final Transport.Request request)
    {
        if(this.cancelled || this.isFinished()) return null;

        // The count goes up before the subclass is asked, so it includes a chunk for which
        // nextPayload returns null.
        this.sent += 1;

        return this.nextPayload(request);
    }

    /** Number of chunks sent so far, it never goes back */
    public final int sendCount()
    {
        return this.sent;
    }

    public interface UpgradeListener
    {
        void onProgress(final BluetoothFrame frame, final int progress);
    }
}
