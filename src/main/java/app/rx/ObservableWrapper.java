package app.rx;

/**
 * Declares only an empty constructor; behaviour comes from e8.c_2.
 */
public final class ObservableWrapper<T> extends e8.c_2<T> {
    public ObservableWrapper() {
    }
}
