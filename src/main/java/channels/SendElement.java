/*
 * Base list node for a queued sender. tryResumeSend then completeResumeSend resume it,
 * resumeSendClosed ends it on close, and undeliveredHook does nothing unless overridden.
 */
package channels;

import kotlinx.coroutines.internal.LockFreeLinkedListNode;
import kotlinx.coroutines.internal.Symbol;

public abstract class SendElement extends LockFreeLinkedListNode {
    public abstract Object getElement();

    public void undeliveredHook() {
    }

    public abstract Symbol tryResumeSend();

    public abstract void completeResumeSend();

    public abstract void resumeSendClosed(Closed<?> closed);

}
