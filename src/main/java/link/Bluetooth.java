/*
 * Holds link objects shared across the whole process: one framer instance and two request kinds.
 * Each request kind is built on first access through Kotlin's lazy delegate; the command kind is
 * created with false and the chunk kind with true.
 */
package link;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import org.valleria.PacketUtil;
import org.valleria.Transport;

/**
 * The secure framing of the BLE link, used to tunnel the same commands through NFC. Commands go
 * out encrypted; data chunks and their replies go raw.
 */
public final class Bluetooth {
    public static final PacketUtil.SecureFramer framer = new PacketUtil.SecureFramer();

    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads still build a single
     * Request, and every later read returns that same one.
     */
    public static final Lazy<Transport.Request> commandType = LazyKt.lazy(new Function0<Transport.Request>() {
        @Override
        public Transport.Request invoke() {
            return new Transport.Request(false);
        }
    });

    public static final Lazy<Transport.Request> chunkType = LazyKt.lazy(new Function0<Transport.Request>() {
        @Override
        public Transport.Request invoke() {
            return new Transport.Request(true);
        }
    });
}
