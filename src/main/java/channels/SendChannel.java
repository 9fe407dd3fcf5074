/*
 * Sending side of a channel: offer without suspending, send with a continuation, and close with an
 * optional cause.
 */
package channels;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface SendChannel<E> {
    public Object offer(E element);

    public boolean close(Throwable cause);

    public Object send(E element, Continuation<? super Unit> continuation);
}
