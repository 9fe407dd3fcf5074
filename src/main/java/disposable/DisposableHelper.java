package disposable;

import disposables.DisposableItem;

import io.reactivex.rxjava3.exceptions.ProtocolViolationException;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import plugins.ErrorReporter;

/**
 * Singleton whose only value, DISPOSED, marks an AtomicReference slot as disposed for good. Its
 * own dispose does nothing, so disposing the marker repeatedly is harmless.
 */
public enum DisposableHelper implements DisposableItem {
    DISPOSED;

    @Override
    public final void dispose() {
    }

    /**
     * Stores disposable only if the slot is empty and returns whether it did. When the slot is
     * taken, the new disposable is disposed at once. If the slot held something other than
     * DISPOSED, a ProtocolViolationException is also reported.
     */
    public static boolean setOnce(AtomicReference<DisposableItem> atomicReference, DisposableItem disposable) {
        boolean set;
        Objects.requireNonNull(disposable, "d is null");
        while (true) {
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
            if (atomicReference.get() != DISPOSED) {
                reportDisposableReused();
            }
        }
        return set;
    }

    /**
     * Swaps in DISPOSED and disposes the previous content, at most once per slot. A slot already
     * DISPOSED or holding null disposes nothing.
     */
    public static void disposeIn(AtomicReference atomicReference) {
        DisposableItem previous;
        DisposableItem current = (DisposableItem) atomicReference.get();
        DisposableHelper disposableHelper = DISPOSED;
        if (current == disposableHelper || (previous = (DisposableItem) atomicReference.getAndSet(disposableHelper)) == disposableHelper || previous == null) {
            return;
        }
        previous.dispose();
    }

    /**
     * Swaps in disposable without disposing the old value. If the slot is already DISPOSED,
     * returns false and disposes disposable when it is non-null.
     */
    public static boolean replace(AtomicReference<DisposableItem> atomicReference, DisposableItem disposable) {
        DisposableItem current;
        DisposableItem disposed;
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
     * Returns true only for a first, non-null value. A null next is reported as an error. A second
     * value is disposed and reported as reuse.
     */
    public static boolean validate(DisposableItem current, DisposableItem next) {
        if (next == null) {
            ErrorReporter.onError(new NullPointerException("next is null"));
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
        ErrorReporter.onError(new ProtocolViolationException());
    }
}
