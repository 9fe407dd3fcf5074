/*
 * Receiving side of a channel. receive and receiveOrNull take the continuation to resume, in
 * Kotlin's suspend style; poll returns without suspending, and cancel takes a cause.
 */
package channels;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.channels.ChannelIterator;
import kotlinx.coroutines.channels.ChannelResult;

public interface ReceiveChannel<E> {
    public void cancel(CancellationException cause);

    public Object receive(Continuation<? super E> continuation);

    public Object receiveOrNull(Continuation<? super ChannelResult<? extends E>> continuation);

    public ChannelIterator<E> iterator();

    public Object poll();
}
