/*
 * Supplies reader-specific answers to the ConfigSession it extends, reading settings from the
 * CardConfig held in the inherited config. The base class fixes the shared answers: profile count
 * and MIFARE profile keys from the config, a framed FrameSequence transport, a fresh
 * ProtocolSelection and profile index 3. Each nested subclass pairs one device type number with
 * the only option code it accepts. It also lists the card features and Wiegand formats it offers,
 * and these go through the inherited filters before being returned.
 */
package reader.profile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.mailrequest.CardSettings;
import app.mailrequest.DeviceSession;
import app.reader.CardConfig;
import app.reader.ReaderConfig;
import app.session.TransportProgressListener;
import org.valleria.BluetoothFrame;
import app.selection.ProtocolSelection;
import app.session.ConfigSession;
import configsync.FrameSequence;

public abstract class ReaderProfile extends ConfigSession {

/**
 * Each getter casts the inherited config to CardConfig, so config must hold a CardConfig or a
 * ClassCastException follows; values are read on every call, not cached.
 */
public final boolean get_strictMode() { return ((CardConfig) config).strictMode; }
public final boolean get_encrypted() { return ((CardConfig) config).encrypted; }
public final boolean get_supportsExtendedMode() { return ((CardConfig) config).capabilities.extendedMode; }
public final int get_version() { return ((CardConfig) config).version; }
public final boolean get_checksumEnabled() { return ((CardConfig) config).checksumEnabled; }

public ReaderProfile(DeviceSession.MessageHandler h, String name, CardConfig cfg) {
super(h, name, cfg);
}

@Override
public final int indexOfProfile(CardSettings.MifareProfile p) {
        // Returns 3 for every profile; the argument is never read.
        return 3;
    }

/**
 * The MIFARE profiles the reader reported (profile count of its card-reader state), as the
 * profile list shows them.
 */
@Override
public final int getCount() {
        return ((CardConfig) this.config).profileCount;
    }

@Override
public final ArrayList getKeys() {
        // Copies the first profileCount MifareProfile constants, in declaration order, into a new
        // list: a count of 2 yields the first two. A negative count, or one above the number of
        // constants, throws IndexOutOfBoundsException.
        return new ArrayList<>(Arrays.asList(CardSettings.MifareProfile.values()).subList(0, ((CardConfig) this.config).profileCount));
    }

/**
 * Reads requiresAuth from the current config on each call, like the getters above.
 */
public final boolean getRequiresAuth() {
        return ((CardConfig) this.config).requiresAuth();
    }

@Override
public final BluetoothFrame createConfigTransport(TransportProgressListener listener, ReaderConfig cfg) {
    // Casts the cfg argument, not the stored config, so the caller must pass a CardConfig.
    return new FrameSequence(listener, (CardConfig) cfg);
}

@Override
public final ProtocolSelection createOptions() {
        // A new ProtocolSelection is built on each call.
        return new ProtocolSelection();
    }

/**
 * Every subclass is framed, since none can override this final method.
 */
public final boolean isFramed() {
        return true;
    }

/**
 * Has four features and no MIFARE; its eleven formats run from WIEGAND_AUTO to WIEGAND_64 plus
 * OSDP, without the RS and touch-memory formats the other profiles add.
 */
public static final class InnerRangeReaderProfile extends ReaderProfile {
    @Override
    public final int getDeviceType() {
        return 29;
    }

    /**
     * Only 629 is accepted. In four subclasses the code is 600 plus the device type; the legacy
     * profile (26 and 630) and the RS profile (30 and 633) do not follow that pattern.
     */
    @Override
    public final boolean hasOption(int code) {
        return code == 629;
    }

    public InnerRangeReaderProfile(DeviceSession.MessageHandler h, String name, CardConfig cfg) {
        // Each constructor only forwards to ReaderProfile and adds no state.
        super(h, name, cfg);
    }

    @Override
    public final List<CardSettings.CardFeature> getTechnologies() {
        // The list is fixed here; the inherited filterReaderTypes decides what is returned.
        return filterReaderTypes(Arrays.asList(new CardSettings.CardFeature[]{CardSettings.CardFeature.ASK,
                CardSettings.CardFeature.FSK, CardSettings.CardFeature.BLUETOOTH,
                CardSettings.CardFeature.INNER_RANGE}));
    }

