package app.rx;

/**
 * Declares only an empty constructor; behaviour comes from Maybe.
 */
public final class ObservableWrapper<T> extends io.reactivex.rxjava3.core.Maybe<T> {
    public ObservableWrapper() {
    }
}
