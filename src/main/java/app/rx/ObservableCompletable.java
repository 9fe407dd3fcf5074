package app.rx;

/**
 * Declares no members; behaviour comes from Completable.
 */
public final class ObservableCompletable<T> extends io.reactivex.rxjava3.core.Completable {
}
