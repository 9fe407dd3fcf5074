/*
 * Channel with an unbounded queue. Its buffer never reports full, so an offer that finds no taker
 * appends a SendBufferedElement to the queue instead of failing. On close, resumeSendersWithClose
 * walks the queued senders: buffered elements go to onUndeliveredElement, and suspended senders
 * are resumed with the close.
 */
package channels;

import java.util.ArrayList;

import kotlinx.coroutines.internal.LockFreeLinkedListHead;
import kotlinx.coroutines.internal.LockFreeLinkedListNode;
import kotlinx.coroutines.internal.Symbol;
import kotlinx.coroutines.internal.UndeliveredElementException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import symbols.ChannelSymbols;

public final class LinkedChannel<E> extends AbstractChannel<E> {
    @Override
    public final boolean isBufferAlwaysFull() { return false; }

    @Override
    public final boolean isBufferFull() { return false; }

    @Override
    public final boolean isBufferEmpty() { return true; }

    @Override
    public final boolean isEmptyImpl() { return true; }

    @Override
    public final Object offerInternal(E element) {
        Object result;
        do {
            // Each pass retries the inherited offer. OFFER_SUCCESS returns at once, OFFER_FAILED
            // leads to queuing, and any other result leaves the loop.
            result = super.offerInternal(element);
            Symbol offerSuccess = ChannelSymbols.OFFER_SUCCESS;

            if (result == offerSuccess) return offerSuccess;
            if (result != ChannelSymbols.OFFER_FAILED) break;
            AbstractSendChannel.SendBufferedElement send = new AbstractSendChannel.SendBufferedElement<>(element);
            LockFreeLinkedListHead queue = this.queue;

            // Enqueue the element unless a receiver is already waiting at the tail.
            ReceiveOp<?> receive;
            while (true) {
                LockFreeLinkedListNode previous = queue.m();
                // A receiver at the tail means the element cannot be queued behind it, so the
                // offer is retried instead.
                if (previous instanceof ReceiveOp) {
                    receive = (ReceiveOp<?>) previous;
                    break;
                }
                // When this returns false, the tail is read again.
                if (previous.h(send, queue)) {
                    receive = null;
                    break;
                }
            }

            // Queued, so the offer counts as a success.
            if (receive == null) return offerSuccess;

            // A Closed tail is returned; any other receiver sends control back to the inherited
            // offer.
            if (receive instanceof Closed) return receive;
        } while (true);

        if (result instanceof Closed) {
            return result;
        }
        // Only a Closed result is valid here; anything else throws.
        throw new IllegalStateException(("Invalid offerInternal result " + result).toString());
    }

    public LinkedChannel(Function1<? super E, Unit> onUndeliveredElement) {
        super(onUndeliveredElement);
    }

    @Override
    public final void resumeSendersWithClose(Object list, Closed<?> closed) {
        UndeliveredElementException undeliveredElementException = null;
        // list is null when there are no senders, a single SendElement, or an ArrayList of them.
        if (list != null) {
            if (!(list instanceof ArrayList)) {
                SendElement send = (SendElement) list;
                // A buffered element has no suspended sender to resume, so it only goes to the
                // handler, if one is set.
                if (send instanceof AbstractSendChannel.SendBufferedElement) {
                    if (this.onUndeliveredElement != null) {
                        undeliveredElementException = ChannelSymbols.callUndeliveredElement(this.onUndeliveredElement, ((AbstractSendChannel.SendBufferedElement) send).element, null);
                    }
                } else {
                    send.resumeSendClosed(closed);
                }
            } else {
                ArrayList senders = (ArrayList) list;
                int size = senders.size();

                // Walks the list from last to first.
                for (int i = size - 1; i > -1; --i) {
                    SendElement send = (SendElement) senders.get(i);
                    if (send instanceof AbstractSendChannel.SendBufferedElement) {
                        if (this.onUndeliveredElement != null) {
                            undeliveredElementException = ChannelSymbols.callUndeliveredElement(this.onUndeliveredElement, ((AbstractSendChannel.SendBufferedElement) send).element, undeliveredElementException);
                        } else {
                            undeliveredElementException = null;
                        }
                    } else {
                        send.resumeSendClosed(closed);
                    }
                }
            }
        }
        // Handler exceptions are collected and thrown once, after every sender is handled.
        if (undeliveredElementException != null) {
            throw undeliveredElementException;
        }
    }
}
