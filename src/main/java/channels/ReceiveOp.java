/*
 * Receiver contract: ConflatedChannel calls tryResume, and on a non-null result completeResume,
 * then resumeToken.
 */
package channels;

import kotlinx.coroutines.internal.Symbol;

public interface ReceiveOp<E> {
    public void completeResume(E element);

    public Object resumeToken();

    public Symbol tryResume(Object value);
}
