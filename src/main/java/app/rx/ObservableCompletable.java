package app.rx;

/**
 * Declares no members; behaviour comes from e8.a_2.
 */
public final class ObservableCompletable<T> extends e8.a_2 {
}
