/*
 * Suspended sender that also holds an undelivered-element handler, which undeliveredHook calls
 * with the waiting element.
 */
package channels;

import kotlinx.coroutines.internal.UndeliveredElementException;

import app.util.bytes.ByteStrings2;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlin.jvm.functions.Function1;
import symbols.ChannelSymbols;

public final class SuspendSendUndelivered<E> extends SuspendSend<E> {
    public final Function1<E, Unit> onUndeliveredElement;

    public SuspendSendUndelivered(Object element, CancellableContinuationImpl cont, Function1 onUndeliveredElement) {
        super(element, cont);
        this.onUndeliveredElement = onUndeliveredElement;
    }

    @Override
    public final boolean p() {
        // The hook runs only when the inherited p() returns true, and that same result is
        // returned.
        if (!super.p()) {
            return false;
        } else {
            this.undeliveredHook();
            return true;
        }
    }

    @Override
    public final void undeliveredHook() {
        CoroutineContext ctx = this.cont.getContext();
        UndeliveredElementException ex = ChannelSymbols.callUndeliveredElement(this.onUndeliveredElement, this.element, null);
        // An exception from the handler is not rethrown; it is reported through
        // handleCoroutineException with the continuation's context.
        if (ex != null) {
            ByteStrings2.handleCoroutineException(ctx, ex);
        }

    }
}
