/*
 * Holds a set of Disposables that can be disposed together, with thread-safe add, remove and
 * delete. The volatile disposed flag is read once without the lock as a fast path and again inside
 * synchronized blocks. Once set it stays true; from then on, added items are disposed right away
 * and removal reports false.
 */
package disposable;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.disposables.DisposableContainer;
import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public final class CompositeDisposable implements Disposable, DisposableContainer {
    /**
     * Created lazily on the first add and set to null on dispose; the lock on this guards every
     * access.
     */
    public LinkedList disposables;
    public volatile boolean disposed;

    @Override
    public final boolean remove(Disposable item) {
        Objects.requireNonNull(item, "Disposable item is null");
        if (this.disposed) {
            return false;
        }
        synchronized (this) {
            if (this.disposed) {
                return false;
            }
            LinkedList linkedList = this.disposables;
            if (linkedList != null && linkedList.remove(item)) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final boolean delete(Disposable item) {
        // remove only detaches the item; delete also disposes it, and does so only when the item
        // was actually present.
        if (remove(item)) {
            item.dispose();
            return true;
        }
        return false;
    }

    @Override
    public final boolean add(Disposable item) {
        if (!this.disposed) {
            synchronized (this) {
                if (!this.disposed) {
                    LinkedList linkedList = this.disposables;
                    if (linkedList == null) {
                        linkedList = new LinkedList();
                        this.disposables = linkedList;
                    }
                    linkedList.add(item);
                    return true;
                }
            }
        }
        // Reached when the container is already disposed: the item is disposed immediately, and
        // false tells the caller it was not kept.
        item.dispose();
        return false;
    }

    @Override
    public final void dispose() {
        if (this.disposed) {
            return;
        }
        LinkedList linkedList;
        List list;
        synchronized (this) {
            if (this.disposed) {
                return;
            }
            // The flag is set and the list detached under the lock, then the items are disposed
            // outside it, so add and remove callers on other threads are not held while disposals
            // run.
            this.disposed = true;
            linkedList = this.disposables;
            list = null;
            this.disposables = null;
        }
        if (linkedList != null) {
            Iterator it = linkedList.iterator();
            while (it.hasNext()) {
                // Each item is disposed even if earlier ones throw; non-fatal failures are
                // collected, while throwIfFatal rethrows fatal errors at once.
                try {
                    ((Disposable) it.next()).dispose();
                } catch (Throwable th) {
                    Exceptions.throwIfFatal(th);
                    if (list == null) {
                        list = new ArrayList();
                    }
                    list.add(th);
                }
            }
            if (list != null) {
                // A single failure is rethrown as an unchecked exception; two or more are wrapped
                // together in a CompositeException.
                if (list.size() == 1) {
                    throw ExceptionHelper.wrapOrThrow((Throwable) list.get(0));
                }
                throw new CompositeException(list);
            }
        }
    }

    @Override
    public final boolean isDisposed() {
        return this.disposed;
    }
}
