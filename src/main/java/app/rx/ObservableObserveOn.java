/*
 * Re-emits the events of an upstream Subject on a Scheduler worker. Each subscriber gets an
 * ObserveOnObserver, which buffers items in a queue or reuses the upstream's fused queue, and
 * every signal bumps an atomic counter; only the call that raises it from zero schedules run() on
 * the worker, so one drain loop at a time delivers events in order. A TrampolineScheduler skips
 * this and subscribes the observer directly.
 */
package app.rx;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.observers.BasicIntQueueDisposable;
import io.reactivex.rxjava3.internal.schedulers.TrampolineScheduler;
import io.reactivex.rxjava3.operators.QueueDisposable;
import io.reactivex.rxjava3.operators.SimpleQueue;
import io.reactivex.rxjava3.operators.SpscLinkedArrayQueue;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.subjects.Subject;

public final class ObservableObserveOn<T> extends AbstractSourceObservable<T, T> {

    public final Scheduler scheduler;
    public final boolean delayError;
    public final int bufferSize;

    public ObservableObserveOn(Subject source,
                               Scheduler scheduler,
                               int bufferSize) {
        super(source);
        this.scheduler = scheduler;
        // delayError is fixed at false here, so an error reaches downstream as soon as a drain
        // sees it and queued items are dropped.
        this.delayError = false;
        this.bufferSize = bufferSize;
    }

    @Override
    public final void subscribeActual(Observer<? super T> observer) {
        // For a TrampolineScheduler the observer is subscribed directly, with no worker.
        if (scheduler instanceof TrampolineScheduler) {
            ((Observable) source).subscribe(observer);
        } else {
            // A new worker per subscriber serializes that subscriber's drain; the observer
            // disposes it on termination or dispose().
            Scheduler.Worker worker = scheduler.createWorker();
            ((Observable) source).subscribe(
                    new ObserveOnObserver<>(observer, worker, delayError, bufferSize)
            );
        }
    }

