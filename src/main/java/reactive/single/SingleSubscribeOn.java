/*
 * Subscribes to the source Single on the given scheduler rather than on the caller's thread.
 * subscribeActual passes a SubscribeOnObserver downstream first, then schedules it; its run
 * subscribes to the source, and results go straight downstream on whatever thread the source
 * signals. The observer keeps two disposables: its own reference holds the upstream one, and
 * sequential holds the scheduled task.
 */
package reactive.single;

import disposable.DisposableHelper;
import disposable.ReferenceDisposable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.concurrent.atomic.AtomicReference;

public final class SingleSubscribeOn<T> extends Single<T>
{
 public final Single source;
 public final Scheduler scheduler;

 public SingleSubscribeOn(Single source, Scheduler scheduler)
 {
  this.source = source;
  this.scheduler = scheduler;
 }

 @Override
 public final void subscribeActual(final SingleObserver<? super T> s)
 {
  SubscribeOnObserver parent = new SubscribeOnObserver<>(source, s);
  // onSubscribe comes before scheduling so the downstream can dispose even before the task runs.
  s.onSubscribe(parent);
  Disposable disposable = scheduler.scheduleDirect(parent);
  ReferenceDisposable sequential = parent.sequential;
  DisposableHelper.replace(sequential, disposable);
 }

 public static final class SubscribeOnObserver<T> extends AtomicReference<Disposable> implements SingleObserver<T>, Disposable, Runnable
 {
  public final SingleObserver<? super T> downstream;
  public final Single source;
  public final ReferenceDisposable sequential;

  public SubscribeOnObserver(Single source, SingleObserver<? super T> downstream)
  {
   this.downstream = downstream;
   this.source = source;
   this.sequential = new ReferenceDisposable();
  }

  @Override
  public final void dispose()
  {
   // Disposing both the upstream and the scheduled task stops a subscription that has not started
   // yet as well as one in progress.
   DisposableHelper.disposeIn(this);
   ReferenceDisposable sequential = this.sequential;
   DisposableHelper.disposeIn(sequential);
  }

  @Override
  public final boolean isDisposed()
  {
   return get() == DisposableHelper.DISPOSED;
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

  @Override
  public final void run()
  {
   source.subscribe(this);
  }
 }
}
