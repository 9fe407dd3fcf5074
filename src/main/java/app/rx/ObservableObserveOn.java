package app.rx;

import e8.g_2;

import app.scheduler.j_2;

/**
 * Re-emits upstream signals on a worker from the given scheduler. delayError is always false here,
 * so an error skips items still queued.
 */
public final class ObservableObserveOn<T> extends AbstractSourceObservable<T, T> {

    public final g_2 scheduler;
    public final boolean delayError;
    public final int bufferSize;

    public ObservableObserveOn(u8.a_2 source,
                               g_2 scheduler,
                               int bufferSize) {
        super(source);
        this.scheduler = scheduler;
        this.delayError = false;
        this.bufferSize = bufferSize;
    }

    @Override
    public final void d(e8.f_2<? super T> observer) {
        // For a j_2 scheduler the observer is subscribed directly, with no worker.
        if (scheduler instanceof j_2) {
            ((e8.d_2) source).a(observer);
        } else {
            g_2.b_2 worker = scheduler.a();
            ((e8.d_2) source).a(
                    new ObserveOnObserver<>(observer, worker, delayError, bufferSize)
            );
        }
    }

    /**
     * The inherited counter counts pending work. Only the call that raises it from 0 schedules
     * run(), so one drain runs at a time and later signals are caught by its missed loop.
     */
    public static final class ObserveOnObserver<T> extends k8.a_2<T>
            implements e8.f_2<T>, Runnable {

        public final e8.f_2<? super T> downstream;
        public final g_2.b_2 worker;
        public final boolean delayError;
        public final int bufferSize;

        public j8.b_2<T> queue;

        public f8.b_2 upstream;

        public Throwable error;

        public volatile boolean cancelled;
        /** Indicates no further events will be sent. */
        public volatile boolean done;

        public int fusionMode;
        /** True if the queue is in fused mode. */
        public boolean outputFused;

        public ObserveOnObserver(e8.f_2<? super T> actual, g_2.b_2 worker, boolean delayError, int bufferSize) {
            this.downstream = actual;
            this.worker = worker;
            this.delayError = delayError;
            this.bufferSize = bufferSize;
        }

        @Override
        public final void b(f8.b_2 d) {
            if (h8.a_2.j(this.upstream, d)) {
                this.upstream = d;
                if (d instanceof j8.a_2) {
                    j8.a_2 qd = (j8.a_2) d;

                    int m = qd.e();
                    // Mode 1: the upstream's queue is polled directly and treated as already
                    // complete, so done is set and a drain starts at once.
                    if (m == 1) {
                        this.fusionMode = m;
                        this.queue = qd;
                        this.done = true;

                        downstream.b(this);

                        if (getAndIncrement() == 0) {
                            worker.b(this);
                        }
                        return;
                    }
                    // Mode 2: items stay in the upstream's queue; f only signals that polling is
                    // due, so it offers nothing.
                    if (m == 2) {
                        this.fusionMode = m;
                        this.queue = qd;

                        downstream.b(this);

                        return;
                    }
                }

                // Otherwise items are buffered here, sized by bufferSize, between the upstream
                // thread and the worker.
                queue = new o8.a_2<>(bufferSize);

                downstream.b(this);
            }
        }

        @Override
        public final void f(T t) {
            if (done) {
                return;
            }

            if (fusionMode != 2) {
                queue.offer(t);
            }
            if (getAndIncrement() == 0) {
                worker.b(this);
            }
        }

        @Override
        public final void onError(Throwable t) {
            if (done) {
                // A second terminal cannot go downstream, so the error is passed to s8.a_2.a.
                s8.a_2.a(t);
                return;
            }
            // error is written before the volatile done, so a drain that sees done also sees the
            // error.
            error = t;
            done = true;
            if (getAndIncrement() == 0) {
                worker.b(this);
            }
        }

        @Override
        public final void c() {
            if (done) {
                return;
            }
            done = true;
            if (getAndIncrement() == 0) {
                worker.b(this);
            }
        }

        @Override
        public final void d() {
            if (!cancelled) {
                cancelled = true;

                upstream.d();
                worker.d();

                // The queue is cleared here only if no drain is running; a running drain clears it
                // in checkTerminated. In fused output the downstream polls it, so it is left
                // alone.
                if (!outputFused) {
                    if (getAndIncrement() == 0) {
                        queue.clear();
                    }
                }
            }
        }

        @Override
        public final void run() {
            // outputFused is set by e(); the downstream then polls for itself.
            if (outputFused) {
                drainFused();
            } else {
                drainNormal();
            }
        }

        void drainFused() {
            int missed = 1;

            for (;;) {
                if (cancelled) {
                    return;
                }

                boolean d = done;
                Throwable e = error;

                if (!delayError && d) {
                    if (e != null) {
                        cancelled = true;
                        downstream.onError(error);
                        worker.d();
                        return;
                    }
                }

                // A null value only tells the fused downstream to poll.
                downstream.f(null);

                if (d) {
                    cancelled = true;
                    e = error;
                    if (e != null) {
                        downstream.onError(e);
                    } else {
                        downstream.c();
                    }
                    worker.d();
                    return;
                }

                // Subtracts the work handled; a non-zero result means signals arrived during this
                // pass, so it loops again.
                missed = addAndGet(-missed);
                if (missed == 0) {
                    break;
                }
            }
        }

        void drainNormal() {
            int missed = 1;

            j8.b_2<T> q = queue;
            e8.f_2<? super T> a = downstream;

            for (;;) {
                // Lets a completed, empty queue end without a poll.
                if (checkTerminated(done, q.isEmpty(), a)) {
                    return;
                }

                for (;;) {
                    // done is read before polling: if it was true and poll then returns null, the
                    // queue is surely drained.
                    boolean d = done;
                    T v;

                    boolean empty;

                    try {
                        v = q.poll();
                        empty = v == null;
                    } catch (Throwable ex) {
                        a2.j_2.s(ex);
                        cancelled = true;
                        upstream.d();
                        q.clear();
                        a.onError(ex);
                        worker.d();
                        return;
                    }

                    if (checkTerminated(d, empty, a)) {
                        return;
                    }

                    if (empty) {
                        break;
                    }

                    a.f(v);
                }

                missed = addAndGet(-missed);
                if (missed == 0) {
                    break;
                }
            }
        }

        /**
         * Returns true once cancelled or once a terminal was sent. With delayError an error waits
         * until the queue is empty; otherwise it drops queued items at once.
         */
        public final boolean checkTerminated(boolean d, boolean empty, e8.f_2<? super T> a) {
            if (cancelled) {
                queue.clear();
                return true;
            }
            if (d) {
                Throwable e = error;
                if (delayError) {
                    if (empty) {
                        cancelled = true;
                        if (e != null) {
                            a.onError(e);
                        } else {
                            a.c();
                        }
                        worker.d();
                        return true;
                    }
                } else {
                    if (e != null) {
                        cancelled = true;
                        queue.clear();
                        a.onError(e);
                        worker.d();
                        return true;
                    } else
                    if (empty) {
                        cancelled = true;
                        a.c();
                        worker.d();
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Always answers mode 2 and switches run() to drainFused.
         */
        @Override
        public final int e() {
            outputFused = true;
            return 2;
        }

        @Override
        public final T poll() {
            return queue.poll();
        }

        @Override
        public final boolean isEmpty() {
            return queue.isEmpty();
        }

        @Override
        public final void clear() {
            queue.clear();
        }
    }
}
