package app.state2;

import device.protocol.FileTypes;

import java.io.File;

/**
 * True when FileTypes.getType reports code 2 for the file.
 */
public final class IsDirectory extends k9.i_2 implements j9.l_2 {
    public static final IsDirectory INSTANCE = new IsDirectory();
    @Override
    public Object b0(Object obj) { File file = (File) obj; return Boolean.valueOf(FileTypes.getType(file) == 2); }
    public IsDirectory() { super(1); }
}
