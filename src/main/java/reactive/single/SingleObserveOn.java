/*
 * Wraps a Single so its result reaches the downstream observer on the given scheduler. Subscribing
 * hands an ObserveOnObserver to the source; it stores the success value or the error and schedules
 * itself, and run then delivers whatever was stored. The observer is also the Disposable given
 * downstream, and its AtomicReference holds first the upstream disposable, then the scheduled
 * task.
 */
package reactive.single;

import disposable.DisposableHelper;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.concurrent.atomic.AtomicReference;

public final class SingleObserveOn<T> extends Single<T>
{
 public final Single source;
 public final Scheduler scheduler;

 public SingleObserveOn(Single source, Scheduler scheduler)
 {
  this.source = source;
  this.scheduler = scheduler;
 }

 @Override
 public final void subscribeActual(SingleObserver<? super T> observer)
 {
  ObserveOnObserver parent = new ObserveOnObserver<>(observer, scheduler);
  source.subscribe(parent);
 }

 public static final class ObserveOnObserver<T> extends AtomicReference<Disposable> implements SingleObserver<T>, Disposable, Runnable
 {
  public final SingleObserver<? super T> downstream;
  public final Scheduler scheduler;
  public T value;
  public Throwable error;

  public ObserveOnObserver(SingleObserver<? super T> downstream, Scheduler scheduler)
  {
   this.downstream = downstream;
   this.scheduler = scheduler;
  }

  @Override
  public final void onSuccess(T value)
  {
   this.value = value;
   // Replacing the upstream reference with the scheduled task lets dispose cancel the pending
   // delivery; value is written before scheduling so run sees it.
   DisposableHelper.replace(this, scheduler.scheduleDirect(this));
  }

  @Override
  public final void onSubscribe(Disposable d)
  {
   if (DisposableHelper.setOnce(this, d))
    downstream.onSubscribe(this);
  }

  @Override
  public final void onError(Throwable e)
  {
   error = e;
   DisposableHelper.replace(this, scheduler.scheduleDirect(this));
  }

  @Override
  public final void run()
  {
   Throwable e = error;

   SingleObserver<? super T> s = downstream;
   // An error takes precedence; value is only delivered when no error was stored.
   if (e != null)
    s.onError(e);
   else
    s.onSuccess(value);
  }

  @Override
  public final void dispose()
  {
   DisposableHelper.disposeIn(this);
  }

  @Override
  public final boolean isDisposed()
  {
   return get() == DisposableHelper.DISPOSED;
  }
 }
}
