/*
 * Fills the caller's shared reference cell only when the reply passes every check; otherwise the
 * cell keeps whatever it held before.
 */
package link;

import kotlin.jvm.internal.Ref;
import org.valleria.Framer;
import org.valleria.PacketUtil;

/**
 * Decodes a property reply {6, type, status, value...} into its value; a refused (status 0) or
 * unavailable (type or status 0xFF) property leaves the result unset.
 */
public final class PropertyReceiver implements Framer.ByteSink {
    public final Ref.ObjectRef result;

    public PropertyReceiver(Ref.ObjectRef result) {
        this.result = result;
    }

    @Override
    public final void accept(byte[] bytes) {
        // Byte -1 is 0xFF; a length above 3 means at least one value byte follows the three header
        // bytes.
        if (PacketUtil.isPacket(bytes) && bytes.length > 3 && bytes[2] != 0 && bytes[1] != -1 && bytes[2] != -1) {
            result.element = PacketUtil.payloadOf(bytes);
        }
    }
}
