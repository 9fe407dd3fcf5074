/*
 * Coroutine that closes its channel when it ends. Cancellation closes it with the cause, and
 * completion closes it with no cause.
 */
package channels;

import app.util.bytes.ByteStrings2;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;

public final class ProducerCoroutine<E> extends ChannelCoroutine implements ProducerScope<E> {
    public ProducerCoroutine(CoroutineContext parentContext, AbstractChannel channel) {
        super(parentContext, channel);
    }

    @Override
    public final boolean isActive() {
        return super.isActive();
    }

    @Override
    public final void onCancelled(Throwable cause, boolean handled) {
        // If close returns false and no handler took the cause, the cause goes to
        // handleCoroutineException with the coroutine context.
        if (!channel.close(cause) && !handled) {
            ByteStrings2.handleCoroutineException(this.context, cause);
        }
    }

    @Override
    public final void onCompleted(Object value) {
        Unit value2 = (Unit) value;
        channel.close(null);
    }
}
