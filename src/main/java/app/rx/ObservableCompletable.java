package app.rx;

/**
 * Completes each subscriber; other behaviour comes from Completable.
 */
public final class ObservableCompletable<T> extends io.reactivex.rxjava3.core.Completable {

    @Override
    protected void subscribeActual(io.reactivex.rxjava3.core.CompletableObserver observer) {
        io.reactivex.rxjava3.core.Completable.complete().subscribe(observer);
    }
}
