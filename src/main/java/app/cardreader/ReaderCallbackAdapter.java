package app.cardreader;

import app.mailrequest.Device;
import app.frames.SignalFrame;
import org.valleria.BluetoothFrame;
import app.signal.ReaderSignal;

/**
 * Bridges SignalFrame completion to a ReaderSignal. The stored listener is cast back to
 * ReaderSignal on each signal.
 */
public final class ReaderCallbackAdapter implements SignalFrame.SignalListener {
    public final Device.Callback listener;

    public ReaderCallbackAdapter(ReaderSignal listener){
        this.listener = listener;
    }

    @Override public final void onProgress(BluetoothFrame task, int progress) {}
    @Override public final void onSignal() { ((ReaderSignal) this.listener).complete(); }
}
