/*
 * Queued sender suspended on a cancellable continuation while its element waits for a receiver.
 * Resuming takes two steps: tryResumeSend attempts to resume with Unit, and completeResumeSend
 * finishes it. On close, the continuation resumes with a failure instead.
 */
package channels;

import kotlinx.coroutines.channels.ClosedSendChannelException;
import kotlinx.coroutines.internal.Symbol;

import app.util.bytes.ByteStrings2;

import base.Result;
import kotlin.Unit;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CancellableContinuationImpl;
import coroutines.DebugStrings;
import symbols.ChannelSymbols;

public class SuspendSend<E> extends SendElement {
    public final E element;
    public final CancellableContinuation<Unit> cont;

    public SuspendSend(Object element, CancellableContinuationImpl cont) {
        this.element = (E) element;
        this.cont = cont;
    }

    @Override
    public final E getElement() {
        return this.element;
    }

    @Override
    public final String toString() {
        // Class name, hex address and element, for debugging.
        return getClass().getSimpleName() + "@" + DebugStrings.hexAddress(this) + "(" + this.element + ")";
    }

    @Override
    public final Symbol tryResumeSend() {
        Unit value = Unit.INSTANCE;
        // tryResume returns null when the continuation cannot be resumed, for example once it is
        // cancelled. Otherwise RESUME_TOKEN is returned in place of the continuation's own token.
        if (this.cont.tryResume(value, null) == null) {
            return null;
        } else {
            return ChannelSymbols.RESUME_TOKEN;
        }
    }

    @Override
    public final void completeResumeSend() {
        this.cont.completeResume();
    }

    @Override
    public final void resumeSendClosed(Closed<?> closed) {
        Throwable cause = closed.closeCause;
        // A close with no cause fails the sender with ClosedSendChannelException; otherwise it
        // fails with the close cause.
        Result.Failure failure = ByteStrings2.createFailure(cause == null ? new ClosedSendChannelException() : cause);
        this.cont.resumeWith(failure);
    }
}
