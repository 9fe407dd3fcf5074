package app.rx;

import e8.h_2;
import e8.i_2;

import java.util.NoSuchElementException;

/**
 * Emits the source's only item. defaultValue is always null here, so an empty source ends with
 * NoSuchElementException.
 */
public final class ObservableSingleOrDefault<T> extends h_2<T> {

    public final e8.e<? extends T> source;

    public final T defaultValue;

    public ObservableSingleOrDefault(e8.d_2 source) {
        this.source = source;
        this.defaultValue = null;
    }


    @Override
    public final void b(i_2<? super T> observer) {
        ((e8.d_2) this.source).a(new SingleOrDefaultObserver<>(observer, defaultValue));
    }

    public static final class SingleOrDefaultObserver<T> implements e8.f_2<T>, f8.b_2 {

        public final i_2<? super T> downstream;

        public final T defaultValue;

        public f8.b_2 upstream;

        public T value;

        public boolean done;

        public SingleOrDefaultObserver(i_2<? super T> downstream, T defaultValue) {
            this.downstream = downstream;
            this.defaultValue = defaultValue;
        }

        @Override
        public final void b(f8.b_2 d) {
            if (h8.a_2.j(this.upstream, d)) {
                this.upstream = d;
                this.downstream.b(this);
            }
        }

        @Override
        public final void f(T t) {
            if (done) {
                return;
            }

            // A stored value means one item has already arrived, so a second cancels the upstream
            // and fails. A null item leaves value null and is not counted.
            if (value != null) {
                done = true;
                upstream.d();
                downstream.onError(new IllegalArgumentException("Sequence contains more than one element!"));
                return;
            }

            value = t;
        }

        @Override
        public final void onError(Throwable t) {
            if (done) {
                s8.a_2.a(t);
                return;
            }
            done = true;
            downstream.onError(t);
        }

        @Override
        public final void c() {
            if (done) {
                return;
            }
            done = true;
            T v;

            v = value;
            // Cleared so the item is not held after completion.
            value = null;

            if (v == null) {
                v = defaultValue;
            }

            if (v != null) {
                downstream.a(v);
            } else {
                downstream.onError(new NoSuchElementException());
            }
        }

        @Override
        public final void d() {
            upstream.d();
        }
    }
}
