package app.state2;

import app.mailrequest.Device;

import java.io.File;

/**
 * Parses a file with the parser that the given Device supplies.
 */
public final class ParseFile extends k9.i_2 implements j9.l_2 {
    public final Device settings;
    @Override
    public Object b0(Object obj) { File file = (File) obj; return this.settings.getParser().parse(file); }
    public ParseFile(Device settings) { super(1); this.settings = settings; }
}
