package app.state2;

import device.protocol.FileTypes;

import java.io.File;

/**
 * True when FileTypes.getType reports code 3 for the file.
 */
public final class IsZipFile extends k9.i_2 implements j9.l_2 {
    public static final IsZipFile INSTANCE = new IsZipFile();
    @Override
    public Object b0(Object obj) { File file = (File) obj; return Boolean.valueOf(FileTypes.getType(file) == 3); }
    public IsZipFile() { super(1); }
}
