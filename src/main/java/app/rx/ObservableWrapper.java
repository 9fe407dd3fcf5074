package app.rx;

/**
 * Declares an empty constructor and completes each subscriber empty; other behaviour comes from Maybe.
 */
public final class ObservableWrapper<T> extends io.reactivex.rxjava3.core.Maybe<T> {
    public ObservableWrapper() {
    }

    @Override
    protected void subscribeActual(io.reactivex.rxjava3.core.MaybeObserver<? super T> observer) {
        io.reactivex.rxjava3.core.Maybe.<T>empty().subscribe(observer);
    }
}
