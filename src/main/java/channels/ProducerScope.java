/*
 * A coroutine scope that is also a send channel, as ProducerCoroutine implements.
 */
package channels;

import kotlinx.coroutines.CoroutineScope;

public interface ProducerScope<E> extends CoroutineScope, SendChannel<E> {
}