    @Override
    public final List<CardSettings.WiegandFormat> getFormats() {
        // The formats are listed in this order, and the inherited filterWiegandTypes result is
        // returned as it is.
        return filterWiegandTypes(Arrays.asList(new CardSettings.WiegandFormat[]{
                CardSettings.WiegandFormat.WIEGAND_AUTO, CardSettings.WiegandFormat.WIEGAND_26,
                CardSettings.WiegandFormat.WIEGAND_32, CardSettings.WiegandFormat.WIEGAND_34,
                CardSettings.WiegandFormat.WIEGAND_37, CardSettings.WiegandFormat.WIEGAND_40,
                CardSettings.WiegandFormat.WIEGAND_42, CardSettings.WiegandFormat.WIEGAND_56,
                CardSettings.WiegandFormat.WIEGAND_58, CardSettings.WiegandFormat.WIEGAND_64,
                CardSettings.WiegandFormat.OSDP}));
    }
}

/**
 * Has the same five features and fifteen formats as InnerRangeMifareReaderProfile and the legacy
 * profile; only device type 27 and option code 627 set it apart.
 */
public static final class InnerRangeMifareAltReaderProfile extends ReaderProfile {
    @Override
    public final int getDeviceType() {
        return 27;
    }

    @Override
    public final boolean hasOption(int code) {
        return code == 627;
    }

    public InnerRangeMifareAltReaderProfile(DeviceSession.MessageHandler h, String name, CardConfig cfg) {
        super(h, name, cfg);
    }

    @Override
    public final List<CardSettings.CardFeature> getTechnologies() {
        // These lists are identical in all three MIFARE InnerRange profiles, so a change meant for
        // all of them must be made in each class.
        return filterReaderTypes(Arrays.asList(new CardSettings.CardFeature[]{CardSettings.CardFeature.ASK,
                CardSettings.CardFeature.FSK, CardSettings.CardFeature.BLUETOOTH,
                CardSettings.CardFeature.INNER_RANGE, CardSettings.CardFeature.MIFARE}));
    }

    @Override
    public final List<CardSettings.WiegandFormat> getFormats() {
        return filterWiegandTypes(Arrays.asList(new CardSettings.WiegandFormat[]{
                CardSettings.WiegandFormat.WIEGAND_AUTO, CardSettings.WiegandFormat.WIEGAND_26,
                CardSettings.WiegandFormat.WIEGAND_32, CardSettings.WiegandFormat.WIEGAND_34,
                CardSettings.WiegandFormat.WIEGAND_37, CardSettings.WiegandFormat.WIEGAND_40,
                CardSettings.WiegandFormat.WIEGAND_42, CardSettings.WiegandFormat.WIEGAND_56,
                CardSettings.WiegandFormat.WIEGAND_58, CardSettings.WiegandFormat.WIEGAND_64,
                CardSettings.WiegandFormat.RS_INTERFACE, CardSettings.WiegandFormat.RS_PRO,
                CardSettings.WiegandFormat.TOUCH_MEMORY_26, CardSettings.WiegandFormat.TOUCH_MEMORY_40,
                CardSettings.WiegandFormat.OSDP}));
    }
}

/**
 * Adds MIFARE to the four InnerRange features and offers fifteen formats: the InnerRange eleven
 * plus RS_INTERFACE, RS_PRO and both touch-memory formats. Device type 28 and option 628 identify
 * it.
 */
public static final class InnerRangeMifareReaderProfile extends ReaderProfile {
    @Override
    public final int getDeviceType() {
        return 28;
    }

    @Override
    public final boolean hasOption(int code) {
        return code == 628;
    }

    public InnerRangeMifareReaderProfile(DeviceSession.MessageHandler h, String name, CardConfig cfg) {
        super(h, name, cfg);
    }

    @Override
    public final List<CardSettings.CardFeature> getTechnologies() {
        return filterReaderTypes(Arrays.asList(new CardSettings.CardFeature[]{CardSettings.CardFeature.ASK,
                CardSettings.CardFeature.FSK, CardSettings.CardFeature.BLUETOOTH,
                CardSettings.CardFeature.INNER_RANGE, CardSettings.CardFeature.MIFARE}));
    }

