/*
 * Channel that keeps at most one element in state, replacing an unread element with each new one.
 * Every read and write of state happens under lock. offerInternal hands the element to a waiting
 * receiver when nothing is stored; otherwise it stores it and passes any replaced element to
 * onUndeliveredElement. pollInternal takes and clears the stored element, and onCancel drops it
 * the same way.
 */
package channels;

import java.util.concurrent.locks.ReentrantLock;

import kotlinx.coroutines.internal.Symbol;
import kotlinx.coroutines.internal.UndeliveredElementException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import symbols.ChannelSymbols;

public final class ConflatedChannel<E> extends AbstractChannel<E> {
    /**
     * Guards state and, through addReceiver and offerInternal, the receiver-queue steps that
     * depend on it.
     */
    public final ReentrantLock lock = new ReentrantLock();

    @Override
    public final boolean isBufferAlwaysFull() { return false; }

    @Override
    public final boolean isBufferFull() { return false; }

    @Override
    public final boolean isBufferEmpty() { return isEmptyImpl(); }

    /**
     * Holds ChannelSymbols.EMPTY or the single stored element.
     */
    public Object state = ChannelSymbols.EMPTY;

    public ConflatedChannel(Function1<? super E, Unit> onUndeliveredElement) {
        super(onUndeliveredElement);
    }

    @Override
    public final boolean isEmptyImpl() {
        lock.lock();
        try {
            return this.state == ChannelSymbols.EMPTY;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public final Object offerInternal(E element) {
        ReceiveOp<E> receive = null;
        UndeliveredElementException undeliveredElementException = null;
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            // A closed channel returns its Closed marker and keeps nothing.
            Closed closed = getClosedForSend();
            if (closed != null) {
                return closed;
            }
            // Receivers are only looked for while nothing is stored; otherwise the new element
            // simply replaces the stored one.
            if (this.state == ChannelSymbols.EMPTY) {
                // Hand the element straight to a waiting receiver that accepts it.
                while (true) {
                    receive = takeFirstReceiver();
                    if (receive == null) break;
                    if (receive instanceof Closed) return receive;
                    // A null from tryResume means this receiver did not take the element, so the
                    // next receiver is tried.
                    if (receive.tryResume(element) != null) break;
                }
            }
            if (receive == null) {
                Symbol offerSuccess = ChannelSymbols.OFFER_SUCCESS;
                // The overwritten element goes to the handler. Any exception it throws is
                // collected and raised only after the new element is stored.
                if (this.state != ChannelSymbols.EMPTY && this.onUndeliveredElement != null)
                    undeliveredElementException = ChannelSymbols.callUndeliveredElement(this.onUndeliveredElement, this.state, undeliveredElementException);
                this.state = element;
                if (undeliveredElementException != null) {
                    throw undeliveredElementException;
                }
                return offerSuccess;
            }
        } finally {
            lock.unlock();
        }
        // Runs after unlock, so resuming the receiver happens outside the lock.
        receive.completeResume(element);
        return receive.resumeToken();
    }

    @Override
    public final Object pollInternal() {
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            Object result;
            if (this.state == ChannelSymbols.EMPTY) {
                result = getClosedForSend();
                // With nothing stored, the result is the Closed marker if the channel is closed
                // for send, else POLL_FAILED.
                if (result == null) result = ChannelSymbols.POLL_FAILED;
            } else {
                result = this.state;
                // Offers of 1 then 2 before a poll leave 2 here, and 1 has already gone to the
                // handler.
                this.state = ChannelSymbols.EMPTY;
            }
            return result;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public final boolean addReceiver(ReceiveElement<? super E> receive) {
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            // Registered under the same lock, so it cannot interleave with offerInternal's state
            // check.
            return super.addReceiver(receive);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public final void onCancel(boolean wasClosed) {
        UndeliveredElementException undeliveredElementException = null;
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            Symbol UNDEFINED = ChannelSymbols.EMPTY;
            if (this.state != UNDEFINED && this.onUndeliveredElement != null)
                undeliveredElementException = ChannelSymbols.callUndeliveredElement(this.onUndeliveredElement, this.state, undeliveredElementException);
            this.state = UNDEFINED;
        } finally {
            lock.unlock();
        }
        // The base cancellation runs outside the lock and before any handler exception is thrown.
        super.onCancel(wasClosed);
        if (undeliveredElementException != null) {
            throw undeliveredElementException;
        }
    }

    @Override
    public final String toStringInternal() {
        String result;
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            result = "(value=" + this.state + ")";
        } finally {
            lock.unlock();
        }
        return result;
    }
}
