package disposable;

import disposables.DisposableItem;

import java.util.concurrent.atomic.AtomicReference;

/**
 * AtomicReference slot that disposes its current content once and then holds DISPOSED.
 */
public final class ReferenceDisposable extends AtomicReference<DisposableItem> implements DisposableItem {
    @Override
    public final void dispose() {
        DisposableHelper.disposeIn(this);
    }
}
