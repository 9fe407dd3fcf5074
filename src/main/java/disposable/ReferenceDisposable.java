/*
 * Disposable backed by its own atomic slot: dispose installs DisposableHelper.DISPOSED and
 * disposes the item held before, and isDisposed checks for that marker.
 */
package disposable;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.concurrent.atomic.AtomicReference;

public final class ReferenceDisposable extends AtomicReference<Disposable> implements Disposable {
    @Override
    public final void dispose() {
        DisposableHelper.disposeIn(this);
    }

    @Override
    public final boolean isDisposed() {
        return get() == DisposableHelper.DISPOSED;
    }
}
