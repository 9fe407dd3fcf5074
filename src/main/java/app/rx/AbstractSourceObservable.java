package app.rx;

/**
 * Keeps the single upstream that subclasses subscribe to.
 */
public abstract class AbstractSourceObservable<T, U> extends e8.d_2<U> {

    public AbstractSourceObservable(e8.d_2 source) {
        this.source = source;
    }

    public final e8.e<T> source;
}
