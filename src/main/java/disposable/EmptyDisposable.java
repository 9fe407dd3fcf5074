/*
 * Stateless Disposable that is also an always-empty queue. INSTANCE reports itself disposed while
 * NEVER does not, poll returns null, and offering items throws.
 */
package disposable;

import io.reactivex.rxjava3.operators.QueueDisposable;

public enum EmptyDisposable implements QueueDisposable<Object> {
    INSTANCE,
    NEVER;

    @Override
    public final void clear() {
    }

    @Override
    public final void dispose() {
    }

    @Override
    public final boolean isDisposed() {
        return this == INSTANCE;
    }

    @Override
    public final boolean isEmpty() {
        return true;
    }

    @Override
    public final boolean offer(Object obj) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public final boolean offer(Object v1, Object v2) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public final Object poll() {
        return null;
    }

    @Override
    public final int requestFusion(int mode) {
        // Keeps only the ASYNC bit of the requested mode, so a request for SYNC alone gets 0 and a
        // request for any mode gets ASYNC.
        return mode & ASYNC;
    }
}
