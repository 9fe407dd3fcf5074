/*
 * One-argument function that casts its argument to File and returns Boolean true only when
 * FileTypes.getType reports type code 2; a shared INSTANCE is provided.
 */
package app.state2;

import device.protocol.FileTypes;

import java.io.File;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class IsDirectory extends Lambda implements Function1 {
    public static final IsDirectory INSTANCE = new IsDirectory();
    @Override
    public Object invoke(Object obj) { File file = (File) obj; return Boolean.valueOf(FileTypes.getType(file) == 2); }
    public IsDirectory() { super(1); }
}
