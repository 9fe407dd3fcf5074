package disposable;

import queue.FuseableQueue;

/**
 * Stateless queue that is always empty: poll returns null, offer throws, and clear and dispose do
 * nothing.
 */
public enum EmptyDisposable implements FuseableQueue<Object> {
    INSTANCE,
    NEVER;

    @Override
    public final void clear() {
    }

    @Override
    public final void dispose() {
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
    public final Object poll() {
        return null;
    }

    @Override
    public final int requestFusion() {
        return 2;
    }
}
