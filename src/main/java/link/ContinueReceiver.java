/*
 * Stores a yes or no verdict on one reply in the caller's shared reference cell, which the caller
 * reads after delivery.
 */
package link;

import kotlin.jvm.internal.Ref;
import org.valleria.Framer;

/**
 * Decodes the reply to a write-file-continue request ({24, offset}): true when the device answers
 * {25, 1}, like every reply carries the request code plus one.
 */
public final class ContinueReceiver implements Framer.ByteSink {
    public final Ref.ObjectRef result;

    public ContinueReceiver(Ref.ObjectRef result) {
        this.result = result;
    }

    @Override
    public final void accept(byte[] bytes) {
        // The length test runs first, so an empty or one-byte reply yields false instead of an
        // index error.
        result.element = bytes.length >= 2 && bytes[0] == 25 && bytes[1] == 1;
    }
}
