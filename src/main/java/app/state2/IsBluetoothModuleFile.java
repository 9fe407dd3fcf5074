/*
 * One-argument file predicate shared through INSTANCE. It casts the argument to File, so an
 * argument of any other type throws ClassCastException, and it returns the comparison result boxed
 * as a Boolean.
 */
package app.state2;

import device.protocol.FileTypes;

import java.io.File;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * True when FileTypes.getType reports code 3 for the file.
 */
public final class IsBluetoothModuleFile extends Lambda implements Function1 {
    public static final IsBluetoothModuleFile INSTANCE = new IsBluetoothModuleFile();
    @Override
    public Object invoke(Object obj) { File file = (File) obj; return Boolean.valueOf(FileTypes.getType(file) == 3); }
    public IsBluetoothModuleFile() { super(1); }
}
