/*
 * File predicate shared through INSTANCE that reads at most the first 17 bytes and checks the lead
 * byte. It opens the stream itself, and CloseableKt.closeFinally closes it on every path after the
 * open.
 */
package app.state2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * A file predicate that returns false instead of throwing when the file cannot be opened or read.
 */
public final class IsChunkDataFile extends Lambda implements Function1 {
    public static final IsChunkDataFile INSTANCE = new IsChunkDataFile();
    @Override
    public Object invoke(Object obj) {
        File file = (File) obj;
        boolean z = false;
        FileInputStream fis;
        try {
            // A missing or unreadable file ends here with false, since FileNotFoundException is an
            // IOException.
            fis = new FileInputStream(file);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        try {
            try {
                // A file shorter than 17 bytes, or a short read, gives false even when the first
                // byte matches.
                byte[] header = new byte[17];
                // A single read call only; no loop retries a partial read.
                int read = fis.read(header, 0, 17);
                // a full 17-byte header whose first byte is 0x9C
                if (read == 17 && header[0] == -100) {
                    z = true;
                }
            } catch (Throwable th) {
                // Closes the stream along with the original error and then rethrows it.
                CloseableKt.closeFinally(fis, th);
                throw th;
            }
            // The result is captured before the close, so an IOException thrown by close also
            // lands in the catch below and gives false.
            Boolean result = z;
            // Closes the stream on the normal path; an IOException from the read gives false.
            CloseableKt.closeFinally(fis, null);
            return result;
        } catch (IOException e) {
            return false;
        }
    }
    public IsChunkDataFile() { super(1); }
}
