/*
 * Fails a Single with a TimeoutException, or switches to a fallback Single, when the source gives
 * no result within the timeout. subscribeActual schedules the TimeoutMainObserver as a delayed
 * task and then subscribes it to the source, so the timer and the source race. Whichever of
 * onSuccess, onError and run first swaps the observer's own reference to DISPOSED wins; the others
 * see DISPOSED and stop. The task reference holds the timer so that a result can cancel it.
 */
package reactive.single;

import disposable.DisposableHelper;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

public final class SingleTimeout<T> extends Single<T>
{
 public final Single source;
 public final long timeout;
 public final Single fallback;
 public final TimeUnit unit;
 public final Scheduler scheduler;

 public SingleTimeout(Single source, TimeUnit unit, Scheduler scheduler)
 {
  this.source = source;
  // The timeout is always 20 units of the given unit; with TimeUnit.SECONDS the source has 20
  // seconds.
  this.timeout = 20L;
  this.unit = unit;
  this.scheduler = scheduler;
  // With no fallback, run ends in a TimeoutException.
  this.fallback = null;
 }

 @Override
 public final void subscribeActual(SingleObserver<? super T> observer)
 {
  TimeoutMainObserver parent = new TimeoutMainObserver<>(observer, fallback, this.timeout, unit);
  observer.onSubscribe(parent);
  // The timer is stored before the source is subscribed, so a result arriving at once can already
  // cancel it through the task reference.
  DisposableHelper.replace(parent.task, scheduler.scheduleDirect(parent, this.timeout, unit));
  source.subscribe(parent);
 }

 public static final class TimeoutMainObserver<T> extends AtomicReference<Disposable> implements SingleObserver<T>, Runnable, Disposable
 {
  public final SingleObserver<? super T> downstream;
  public Single fallback;
  public final long timeout;
  public final TimeUnit unit;
  public final AtomicReference<Disposable> task;
  public final TimeoutFallbackObserver<T> fallbackObserver;

  public TimeoutMainObserver(SingleObserver<? super T> downstream, Single fallback, long timeout, TimeUnit unit)
  {
   this.downstream = downstream;
   this.fallback = fallback;
   this.timeout = timeout;
   this.unit = unit;
   this.task = new AtomicReference<>();
   if (fallback != null)
    this.fallbackObserver = new TimeoutFallbackObserver<>(downstream);
   else
    this.fallbackObserver = null;
  }

  @Override
  public final void onSuccess(T value)
  {
   Disposable d = this.get();
   DisposableHelper dh = DisposableHelper.DISPOSED;
   // Reading and then calling compareAndSet from that exact value makes the switch to DISPOSED
   // happen once; a lost race means the timer or an error already ended the stream.
   if (d == dh || !this.compareAndSet(d, dh))
    return;

   DisposableHelper.disposeIn(task);
   downstream.onSuccess(value);
  }

  @Override
  public final void dispose()
  {
   DisposableHelper.disposeIn(this);
   DisposableHelper.disposeIn(task);
   TimeoutFallbackObserver<T> fallback = this.fallbackObserver;
   if (fallback != null)
    DisposableHelper.disposeIn(fallback);
  }

  @Override
  public final boolean isDisposed()
  {
   return get() == DisposableHelper.DISPOSED;
  }

  @Override
  public final void onError(Throwable e)
  {
   Disposable d = this.get();
   DisposableHelper dh = DisposableHelper.DISPOSED;
   if (d == dh || !this.compareAndSet(d, dh))
   {
    // An error after the stream ended cannot go downstream, so it goes to the global RxJavaPlugins
    // error handler instead of being dropped.
    RxJavaPlugins.onError(e);
    return;
   }

   DisposableHelper.disposeIn(task);
   downstream.onError(e);
  }

  @Override
  public final void run()
  {
   Disposable d = this.get();
   DisposableHelper dh = DisposableHelper.DISPOSED;
   if (d == dh || !this.compareAndSet(d, dh))
    return;

   // d is the upstream disposable, disposed here so the timed-out source stops working.
   if (d != null)
    d.dispose();

   Single fallback = this.fallback;
   if (fallback == null)
   {
    // For example, timeout 20 with TimeUnit.SECONDS reads "did not signal an event for 20
    // seconds".
    String message = "The source did not signal an event for " + timeout + " " + unit.toString().toLowerCase() + " and has been terminated.";
    TimeoutException error = new TimeoutException(message);
    downstream.onError(error);
   }
   else
   {
    this.fallback = null;
    fallback.subscribe(fallbackObserver);
   }
  }

  @Override
  public final void onSubscribe(Disposable d)
  {
   DisposableHelper.setOnce(this, d);
  }

  public static final class TimeoutFallbackObserver<T> extends AtomicReference<Disposable> implements SingleObserver<T>
  {
   public final SingleObserver<? super T> downstream;

   public TimeoutFallbackObserver(SingleObserver<? super T> downstream)
   {
    this.downstream = downstream;
   }

   @Override
   public final void onSuccess(T value)
   {
    downstream.onSuccess(value);
   }

   @Override
   public final void onSubscribe(Disposable d)
   {
    DisposableHelper.setOnce(this, d);
   }

   @Override
   public final void onError(Throwable e)
   {
    downstream.onError(e);
   }
  }
 }
}
