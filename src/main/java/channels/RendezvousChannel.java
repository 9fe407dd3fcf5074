/*
 * Channel whose buffer always reports both full and empty. It passes its undelivered-element
 * handler to AbstractChannel and adds nothing else.
 */
package channels;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class RendezvousChannel<E> extends AbstractChannel<E> {
    @Override
    public final boolean isBufferAlwaysFull() { return true; }

    @Override
    public final boolean isBufferFull() { return true; }

    @Override
    public final boolean isBufferEmpty() { return true; }

    @Override
    public final boolean isEmptyImpl() { return true; }

    public RendezvousChannel(Function1<? super E, Unit> onUndeliveredElement) {
        super(onUndeliveredElement);
    }

}
