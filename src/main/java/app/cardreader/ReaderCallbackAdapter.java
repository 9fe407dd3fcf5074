package app.cardreader;

import app.mailrequest.Device;
import app.frames.SignalFrame;
import app.reader.ReaderConfig;
import org.valleria.BluetoothFrame;
import codec.ByteTransform;
import app.signal.ReaderSignal;

/**
 * Bridges SignalFrame completion to a ReaderSignal. The stored listener is cast back to
 * ReaderSignal on each signal; the reader is back at its defaults by then, and so is the
 * device's copy of its settings, with nothing pending.
 */
public final class ReaderCallbackAdapter implements SignalFrame.SignalListener {
    public final Device.Callback listener;
    public final ReaderConfig config;
    public final ByteTransform defaults;

    public ReaderCallbackAdapter(ReaderSignal listener, ReaderConfig config, ByteTransform defaults){
        this.listener = listener;
        this.config = config;
        this.defaults = defaults;
    }

    @Override public final void onProgress(BluetoothFrame task, int progress) {}
    @Override public final void onSignal() {
        this.config.loadFields(this.defaults);
        this.config.backupSettings();
        ((ReaderSignal) this.listener).complete();
    }
}
