/*
 * One-argument function that casts its argument to File and returns whatever the held Device's
 * config produces when importing from that file.
 */
package app.state2;

import app.mailrequest.Device;

import java.io.File;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ParseFile extends Lambda implements Function1 {
    public final Device settings;
    @Override
    public Object invoke(Object obj) { File file = (File) obj; return this.settings.getConfig().importFrom(file); }
    public ParseFile(Device settings) { super(1); this.settings = settings; }
}
