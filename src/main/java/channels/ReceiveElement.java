/*
 * Base list node for a waiting receiver. Its resume token is always OFFER_SUCCESS, which
 * ConflatedChannel returns after completeResume. It has no undelivered-element handler by default,
 * and subclasses define how it closes.
 */
package channels;

import kotlinx.coroutines.internal.LockFreeLinkedListNode;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import symbols.ChannelSymbols;

public abstract class ReceiveElement<E> extends LockFreeLinkedListNode implements ReceiveOp<E> {
    @Override
    public final Object resumeToken() {
        return ChannelSymbols.OFFER_SUCCESS;
    }

    public Function1<Throwable, Unit> onUndeliveredElement(E element) {
        return null;
    }

    public abstract void resumeReceiveClosed(Closed<?> closed);
}
