/*
 * Setting item for choosing a sector's security type. The constructor fixes the choices by level:
 * level 1 offers none and two classic types, level 2 none and two SL3 types, and higher levels
 * five base types plus DESFire and pay card when flagged. Display names are resolved once through
 * getSecurityName. onSelected shows a single-choice dialog with the sector's current type
 * preselected, and valueText shows the current type's name.
 */
package org.prirarel.mifare;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.mailrequest.CardSettings.SecurityType;

import app.ui.dialog.SettingClickListener;

import java.util.ArrayList;
import java.util.Arrays;

import app.mifare.settings.MifareSections;

import org.dorbezo.acmc.R;

import app.reader.DeviceConfig.Sector;

import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;

public final class MifareSecurityItem extends SettingItem {
    /**
     * Parallel to securityTypes: entry i is the display name of securityTypes[i], which the
     * dialog's positions rely on.
     */
    public final String[] securityNames;
    public final SecurityType[] securityTypes;
    public final Context context;
    public final Sector settings;
    /**
     * Holds the MifareSections passed in; the assignment requires that class to implement Section.
     */
    public final Section sections;

    public MifareSecurityItem(String name, Context context, Sector settings, int secLevel, boolean desfire, boolean payCard, MifareSections sections) {
        super(name);

        this.context = context;
        this.settings = settings;
        this.sections = sections;
        // secLevel is 1-based; 0 is not a valid level
        if (secLevel == 0) {
            // throw null raises a NullPointerException for level 0 before any list is built.
            throw null;
        }
        SecurityType[] securityTypes;
        switch (secLevel - 1) {
            case 0:
                securityTypes = new SecurityType[]{SecurityType.NONE, SecurityType.CLASSIC_48_BIT, SecurityType.CLASSIC_DIVERSIFYING_48_BIT};
                break;
            case 1:
                securityTypes = new SecurityType[]{SecurityType.NONE, SecurityType.SL3_128_BIT, SecurityType.SL3_DIVERSIFYING_64_BIT};
                break;
            default:
                // Example: level 3 with desfire true and payCard false gives six types, with
                // DESFire_128_BIT last.
                ArrayList<SecurityType> types = new ArrayList<>(Arrays.asList(
                        new SecurityType[]{SecurityType.NONE,
                                SecurityType.CLASSIC_48_BIT,
                                SecurityType.SL3_128_BIT,
                                SecurityType.CLASSIC_DIVERSIFYING_48_BIT,
                                SecurityType.SL3_DIVERSIFYING_64_BIT}));
                if (desfire) {
                    types.add(SecurityType.DESFire_128_BIT);
                }
                if (payCard) {
                    types.add(SecurityType.PAY_CARD);
                }
                securityTypes = types.toArray(new SecurityType[0]);
                break;
        }
        this.securityTypes = securityTypes;
        // Names are resolved once with the construction context and kept for the item's lifetime.
        String[] securityNames = new String[this.securityTypes.length];

        for (int i = 0; i < securityNames.length; ++i) {
            securityNames[i] = getSecurityName(context, this.securityTypes[i]);
        }

        this.securityNames = securityNames;
    }

    @Override
    public final void onSelected(PropertyAdapter adapter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(this.name);
        SecurityType sectorType = ((Sector) this.settings).getSectorType();
        // Stays -1, meaning no entry is checked, when the sector's type is not offered at this
        // level, e.g. DESFire_128_BIT at level 1.
        int position = -1;

        for (int i = 0; i < this.securityTypes.length; ++i) {
            if (this.securityTypes[i] == sectorType) {
                position = i;
                break;
            }
        }

        builder.setSingleChoiceItems(this.securityNames, position, new SettingClickListener(this, 7, adapter));
        builder.show();
    }

    @Override
    public final String valueText() {
        SecurityType type = ((Sector) this.settings).getSectorType();

        // Reads the sector on each call, so the shown value follows changes made through the
        // dialog.
        return getSecurityName(this.context, type);
    }

    /**
     * Maps each security type to its string; NONE and any type not listed get the none title.
     */
    public static String getSecurityName(Context context, SecurityType securityType) {
        switch (securityType) {
            case PAY_CARD:
                return context.getString(R.string.title_mifare_security_pay_card);
            case DESFire_128_BIT:
                return context.getString(R.string.title_mifare_security_DESFire);
            case CLASSIC_48_BIT:
                return context.getString(R.string.title_mifare_security_classic);
            case SL3_128_BIT:
                return context.getString(R.string.title_mifare_security_sl3);
            case CLASSIC_DIVERSIFYING_48_BIT:
                return context.getString(R.string.title_mifare_security_classic_diversifying);
            case SL3_DIVERSIFYING_64_BIT:
                return context.getString(R.string.title_mifare_security_sl3_diversifying);
            default:
                return context.getString(R.string.title_mifare_security_none);
        }
    }

    /**
     * Marker type with no members; it only types the sections field.
     */
    public interface Section {

    }
}
