/*
 * Holds the Bluetooth session to an access-control device and routes what happens on it through
 * one Android Handler. connect derives a product type from the device name, lazily creates a
 * MessageHandler over a Transport link, and queues a first frame whose callback object, chosen per
 * type, later builds the device-specific model from the returned config. MessageHandler turns
 * state changes, faults, frame sends, status, entries and text into numbered messages that
 * handleMessage applies to SessionHolder.INSTANCE and fans out to its listeners in order. reset
 * tears the handler down, and onFault either moves to AUTHORIZING or resets into FAULT.
 */
package app.mailrequest;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import app.access.AccessTransport;
import app.access.EepromImage;
import app.cardreader.CardReaderDevice;
import app.reader.CardConfig;
import app.reader.ReaderConfig;
import app.session.ConfigSession;
import app.session.ConfigWriteTransport;
import device.protocol.DeviceProtocol;
import device.protocol.AccessEvent;
import org.dorbezo.acmc.R;
import org.valleria.BluetoothFrame;
import org.valleria.Connection;
import org.valleria.PacketUtil;
import org.valleria.Transport;
import org.valleria.TransportFactory;
import intercom.IntercomDevice;
import util.ProductTypeUtil;
import configsync.ResponseParser;

/**
 * Every MessageHandler message acts on SessionHolder.INSTANCE, so that is the instance whose
 * fields change and whose listeners receive callbacks from the handler.
 */
public final class DeviceSession {

    /**
     * Starts OFFLINE, goes back to OFFLINE in reset, becomes FAULT or AUTHORIZING in onFault and
     * message 9, and takes whatever state message 0 carries.
     */
    public DeviceContext.DemandState state;
    /**
     * Cleared by connect and reset, and set after the reset in onFault and message 9 so that the
     * reset does not wipe it.
     */
    public Exception lastError;

    /**
     * Bluetooth name given to connect; getKeypadType and needsAuthorization read it, and the
     * per-type listeners pass it on to the device models they build.
     */
    public String deviceName;
    /**
     * Set only by message 10 on the handler thread and set to null by reset.
     */
    public Device connection;

    /**
     * Created lazily by connect and reused by later connect calls until reset closes its
     * connection and sets it to null.
     */
    public MessageHandler handler;

    /**
     * Notified by handleMessage and onFault in insertion order; addListener keeps it free of
     * duplicates.
     */
    public final ArrayList<SessionListener> listeners = new ArrayList<>();

    public DeviceSession() {
        state = DeviceContext.DemandState.OFFLINE;
    }

    /**
     * All methods default to no-ops, so a listener overrides only the events it needs; every call
     * comes from handleMessage or onFault.
     */
    public static abstract class SessionListener {

        public void onText(String message) {
        }

        public void onStatus(AccessEntry.AccessEntryKey key, String value) {
        }

        public void onEntry(AccessEntry entry) {
        }

        public void onEntries(AccessEvent[] entries) {
        }

        public void onStateChanged(DeviceContext.DemandState state, int progress) {
        }

    }

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that creates it, so
     * every message code below runs on that thread in queue order, and Connection callbacks are
     * reposted here instead of handled where they arrive.
     */
    public static final class MessageHandler extends Handler implements Connection.Listener, DeviceContext {

        /**
         * Opened on the given link in the constructor and closed by DeviceSession.reset, which
         * also removes this handler as its listener first.
         */
        public final Connection connection;
        /**
         * Last state and code passed to setState, kept only to suppress repeated identical
         * notifications; they start as null and 0.
         */
        public DemandState state;
        public int stateCode;

        /**
         * Throws Transport.Fault if the Connection cannot be built on the link, which connect
         * turns into a FAULT state through onFault.
         */
        public MessageHandler(Transport.Link channel) throws Transport.Fault {
            connection = new Connection(channel);
            connection.addListener(this);
        }

        /**
         * Posts message 0 only when the state or code differs from the last one sent: DISCOVERING
         * with phase 2 twice sends once, then DISCOVERING with 3 sends again. The fields update at
         * once on the calling thread, while listeners see the change later on the handler thread.
         */
        public void setState(DemandState state, int stateCode) {
            if (state != this.state || stateCode != this.stateCode) {
                obtainMessage(0, stateCode, -1, state)
                        .sendToTarget();
                this.state = state;
                this.stateCode = stateCode;
            }
        }

