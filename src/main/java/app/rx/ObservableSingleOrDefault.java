/*
 * Turns an Observable into a Single that succeeds with its only item. A SingleOrDefaultObserver
 * keeps the first item, fails with IllegalArgumentException and disposes upstream if a second
 * arrives, and on completion emits the kept item or the default. The constructor fixes the default
 * at null, so an empty source ends in NoSuchElementException.
 */
package app.rx;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.NoSuchElementException;

public final class ObservableSingleOrDefault<T> extends Single<T> {

    public final ObservableSource<? extends T> source;

    public final T defaultValue;

    public ObservableSingleOrDefault(Observable source) {
        this.source = source;
        this.defaultValue = null;
    }


    @Override
    public final void subscribeActual(SingleObserver<? super T> observer) {
        ((Observable) this.source).subscribe(new SingleOrDefaultObserver<>(observer, defaultValue));
    }

    public static final class SingleOrDefaultObserver<T> implements Observer<T>, Disposable {

        public final SingleObserver<? super T> downstream;

        public final T defaultValue;

        public Disposable upstream;

        public T value;

        /**
         * Guards against any signal after this observer has sent its terminal event.
         */
        public boolean done;

        public SingleOrDefaultObserver(SingleObserver<? super T> downstream, T defaultValue) {
            this.downstream = downstream;
            this.defaultValue = defaultValue;
        }

        @Override
        public final void onSubscribe(Disposable d) {
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                this.downstream.onSubscribe(this);
            }
        }

        @Override
        public final void onNext(T t) {
            if (done) {
                return;
            }

            // A non-null value means one item was already seen; RxJava items are non-null, so null
            // here means none yet.
            if (value != null) {
                done = true;
                // Disposing upstream stops further items; done makes a later onComplete a no-op
                // and sends a later onError to RxJavaPlugins.
                upstream.dispose();
                downstream.onError(new IllegalArgumentException("Sequence contains more than one element!"));
                return;
            }

            value = t;
        }

        @Override
        public final void onError(Throwable t) {
            if (done) {
                RxJavaPlugins.onError(t);
                return;
            }
            done = true;
            downstream.onError(t);
        }

        @Override
        public final void onComplete() {
            if (done) {
                return;
            }
            done = true;
            T v;

            v = value;
            // value is cleared so the item is not held after delivery.
            value = null;

            if (v == null) {
                v = defaultValue;
            }

            // E.g. one item x gives onSuccess(x); no items with the null default gives
            // NoSuchElementException.
            if (v != null) {
                downstream.onSuccess(v);
            } else {
                downstream.onError(new NoSuchElementException());
            }
        }

        @Override
        public final void dispose() {
            upstream.dispose();
        }

        @Override
        public final boolean isDisposed() {
            return upstream.isDisposed();
        }
    }
}
