/*
 * Subscribes to the upstream Observable on a Scheduler thread rather than the caller's. The
 * downstream gets a SubscribeOnObserver at once, the actual subscription runs later as a
 * SubscribeTask, and events then pass straight through on whatever thread the upstream emits them.
 */
package app.rx;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

public final class ObservableSubscribeOn<T> extends AbstractSourceObservable<T, T> {

    public final Scheduler scheduler;

    public ObservableSubscribeOn(Observable source,
                                 Scheduler scheduler) {
        super(source);
        this.scheduler = scheduler;
    }

    @Override
    public final void subscribeActual(Observer<? super T> observer) {
        final SubscribeOnObserver<T> parent = new SubscribeOnObserver<>(observer);

        // onSubscribe comes before scheduling so the downstream can dispose even before the task
        // runs.
        observer.onSubscribe(parent);

        // The scheduled task's Disposable goes into parent itself; if parent was already disposed,
        // setOnce disposes the task instead.
        DisposableHelper.setOnce(parent, scheduler.scheduleDirect(
                new SubscribeTask(parent)));
    }

    /**
     * Holds two handles: the scheduled task as its own AtomicReference value and the upstream
     * subscription in upstream; dispose() cancels both, while isDisposed() looks only at the task.
     */
    public static final class SubscribeOnObserver<T> extends AtomicReference<Disposable> implements Observer<T>, Disposable {

        public final Observer<? super T> downstream;
        public final AtomicReference<Disposable> upstream;

        public SubscribeOnObserver(Observer<? super T> observer) {
            this.downstream = observer;
            this.upstream = new AtomicReference<>();
        }

        @Override
        public final void dispose() {
            DisposableHelper.dispose(upstream);
            DisposableHelper.dispose(this);
        }

        @Override
        public final boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public final void onSubscribe(Disposable d) {
            // If dispose() came first, upstream already holds the disposed marker and setOnce
            // disposes d.
            DisposableHelper.setOnce(this.upstream, d);
        }

        @Override
        public final void onComplete() {
            this.downstream.onComplete();
        }

        @Override
        public final void onNext(T t) {
            this.downstream.onNext(t);
        }

        @Override
        public final void onError(Throwable t) {
            this.downstream.onError(t);
        }
    }

    public final class SubscribeTask implements Runnable {

        public final SubscribeOnObserver<T> observer;

        public SubscribeTask(SubscribeOnObserver<T> observer) {
            this.observer = observer;
        }

        @Override
        public final void run() {
            ((Observable) source).subscribe(observer);
        }
    }

}