    @Override
    public final List<CardSettings.WiegandFormat> getFormats() {
        return filterWiegandTypes(Arrays.asList(new CardSettings.WiegandFormat[]{
                CardSettings.WiegandFormat.WIEGAND_AUTO, CardSettings.WiegandFormat.WIEGAND_26,
                CardSettings.WiegandFormat.WIEGAND_32, CardSettings.WiegandFormat.WIEGAND_34,
                CardSettings.WiegandFormat.WIEGAND_37, CardSettings.WiegandFormat.WIEGAND_40,
                CardSettings.WiegandFormat.WIEGAND_42, CardSettings.WiegandFormat.WIEGAND_56,
                CardSettings.WiegandFormat.WIEGAND_58, CardSettings.WiegandFormat.WIEGAND_64,
                CardSettings.WiegandFormat.RS_INTERFACE, CardSettings.WiegandFormat.RS_PRO,
                CardSettings.WiegandFormat.TOUCH_MEMORY_26, CardSettings.WiegandFormat.TOUCH_MEMORY_40,
                CardSettings.WiegandFormat.OSDP}));
    }
}

/**
 * Shares its features and formats with the other two MIFARE InnerRange profiles and differs only
 * in device type 26 and option code 630.
 */
public static final class InnerRangeMifareLegacyReaderProfile extends ReaderProfile {
    @Override
    public final int getDeviceType() {
        return 26;
    }

    @Override
    public final boolean hasOption(int code) {
        return code == 630;
    }

    public InnerRangeMifareLegacyReaderProfile(DeviceSession.MessageHandler h, String name, CardConfig cfg) {
        super(h, name, cfg);
    }

    @Override
    public final List<CardSettings.CardFeature> getTechnologies() {
        return filterReaderTypes(Arrays.asList(new CardSettings.CardFeature[]{CardSettings.CardFeature.ASK,
                CardSettings.CardFeature.FSK, CardSettings.CardFeature.BLUETOOTH,
                CardSettings.CardFeature.INNER_RANGE, CardSettings.CardFeature.MIFARE}));
    }

    @Override
    public final List<CardSettings.WiegandFormat> getFormats() {
        return filterWiegandTypes(Arrays.asList(new CardSettings.WiegandFormat[]{
                CardSettings.WiegandFormat.WIEGAND_AUTO, CardSettings.WiegandFormat.WIEGAND_26,
                CardSettings.WiegandFormat.WIEGAND_32, CardSettings.WiegandFormat.WIEGAND_34,
                CardSettings.WiegandFormat.WIEGAND_37, CardSettings.WiegandFormat.WIEGAND_40,
                CardSettings.WiegandFormat.WIEGAND_42, CardSettings.WiegandFormat.WIEGAND_56,
                CardSettings.WiegandFormat.WIEGAND_58, CardSettings.WiegandFormat.WIEGAND_64,
                CardSettings.WiegandFormat.RS_INTERFACE, CardSettings.WiegandFormat.RS_PRO,
                CardSettings.WiegandFormat.TOUCH_MEMORY_26, CardSettings.WiegandFormat.TOUCH_MEMORY_40,
                CardSettings.WiegandFormat.OSDP}));
    }
}

/**
 * Offers MIFARE without INNER_RANGE, four features in all, with the same fifteen formats as the
 * MIFARE InnerRange profiles; device type 30 pairs with option 633.
 */
public static final class MifareRsReaderProfile extends ReaderProfile {
    @Override
    public final int getDeviceType() {
        return 30;
    }

    @Override
    public final boolean hasOption(int code) {
        return code == 633;
    }

    public MifareRsReaderProfile(DeviceSession.MessageHandler h, String name, CardConfig cfg) {
        super(h, name, cfg);
    }

    @Override
    public final List<CardSettings.CardFeature> getTechnologies() {
        // Unlike the other four profiles, this list leaves out INNER_RANGE.
        return filterReaderTypes(Arrays.asList(new CardSettings.CardFeature[]{CardSettings.CardFeature.ASK,
                CardSettings.CardFeature.FSK, CardSettings.CardFeature.BLUETOOTH,
                CardSettings.CardFeature.MIFARE}));
    }

    @Override
    public final List<CardSettings.WiegandFormat> getFormats() {
        return filterWiegandTypes(Arrays.asList(new CardSettings.WiegandFormat[]{
                CardSettings.WiegandFormat.WIEGAND_AUTO, CardSettings.WiegandFormat.WIEGAND_26,
                CardSettings.WiegandFormat.WIEGAND_32, CardSettings.WiegandFormat.WIEGAND_34,
                CardSettings.WiegandFormat.WIEGAND_37, CardSettings.WiegandFormat.WIEGAND_40,
                CardSettings.WiegandFormat.WIEGAND_42, CardSettings.WiegandFormat.WIEGAND_56,
                CardSettings.WiegandFormat.WIEGAND_58, CardSettings.WiegandFormat.WIEGAND_64,
                CardSettings.WiegandFormat.RS_INTERFACE, CardSettings.WiegandFormat.RS_PRO,
                CardSettings.WiegandFormat.TOUCH_MEMORY_26, CardSettings.WiegandFormat.TOUCH_MEMORY_40,
                CardSettings.WiegandFormat.OSDP}));
    }
}
}
