package app.rx;

import e8.g_2;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Subscribes to the source on the scheduler; signals pass through on whatever thread the source
 * emits them.
 */
public final class ObservableSubscribeOn<T> extends AbstractSourceObservable<T, T> {

    public final g_2 scheduler;

    public ObservableSubscribeOn(e8.d_2 source,
                                 g_2 scheduler) {
        super(source);
        this.scheduler = scheduler;
    }

    @Override
    public final void d(e8.f_2<? super T> observer) {
        final SubscribeOnObserver<T> parent = new SubscribeOnObserver<>(observer);

        // The downstream gets the disposable before the task is scheduled, so it can dispose
        // before the subscription runs.
        observer.b(parent);

        // The task's handle is kept in parent, so disposing parent also cancels a task that is
        // still pending.
        h8.a_2.i(parent, scheduler.b(
                new SubscribeTask(parent)));
    }

    public static final class SubscribeOnObserver<T> extends AtomicReference<f8.b_2> implements e8.f_2<T>, f8.b_2 {

        public final e8.f_2<? super T> downstream;
        public final AtomicReference<f8.b_2> upstream;

        public SubscribeOnObserver(e8.f_2<? super T> observer) {
            this.downstream = observer;
            this.upstream = new AtomicReference<>();
        }

        /**
         * Disposes both the upstream and the scheduled task.
         */
        @Override
        public final void d() {
            h8.a_2.f(upstream);
            h8.a_2.f(this);
        }

        @Override
        public final void b(f8.b_2 d) {
            h8.a_2.i(this.upstream, d);
        }

        @Override
        public final void c() {
            this.downstream.c();
        }

        @Override
        public final void f(T t) {
            this.downstream.f(t);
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
            ((e8.d_2) source).a(observer);
        }
    }

}
