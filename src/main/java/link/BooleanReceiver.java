/*
 * Writes its verdict into the caller's shared Kotlin reference cell, so the caller reads the
 * outcome from result.element after the framer has delivered the reply.
 */
package link;

import kotlin.jvm.internal.Ref;
import org.valleria.Framer;
import org.valleria.PacketUtil;

/**
 * Decodes the reply to a write-file request: true when the device accepts the file ({11,1}).
 */
public final class BooleanReceiver implements Framer.ByteSink {
    public final Ref.ObjectRef result;

    public BooleanReceiver(Ref.ObjectRef result) {
        this.result = result;
    }

    @Override
    public final void accept(byte[] bytes) {
        result.element = PacketUtil.isStatus(bytes);
    }
}
