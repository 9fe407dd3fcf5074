/*
 * Provides the DISPOSED marker and static helpers that manage a Disposable held in an
 * AtomicReference. A slot holding DISPOSED counts as permanently disposed. setOnce, replace and
 * validate dispose any incoming item that cannot be stored, and protocol violations go to
 * RxJavaPlugins.onError rather than being thrown.
 */
package disposable;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.ProtocolViolationException;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public enum DisposableHelper implements Disposable {
    /**
     * Marker stored in a slot once it has been disposed; disposing the marker itself does nothing.
     */
    DISPOSED;

    @Override
    public final void dispose() {
    }

    @Override
    public final boolean isDisposed() {
        return true;
    }

    public static boolean setOnce(AtomicReference<Disposable> atomicReference, Disposable disposable) {
        boolean set;
        Objects.requireNonNull(disposable, "d is null");
        while (true) {
            // Retries only while the slot reads null after a failed compare; a non-null slot ends
            // the loop.
            if (atomicReference.compareAndSet(null, disposable)) {
                set = true;
                break;
            } else if (atomicReference.get() != null) {
                set = false;
                break;
            }
        }
        if (!set) {
            disposable.dispose();
            // A slot already holding DISPOSED is an expected cancellation, so only a slot holding
            // some other Disposable is reported as reuse.
            if (atomicReference.get() != DISPOSED) {
                reportDisposableReused();
            }
        }
        return set;
    }

    public static void disposeIn(AtomicReference atomicReference) {
        Disposable previous;
        Disposable current = (Disposable) atomicReference.get();
        DisposableHelper disposableHelper = DISPOSED;
        // Skips the write when the slot is already DISPOSED. Otherwise getAndSet installs the
        // marker and disposes the previous item, unless it was null or another thread installed
        // the marker first.
        if (current == disposableHelper || (previous = (Disposable) atomicReference.getAndSet(disposableHelper)) == disposableHelper || previous == null) {
            return;
        }
        previous.dispose();
    }

    public static boolean replace(AtomicReference<Disposable> atomicReference, Disposable disposable) {
        Disposable current;
        Disposable disposed;
        do {
            current = atomicReference.get();
            disposed = DISPOSED;
            if (current == disposed) {
                if (disposable == null) {
                    return false;
                }
                disposable.dispose();
                return false;
            }
        } while (!atomicReference.compareAndSet(current, disposable));
        return true;
    }

    /**
     * Accepts next only when it is non-null and current is null; a second assignment disposes next
     * and reports reuse.
     */
    public static boolean validate(Disposable current, Disposable next) {
        if (next == null) {
            RxJavaPlugins.onError(new NullPointerException("next is null"));
            return false;
        } else if (current != null) {
            next.dispose();
            reportDisposableReused();
            return false;
        } else {
            return true;
        }
    }

    public static void reportDisposableReused() {
        RxJavaPlugins.onError(new ProtocolViolationException("Disposable already set!"));
    }
}