        /**
         * Codes: 0 state change, 1 transport fault, 2 single frame send, 3 frame send with
         * repeats, 4 runnable, 5 status, 6 entry, 7 entry list, 8 text, 9 general failure, 10
         * device model registration.
         */
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0: {
                    // The state is stored on the session before listeners run, so a listener
                    // reading registry.state sees the new value; arg1 is handed on as the progress
                    // argument.
                    DeviceSession registry = SessionHolder.INSTANCE;
                    DemandState state = (DemandState) message.obj;
                    int code = message.arg1;
                    registry.state = state;
                    // The size is re-read each pass, so a listener added during the loop is also
                    // called when it lands past the current index.
                    for (int i = 0; i < registry.listeners.size(); i++) {
                        SessionListener listener = registry.listeners.get(i);
                        listener.onStateChanged(state, code);
                    }
                    break;
                }
                case 1: {
                    // Runs the session's fault handling on this thread; DeviceSession.onFault
                    // chooses between AUTHORIZING and FAULT.
                    SessionHolder.INSTANCE.onFault((Transport.Fault) message.obj);
                    break;
                }
                case 2: {
                    BluetoothFrame frame = (BluetoothFrame) message.obj;
                    // A frame marked cancelled before its turn in the queue is dropped without
                    // sending.
                    if (!frame.cancelled) {
                        try {
                            connection.send(frame);
                        } catch (Transport.Fault e) {
                            // A send failure becomes a session fault, which may reset the session
                            // and close this handler's connection.
                            SessionHolder.INSTANCE.onFault(e);
                        }
                    }
                    break;
                }
                // Same single send as message 2, followed by an optional reschedule of the same
                // frame.
                case 3: {
                    BluetoothFrame frame = (BluetoothFrame) message.obj;
                    if (!frame.cancelled) {
                        try {
                            connection.send(frame);
                        } catch (Transport.Fault e) {
                            SessionHolder.INSTANCE.onFault(e);
                            // When the fault led to reset, the session no longer points at this
                            // handler, so the repeats stop here; when it only moved to AUTHORIZING
                            // the handler stays and repeats go on.
                            if (SessionHolder.INSTANCE.handler != this) {
                                break;
                            }
                        }
                    }
                    // Re-sends the frame after arg1 ms while attempts (arg2) remain
                    int delay = message.arg1;
                    int attempts = message.arg2;
                    // A delay of 0 or 1 ms or no attempts left ends the chain. Example: arg1 500
                    // and arg2 2 sends now and reposts with 1, sends after 500 ms and reposts with
                    // 0, then sends once more and stops, three sends in all.
                    if (delay > 1 && attempts > 0) {
                        BluetoothFrame pending = (BluetoothFrame) message.obj;
                        // Cancellation is checked again so a frame cancelled meanwhile is not
                        // rescheduled.
                        if (!pending.cancelled) {
                            sendMessageDelayed(obtainMessage(3, delay, attempts - 1, pending), delay);
                        }
                    }
                    break;
                }
                // Runs arbitrary work on this handler's thread; obj must be a Runnable or the cast
                // throws.
                case 4: {
                    ((Runnable) message.obj).run();
                    break;
                }
                case 5: {
                    DeviceSession registry = SessionHolder.INSTANCE;
                    // arg1 holds the key's ordinal as packed by sendStatus, so it must be a valid
                    // index into AccessEntryKey.values().
                    AccessEntry.AccessEntryKey key = AccessEntry.AccessEntryKey.values()[message.arg1];
                    for (int i = 0; i < registry.listeners.size(); i++) {
                        SessionListener listener = registry.listeners.get(i);
                        listener.onStatus(key, (String) message.obj);
                    }
                    break;
                }
                // Hands the same AccessEntry object to every listener.
                case 6: {
                    DeviceSession registry = SessionHolder.INSTANCE;
                    for (int i = 0; i < registry.listeners.size(); i++) {
                        SessionListener listener = registry.listeners.get(i);
                        listener.onEntry((AccessEntry) message.obj);
                    }
                    break;
                }
                // Delivers the whole AccessEvent array to each listener in one call.
                case 7: {
                    DeviceSession registry = SessionHolder.INSTANCE;
                    for (int i = 0; i < registry.listeners.size(); i++) {
                        SessionListener listener = registry.listeners.get(i);
                        listener.onEntries((AccessEvent[]) message.obj);
                    }
                    break;
                }
                // Delivers obj as text to each listener; arg1 is either -1 or an AccessEntryKey
                // ordinal.
                case 8: {
                    DeviceSession registry = SessionHolder.INSTANCE;
                    AccessEntry.AccessEntryKey key = (message.arg1 != -1) ? AccessEntry.AccessEntryKey.values()[message.arg1] : null;
                    for (int i = 0; i < registry.listeners.size(); i++) {
                        SessionListener listener = registry.listeners.get(i);
                        listener.onText((String) message.obj);
                    }
                    break;
                }
                // Unlike message 1, accepts any Exception and always resets, with no authorization
                // check, then notifies FAULT with progress 0.
                case 9: {
                    DeviceSession registry = SessionHolder.INSTANCE;
                    Exception e = (Exception) message.obj;
                    // reset runs first because it clears lastError and sets OFFLINE, which the
                    // next two lines then overwrite; it also drops this handler's queued messages
                    // 0 through 8.
                    registry.reset();
                    registry.lastError = e;
                    registry.state = DeviceContext.DemandState.FAULT;
                    for (int i = 0; i < registry.listeners.size(); i++) {
                        SessionListener listener = registry.listeners.get(i);
                        listener.onStateChanged(registry.state, 0);
                    }
                    break;
                }
                case 10: {
                    // Stores the device model object on the session; reset drops it again.
                    SessionHolder.INSTANCE.connection = (Device) message.obj;
                    break;
                }
            }
        }

        @Override
        public void onFault(Transport.Fault error) {
            obtainMessage(1, error)
                    .sendToTarget();
        }

        /**
         * Returns null for every incoming packet and handles none itself.
         */
        @Override
        public Transport.Fault onReceive(byte[] data) {
            return null;
        }

        /**
         * Packs the key as its ordinal in arg1 and the value in obj for message 5; arg2 is -1.
         */
        public void sendStatus(AccessEntry.AccessEntryKey key, String value) {
            obtainMessage(5, key.ordinal(), -1, value)
                    .sendToTarget();
        }

        /**
         * Queues one send of the frame as message 2; no repeat is scheduled.
         */
        public void sendFrame(BluetoothFrame frame) {
            obtainMessage(2, frame).sendToTarget();
        }

    }

    /**
     * The JVM creates INSTANCE when SessionHolder is first used, and it stays the one session all
     * handler messages act on.
     */
    public static final class SessionHolder {

        public static final DeviceSession INSTANCE = new DeviceSession();

    }

    // Maps a Bluetooth device name prefix to its product type
    public static int getDeviceType(String deviceName) {
        // Checks run top to bottom and the first match wins; null or an unmatched name yields 1.
        // The 550 and 560 checks also need 'p' at index 4, so 5501p gives 2 while 5501n falls
        // through and yields 1; 570 and 580 need five characters, so the bare name 570 yields 1.
        if (deviceName != null && deviceName.length() >= 5 && deviceName.startsWith("550") && deviceName.charAt(4) == 'p') {
            return 2;
        }
        if (deviceName != null && deviceName.length() >= 5 && deviceName.startsWith("560") && deviceName.charAt(4) == 'p') {
            return 3;
        }
        if (deviceName != null && deviceName.length() >= 5 && deviceName.startsWith("570")) {
            return 4;
        }
        if (deviceName != null && deviceName.length() >= 5 && deviceName.startsWith("580")) {
            return 5;
        }
        // From here only the prefix counts, with no length check, so the bare name 510 yields 6.
        if (deviceName != null && deviceName.startsWith("510")) {
            return 6;
        }
        if (deviceName != null && deviceName.startsWith("DSP")) {
            return 7;
        }
        if (deviceName != null && deviceName.startsWith("DSR")) {
            return 8;
        }
        if (deviceName != null && deviceName.startsWith("UPM")) {
            return 9;
        }
        if (deviceName != null && deviceName.startsWith("UPP")) {
            return 11;
        }
        if (deviceName != null && deviceName.startsWith("UPX")) {
            return 12;
        }
        if (deviceName != null && deviceName.startsWith("UPI")) {
            return 13;
        }
        if (deviceName != null && deviceName.startsWith("UPC")) {
            return 14;
        }
        if (deviceName != null && deviceName.startsWith("ECH")) {
            return 15;
        }
        if (deviceName != null && deviceName.startsWith("UPR")) {
            return 16;
        }
        if (deviceName != null && deviceName.startsWith("UXT")) {
            return 17;
        }
        if (deviceName != null && deviceName.startsWith("UCM")) {
            return 18;
        }
        if (deviceName != null && deviceName.startsWith("UCX")) {
            return 20;
        }
        if (deviceName != null && deviceName.startsWith("ECW")) {
            return 21;
        }
        if (deviceName != null && deviceName.startsWith("UCS")) {
            return 22;
        }
        // Results do not follow check order: UPE is checked late but gives 10, and ECM gives 19.
        if (deviceName != null && deviceName.startsWith("UPE")) {
            return 10;
        }
        if (deviceName != null && deviceName.startsWith("MPT")) {
            return 23;
        }
        if (deviceName != null && deviceName.startsWith("MPK")) {
            return 24;
        }
        if (deviceName != null && deviceName.startsWith("MP1")) {
            return 25;
        }
        if (deviceName != null && deviceName.startsWith("ECM")) {
            return 19;
        }
        if (deviceName != null && deviceName.startsWith("EOM")) {
            return 26;
        }
        if (deviceName != null && deviceName.startsWith("ECX")) {
            return 27;
        }
        if (deviceName != null && deviceName.startsWith("ECS")) {
            return 28;
        }
        if (deviceName != null && deviceName.startsWith("ECO")) {
            return 29;
        }
        if (deviceName != null && deviceName.startsWith("EOG")) {
            return 30;
        }
        return 1;
    }

    /**
     * Turns a product type from getDeviceType into a localized title; 0 throws
     * NullPointerException, and any value outside 1 to 30 gets the same unknown-device title as
     * type 1.
     */
    public static String getDeviceTitle(Context context, int deviceType) {
        if (deviceType == 0) {
            throw new NullPointerException();
        }
        switch (deviceType) {
            case 1: {
                return context.getString(R.string.title_device_unknown);
            }
            case 2: {
                return context.getString(R.string.title_device_ip_550);
            }
            case 3: {
                return context.getString(R.string.title_device_ip_560);
            }
            case 4: {
                return context.getString(R.string.title_device_ip_570);
            }
            case 5: {
                return context.getString(R.string.title_device_ip_580);
            }
            case 6: {
                return context.getString(R.string.title_device_ip_510);
            }
            case 7: {
                return context.getString(R.string.title_device_ip_desktop);
            }
            case 8: {
                return context.getString(R.string.title_device_ip_desktop_2541);
            }
            case 9: {
                return context.getString(R.string.title_device_ip_mini);
            }
            case 10: {
                return context.getString(R.string.title_device_ip_mini_v2);
            }
            case 11: {
                return context.getString(R.string.title_device_ip_mini_mifare);
            }
            case 12: {
                return context.getString(R.string.title_device_ip_maxi_mifare);
            }
            case 13: {
                return context.getString(R.string.title_device_ip_mini_mifare_intercom);
            }
            case 14: {
                return context.getString(R.string.title_device_ip_mini_mifare_intercom_combi);
            }
            case 15: {
                return context.getString(R.string.title_device_ip_mini_mifare_intercom_combi_v2);
            }
            case 16: {
                return context.getString(R.string.title_device_ip_rafb08);
            }
            case 17: {
                return context.getString(R.string.title_device_uxt);
            }
            case 18: {
                return context.getString(R.string.title_device_ip_sl_mini);
            }
            case 19: {
                return context.getString(R.string.title_device_ip_sl_mini_v2);
            }
            case 20: {
                return context.getString(R.string.title_device_ip_sl_maxi);
            }
            case 21: {
                return context.getString(R.string.title_device_ip_sl_maxi_v2);
            }
            case 22: {
                return context.getString(R.string.title_device_ip_sl_steel);
            }
            case 23: {
                return context.getString(R.string.title_device_maks_keypad_touch);
            }
            case 24: {
                return context.getString(R.string.title_device_maks_keypad_mini);
            }
            case 25: {
                return context.getString(R.string.title_device_maks_pro);
            }
            case 26: {
                return context.getString(R.string.title_device_ip_se_mini);
            }
            case 27: {
                return context.getString(R.string.title_device_ip_se_maxi);
            }
            case 28: {
                return context.getString(R.string.title_device_ip_se_steel);
            }
            case 29: {
                return context.getString(R.string.title_device_ip_se_oem);
            }
            case 30: {
                return context.getString(R.string.title_device_ip_se);
            }
        }
        return context.getString(R.string.title_device_unknown);
    }

    /**
     * With no handler, only state and error are reset, so a second call right after the first just
     * sets OFFLINE again.
     */
    public void reset() {
        if (handler != null) {
            if (connection != null) {
                connection = null;
            }
            // Drops queued messages 0 through 8 so a pending state change, fault, send, repeat,
            // runnable or listener callback from this handler does not run after the close.
            handler.removeMessages(0);
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler.removeMessages(3);
            handler.removeMessages(4);
            handler.removeMessages(5);
            handler.removeMessages(6);
            handler.removeMessages(7);
            handler.removeMessages(8);
            // Detaching first means no connection callback reaches this handler once it is closed.
            handler.connection.removeListener(handler);
            handler.connection.close();
            // Nulling the field lets the next connect build a new handler and link, and lets a
            // running message 3 see that its handler is no longer current.
            handler = null;
        }
        state = DeviceContext.DemandState.OFFLINE;
        lastError = null;
    }

    /**
     * Fault code 8 on a device that needs authorization keeps the handler open and moves to
     * AUTHORIZING; every other fault, and code 8 on a device that needs none, resets and records
     * FAULT. Listeners then get the resulting state with progress 0.
     */
    public void onFault(Transport.Fault error) {
        if (needsAuthorization() && error.code == 8) {
            state = DeviceContext.DemandState.AUTHORIZING;
        } else {
            reset();
            // Set after reset, which would otherwise clear it.
            lastError = error;
            state = DeviceContext.DemandState.FAULT;
        }
        for (int i = 0; i < listeners.size(); i++) {
            SessionListener listener = listeners.get(i);
            listener.onStateChanged(state, 0);
        }
    }

    /**
     * Reads the fifth character: e gives 3, n gives 2, p gives 1, c gives 4; any other character,
     * a name of four characters or fewer, or null gives 5. For example 5801p yields 1, the value
     * connect's case 5 tests for.
     */
    public int getKeypadType() {
        if (deviceName != null && deviceName.length() > 4) {
            char variant = deviceName.charAt(4);
            if (variant == 'e') {
                return 3;
            }
            if (variant == 'n') {
                return 2;
            }
            if (variant == 'p') {
                return 1;
            }
            if (variant == 'c') {
                return 4;
            }
        }
        return 5;
    }

    // Switches on the zero-based index of the product type
    public boolean needsAuthorization() {
        // Indices in the case list need no authorization and every other index does; the answer
        // sets the authorization flag passed with the password on each frame and decides whether
        // fault code 8 leads to AUTHORIZING.
        switch (ProductTypeUtil.normalize(getDeviceType(deviceName))) {
            case 0:
            case 1:
            case 2:
            case 6:
            case 7:
            case 22:
            case 23:
            case 24: {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true once the first frame is queued, before any reply arrives; returns false after
     * reporting a fault when the link cannot be created or the type has no case.
     */
    @SuppressLint("MissingPermission")
    public boolean connect(Context context, final BluetoothDevice device, String password) {
        lastError = null;
        // Set before the switch because needsAuthorization, getKeypadType and the listeners read
        // the name from this field.
        deviceName = device.getName();
        try {
            switch (ProductTypeUtil.normalize(getDeviceType(device.getName()))) {
                case 1: {
                    // An existing handler is reused with its link and framer as they are; only
                    // after reset does connect open a new link for the given device.
                    if (handler == null) {
                        handler = new MessageHandler(TransportFactory.create(context, device, new DeviceProtocol()));
                    }
                    // Indices 1 and 2 send AccessTransport with no authorization flag or password;
                    // from 3 on, each frame gets needsAuthorization() and the password.
                    handler.sendFrame(new AccessTransport(new DeviceListUpdateListener(this)));
                    break;
                }
                case 2: {
                    if (handler == null) {
                        handler = new MessageHandler(TransportFactory.create(context, device, new DeviceProtocol()));
                    }
                    handler.sendFrame(new AccessTransport(new DeviceListRefreshListener(this)));
                    break;
                }
                case 3:
                case 4: {
                    if (handler == null) {
                        handler = new MessageHandler(TransportFactory.create(context, device, new DeviceProtocol()));
                    }
                    // This listener gets the BluetoothDevice itself so it can derive the product
                    // type from device.getName().
                    handler.sendFrame(new AccessTransport(new DeviceListAddListener(this, device), needsAuthorization(), password));
                    break;
                }
                case 5: {
                    // The keypad variant from the name's fifth character picks between two
                    // listeners, which build a RestartingDevice with the same arguments.
                    if (getKeypadType() == 1) {
                        if (handler == null) {
                            handler = new MessageHandler(TransportFactory.create(context, device, new DeviceProtocol()));
                        }
                        handler.sendFrame(new AccessTransport(new DeviceListSelectListener(this), needsAuthorization(), password));
                    } else {
                        if (handler == null) {
                            handler = new MessageHandler(TransportFactory.create(context, device, new DeviceProtocol()));
                        }
                        handler.sendFrame(new AccessTransport(new DeviceListFilterListener(this), needsAuthorization(), password));
                    }
                    break;
                }
                case 6: {
                    if (handler == null) {
                        // Indices 6 and up put PacketUtil.SecureFramer on the link instead of
                        // DeviceProtocol.
                        handler = new MessageHandler(TransportFactory.create(context, device, new PacketUtil.SecureFramer()));
                    }
                    // The anonymous callbacks read the handler field when they are called, and
                    // onProgress reports each phase as a DISCOVERING state code.
                    handler.sendFrame(new ResponseParser(new ResponseParser.ResponseListener() {

                        @Override
                        public void onProgress(BluetoothFrame frame, int phase) {
                            handler.setState(DeviceContext.DemandState.DISCOVERING, phase);
                        }

                        @Override
                        public void onCardConfig(CardConfig config) {
                            new CardReaderDevice(handler, deviceName, config);
                        }

                    }, needsAuthorization(), password));
                    break;
                }
                case 7: {
                    if (handler == null) {
                        handler = new MessageHandler(TransportFactory.create(context, device, new PacketUtil.SecureFramer()));
                    }
                    handler.sendFrame(new ResponseParser(new ResponseParser.ResponseListener() {

                        @Override
                        public void onProgress(BluetoothFrame frame, int phase) {
                            handler.setState(DeviceContext.DemandState.DISCOVERING, phase);
                        }

                        @Override
                        public void onCardConfig(CardConfig config) {
                            new IntercomDevice(handler, deviceName, config);
                        }

                    }, needsAuthorization(), password));
                    break;
                }
                case 8: {
                    if (handler == null) {
                        handler = new MessageHandler(TransportFactory.create(context, device, new PacketUtil.SecureFramer()));
                    }
                    // ConfigWriteTransport replies deliver a ReaderConfig rather than a
                    // CardConfig, so the model is built in onConfigured.
                    handler.sendFrame(new ConfigWriteTransport(new ConfigWriteTransport.ConfigCallback() {
                        @Override
                        public void onProgress(BluetoothFrame frame, int phase) {
                            handler.setState(DeviceContext.DemandState.DISCOVERING, phase);
                        }

                        @Override
                        public void onConfigured(ReaderConfig config) {
                            new ConfigSession(handler, deviceName, config);
                        }
                    }, needsAuthorization(), password));
                    break;
                }
                case 9: {
                    if (handler == null) {
                        handler = new MessageHandler(TransportFactory.create(context, device, new PacketUtil.SecureFramer()));
                    }
                    handler.sendFrame(new ConfigWriteTransport(new ConfigWriteTransport.ConfigCallback() {
                        @Override
                        public void onProgress(BluetoothFrame frame, int phase) {
                            handler.setState(DeviceContext.DemandState.DISCOVERING, phase);
                        }

                        @Override
                        public void onConfigured(final ReaderConfig config) {
                            new ConfigSession.ConfigSessionVariant(handler, deviceName, config);
                        }
                    }, needsAuthorization(), password));
                    break;
                }
                case 10: {
                    if (handler == null) {
                        handler = new MessageHandler(TransportFactory.create(context, device, new PacketUtil.SecureFramer()));
                    }
                    // From here most indices hand a named listener class to ResponseParser; each
                    // builds one ConfigSession or ReaderProfile variant from the card config.
                    handler.sendFrame(new ResponseParser(new DeviceSearchListener(this), needsAuthorization(), password));
                    break;
                }
                case 11: {
                    if (handler == null) {
                        handler = new MessageHandler(TransportFactory.create(context, device, new PacketUtil.SecureFramer()));
                    }
                    handler.sendFrame(new ResponseParser(new DeviceInfoListener(this), needsAuthorization(), password));
                    break;
                }
                case 12: {
                    if (handler == null) {
                        handler = new MessageHandler(TransportFactory.create(context, device, new PacketUtil.SecureFramer()));
                    }
                    handler.sendFrame(new ResponseParser(new DeviceNameListener(this), needsAuthorization(), password));
                    break;
                }
                case 13: {
                    if (handler == null) {
                        handler = new MessageHandler(TransportFactory.create(context, device, new PacketUtil.SecureFramer()));
                    }
                    handler.sendFrame(new ResponseParser(new DeviceFaultListener(this), needsAuthorization(), password));
                    break;
                }
                case 14: {
                    if (handler == null) {
                        handler = new MessageHandler(TransportFactory.create(context, device, new PacketUtil.SecureFramer()));
                    }
                    handler.sendFrame(new ResponseParser(new DeviceResetListener(this), needsAuthorization(), password));
                    break;
                }
                case 15: {
                    if (handler == null) {
                        handler = new MessageHandler(TransportFactory.create(context, device, new PacketUtil.SecureFramer()));
                    }
                    handler.sendFrame(new ConfigWriteTransport(new ConfigWriteTransport.ConfigCallback() {
                        @Override
                        public void onProgress(BluetoothFrame frame, int phase) {
                            handler.setState(DeviceContext.DemandState.DISCOVERING, phase);
                        }

                        @Override
                        public void onConfigured(final ReaderConfig config) {
                            new ConfigSession.ConfigSessionLite(handler, deviceName, config);
                        }
                    }, needsAuthorization(), password));
                    break;
                }
                case 16: {
                    if (handler == null) {
                        handler = new MessageHandler(TransportFactory.create(context, device, new PacketUtil.SecureFramer()));
                    }
                    handler.sendFrame(new ResponseParser(new DeviceStatusListener(this), needsAuthorization(), password));
                    break;
                }
                case 17: {
                    if (handler == null) {
                        handler = new MessageHandler(TransportFactory.create(context, device, new PacketUtil.SecureFramer()));
                    }
                    handler.sendFrame(new ResponseParser(new DeviceLinkListener(this), needsAuthorization(), password));
                    break;
                }
                case 18: {
                    if (handler == null) {
                        handler = new MessageHandler(TransportFactory.create(context, device, new PacketUtil.SecureFramer()));
                    }
                    handler.sendFrame(new ResponseParser(new DeviceAuthListener(this), needsAuthorization(), password));
                    break;
                }
                case 19: {
                    if (handler == null) {
                        handler = new MessageHandler(TransportFactory.create(context, device, new PacketUtil.SecureFramer()));
                    }
                    handler.sendFrame(new ResponseParser(new DeviceSyncListener(this), needsAuthorization(), password));
                    break;
                }
                case 20: {
                    if (handler == null) {
                        handler = new MessageHandler(TransportFactory.create(context, device, new PacketUtil.SecureFramer()));
                    }
                    handler.sendFrame(new ResponseParser(new DeviceConfigListener(this), needsAuthorization(), password));
                    break;
                }
                case 21: {
                    if (handler == null) {
                        handler = new MessageHandler(TransportFactory.create(context, device, new PacketUtil.SecureFramer()));
                    }
                    handler.sendFrame(new ResponseParser(new DeviceReadListener(this), needsAuthorization(), password));
                    break;
                }
                case 22: {
                    if (handler == null) {
                        handler = new MessageHandler(TransportFactory.create(context, device, new PacketUtil.SecureFramer()));
                    }
                    // Indices 22 to 24 pair ConfigWriteTransport with FrameListener subclasses
                    // that build ReaderDevice variants.
                    handler.sendFrame(new ConfigWriteTransport(new CardWriteListener(this), needsAuthorization(), password));
                    break;
                }
                case 23: {
                    if (handler == null) {
                        handler = new MessageHandler(TransportFactory.create(context, device, new PacketUtil.SecureFramer()));
                    }
                    handler.sendFrame(new ConfigWriteTransport(new CardReadListener(this), needsAuthorization(), password));
                    break;
                }
                case 24: {
                    if (handler == null) {
                        handler = new MessageHandler(TransportFactory.create(context, device, new PacketUtil.SecureFramer()));
                    }
                    handler.sendFrame(new ConfigWriteTransport(new CardKeyListener(this), needsAuthorization(), password));
                    break;
                }
                case 25: {
                    if (handler == null) {
                        handler = new MessageHandler(TransportFactory.create(context, device, new PacketUtil.SecureFramer()));
                    }
                    handler.sendFrame(new ResponseParser(new IntercomListener(this), needsAuthorization(), password));
                    break;
                }
                case 26: {
                    if (handler == null) {
                        handler = new MessageHandler(TransportFactory.create(context, device, new PacketUtil.SecureFramer()));
                    }
                    handler.sendFrame(new ResponseParser(new IntercomCallListener(this), needsAuthorization(), password));
                    break;
                }
                case 27: {
                    if (handler == null) {
                        handler = new MessageHandler(TransportFactory.create(context, device, new PacketUtil.SecureFramer()));
                    }
                    handler.sendFrame(new ResponseParser(new IntercomStatusListener(this), needsAuthorization(), password));
                    break;
                }
                case 28: {
                    if (handler == null) {
                        handler = new MessageHandler(TransportFactory.create(context, device, new PacketUtil.SecureFramer()));
                    }
                    handler.sendFrame(new ResponseParser(new IntercomAudioListener(this), needsAuthorization(), password));
                    break;
                }
                case 29: {
                    if (handler == null) {
                        handler = new MessageHandler(TransportFactory.create(context, device, new PacketUtil.SecureFramer()));
                    }
                    handler.sendFrame(new ResponseParser(new IntercomDoorListener(this), needsAuthorization(), password));
                    break;
                }
                // An index with no case reports fault code 9 through onFault, whose reset also
                // closes any handler kept from an earlier connect, and returns false.
                default: {
                    onFault(new Transport.Fault(9));
                    return false;
                }
            }
        } catch (Transport.Fault e) {
            // A fault while building the MessageHandler or link takes the same fault path and also
            // returns false.
            onFault(e);
            return false;
        }
        return true;
    }

    /**
     * Being a non-static inner class, each subclass needs an owning session, supplied by
     * session.super(); onProgress reports each phase as a DISCOVERING state code through setState,
     * which drops repeats.
     */
    public abstract class DeviceEventListener implements ResponseParser.ResponseListener {

        public abstract void onCardConfig(CardConfig config);

        @Override
        public void onProgress(BluetoothFrame frame, int phase) {
            handler.setState(DeviceContext.DemandState.DISCOVERING, phase);
        }

    }

    /**
     * Same pattern for AccessTransport callbacks that deliver EEPROM images; the handler field is
     * read when progress arrives, not when the listener is built.
     */
    public abstract class DeviceListListener implements AccessTransport.SessionCallback {

        public abstract void onImages(ArrayList<EepromImage> images);

        @Override
        public void onProgress(BluetoothFrame frame, int phase) {
            handler.setState(DeviceContext.DemandState.DISCOVERING, phase);
        }

    }

    /**
     * Base for ConfigWriteTransport results delivering a ReaderConfig. Progress is reported the
     * same way.
     */
    public abstract class FrameListener implements ConfigWriteTransport.ConfigCallback {

        /**
         * Each subclass builds the ReaderDevice variant for its product type here.
         */
        public abstract void onConfigured(ReaderConfig settings);

        @Override
        public void onProgress(BluetoothFrame frame, int phase) {
            handler.setState(DeviceContext.DemandState.DISCOVERING, phase);
        }

    }

    /**
     * A listener already present by equals is ignored, so repeated registration causes no double
     * callbacks.
     */
    public void addListener(SessionListener listener) {
        if (listeners.contains(listener))
            return;
        listeners.add(listener);
    }

}
