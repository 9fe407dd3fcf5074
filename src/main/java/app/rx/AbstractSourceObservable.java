/*
 * Base for operators that wrap one upstream Observable, kept in source so subclasses can subscribe
 * to it when they are subscribed.
 */
package app.rx;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

public abstract class AbstractSourceObservable<T, U> extends Observable<U> {

    public AbstractSourceObservable(Observable source) {
        this.source = source;
    }

    public final ObservableSource<T> source;
}