    /**
     * Sits between upstream and downstream: upstream callbacks enqueue and bump the work counter
     * inherited from BasicIntQueueDisposable, and run() drains on the worker. It is also a queue
     * itself, so a downstream operator can fuse with it and poll directly.
     */
    public static final class ObserveOnObserver<T> extends BasicIntQueueDisposable<T>
            implements Observer<T>, Runnable {

        public final Observer<? super T> downstream;
        public final Scheduler.Worker worker;
        public final boolean delayError;
        public final int bufferSize;

        /**
         * Either a new SpscLinkedArrayQueue or the upstream's QueueDisposable when fusion
         * succeeds; set in onSubscribe before any drain.
         */
        public SimpleQueue<T> queue;

        public Disposable upstream;

        /**
         * Written before done is set, so a drain that reads done as true then sees the error.
         */
        public Throwable error;

        /**
         * Set once a drain has sent a terminal event or dispose() ran; each drain loop checks it
         * first and stops.
         */
        public volatile boolean cancelled;
        /** Indicates no further events will be sent. */
        public volatile boolean done;

        /**
         * NONE, SYNC or ASYNC as answered by the upstream's requestFusion; zero until fusion
         * succeeds.
         */
        public int fusionMode;
        /** True if the queue is in fused mode. */
        public boolean outputFused;

        public ObserveOnObserver(Observer<? super T> actual, Scheduler.Worker worker, boolean delayError, int bufferSize) {
            this.downstream = actual;
            this.worker = worker;
            this.delayError = delayError;
            this.bufferSize = bufferSize;
        }

        @Override
        public final void onSubscribe(Disposable d) {
            // validate rejects a second onSubscribe, disposing the new Disposable and reporting
            // the error, so upstream is set only once.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                if (d instanceof QueueDisposable) {
                    QueueDisposable<T> qd = (QueueDisposable<T>) d;

                    // BOUNDARY tells the upstream that poll() will run on another thread, the
                    // worker, so it may decline fusion.
                    int m = qd.requestFusion(QueueDisposable.ANY | QueueDisposable.BOUNDARY);
                    // SYNC means the upstream queue already holds every item and poll() returns
                    // null at the end, so done is set at once and one drain empties it.
                    if (m == QueueDisposable.SYNC) {
                        this.fusionMode = m;
                        this.queue = qd;
                        this.done = true;

                        downstream.onSubscribe(this);

                        // Scheduled only after downstream.onSubscribe, so downstream is ready
                        // before the first onNext.
                        if (getAndIncrement() == 0) {
                            worker.schedule(this);
                        }
                        return;
                    }
                    // Mode 2: items stay in the upstream's queue; onNext only signals that polling is
                    // due, so it offers nothing.
                    if (m == QueueDisposable.ASYNC) {
                        this.fusionMode = m;
                        this.queue = qd;

                        downstream.onSubscribe(this);

                        return;
                    }
                }

                // Without fusion, items go into a private queue whose array links are bufferSize
                // long.
                queue = new SpscLinkedArrayQueue<>(bufferSize);

                // Called after queue is set, because downstream may request fusion here and then
                // poll this queue.
                downstream.onSubscribe(this);
            }
        }

        @Override
        public final void onNext(T t) {
            if (done) {
                return;
            }

            if (fusionMode != QueueDisposable.ASYNC) {
                queue.offer(t);
            }
            // Only the change from 0 schedules run(); while a drain is active the increment just
            // tells it to loop again.
            if (getAndIncrement() == 0) {
                worker.schedule(this);
            }
        }

        @Override
        public final void onError(Throwable t) {
            if (done) {
                // A second terminal cannot go downstream, so the error is passed to RxJavaPlugins.onError.
                RxJavaPlugins.onError(t);
                return;
            }
            error = t;
            done = true;
            if (getAndIncrement() == 0) {
                worker.schedule(this);
            }
        }

        @Override
        public final void onComplete() {
            if (done) {
                return;
            }
            done = true;
            if (getAndIncrement() == 0) {
                worker.schedule(this);
            }
        }

        @Override
        public final void dispose() {
            // cancelled makes this idempotent, so upstream and worker are disposed once.
            if (!cancelled) {
                cancelled = true;

                upstream.dispose();
                worker.dispose();

                // The queue is cleared only if no drain holds the counter; otherwise the running
                // drain sees cancelled and clears it. In output-fused mode the downstream polls
                // the queue, so it is left alone.
                if (!outputFused) {
                    if (getAndIncrement() == 0) {
                        queue.clear();
                    }
                }
            }
        }

        @Override
        public final boolean isDisposed() {
            return cancelled;
        }

        @Override
        public final void run() {
            // outputFused is set by requestFusion(); the downstream then polls for itself.
            if (outputFused) {
                drainFused();
            } else {
                drainNormal();
            }
        }

        /**
         * In output-fused mode items are not pushed: each pass sends onNext(null) so the
         * downstream polls this queue itself, then sends the terminal event once done was seen
         * before that signal.
         */
        void drainFused() {
            int missed = 1;

            for (;;) {
                if (cancelled) {
                    return;
                }

                // done is read before the signal, so an item queued before completion is still
                // announced by this pass.
                boolean d = done;
                Throwable e = error;

                // An error ends the stream at once, without a final poll signal.
                if (!delayError && d) {
                    if (e != null) {
                        cancelled = true;
                        downstream.onError(error);
                        worker.dispose();
                        return;
                    }
                }

                downstream.onNext(null);

                if (d) {
                    cancelled = true;
                    e = error;
                    if (e != null) {
                        downstream.onError(e);
                    } else {
                        downstream.onComplete();
                    }
                    worker.dispose();
                    return;
                }

                // addAndGet(-missed) subtracts the requests served; if more arrived meanwhile the
                // result is non-zero and the loop runs again, e.g. missed 1 with the counter at 3
                // leaves 2 and one more pass.
                missed = addAndGet(-missed);
                if (missed == 0) {
                    break;
                }
            }
        }

        /**
         * Pushes queued items downstream until the queue is empty, checking for termination before
         * each item, then settles the counter as drainFused does.
         */
        void drainNormal() {
            int missed = 1;

            SimpleQueue<T> q = queue;
            Observer<? super T> a = downstream;

            for (;;) {
                if (checkTerminated(done, q.isEmpty(), a)) {
                    return;
                }

                for (;;) {
                    // done is read before poll(), so if it was true and poll() then finds nothing,
                    // every item has been delivered and completion can be sent.
                    boolean d = done;
                    T v;

                    boolean empty;

                    try {
                        // A fused upstream queue can throw from poll(); throwIfFatal rethrows
                        // fatal errors, and any other error goes downstream after upstream is
                        // disposed and the queue cleared.
                        v = q.poll();
                        empty = v == null;
                    } catch (Throwable ex) {
                        Exceptions.throwIfFatal(ex);
                        cancelled = true;
                        upstream.dispose();
                        q.clear();
                        a.onError(ex);
                        worker.dispose();
                        return;
                    }

                    if (checkTerminated(d, empty, a)) {
                        return;
                    }

                    if (empty) {
                        break;
                    }

                    a.onNext(v);
                }

                missed = addAndGet(-missed);
                if (missed == 0) {
                    break;
                }
            }
        }

        /**
         * Returns true when the drain must stop. Cancellation clears the queue. Once done, an
         * error is sent at once and the queue dropped, while completion waits for an empty queue,
         * e.g. three queued items mean false until the third is delivered. Each terminal path sets
         * cancelled and disposes the worker, so it runs once.
         */
        public final boolean checkTerminated(boolean d, boolean empty, Observer<? super T> a) {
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
                            a.onComplete();
                        }
                        worker.dispose();
                        return true;
                    }
                } else {
                    if (e != null) {
                        cancelled = true;
                        queue.clear();
                        a.onError(e);
                        worker.dispose();
                        return true;
                    } else
                    if (empty) {
                        cancelled = true;
                        a.onComplete();
                        worker.dispose();
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Answers ASYNC and switches run() to drainFused when async fusion is requested;
         * otherwise answers NONE.
         */
        @Override
        public final int requestFusion(int mode) {
            if ((mode & QueueDisposable.ASYNC) != 0) {
                outputFused = true;
                return QueueDisposable.ASYNC;
            }
            return QueueDisposable.NONE;
        }

        /**
         * poll, isEmpty and clear are what a fused downstream calls, and they act on the queue
         * directly.
         */
        @Override
        public final T poll() throws Throwable {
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
