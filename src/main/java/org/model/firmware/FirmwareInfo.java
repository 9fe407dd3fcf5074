/*
 * Holds one firmware release entry that Gson fills from JSON. The version field reads the key
 * firmware_version, and the other fields, updates included, read keys equal to their own names.
 * getVersionForDisplay turns the packed version int into text.
 */
package org.model.firmware;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Locale;

/**
 * One firmware release as the firmware server lists it (JSON, read by Gson). The version is a
 * short: major in the high byte, minor in the low byte.
 */
public final class FirmwareInfo {
    @SerializedName("firmware_version")
    private int firmwareVersion;

    public String release;

    public String comment;

    private List<String> updates;

    public String download_url;

    public String download_url_gh;

    public int getFirmwareVersion() {
        return this.firmwareVersion;
    }

    public List<String> getUpdates() {
        return this.updates;
    }

    /**
     * The version as major.minor with two minor digits, e.g. 0x010A gives "1.10".
     */
    public String getVersionForDisplay() {
        // Each byte becomes one number, and bits above the low sixteen are masked off. For
        // example, 0x0203 gives "2.03", and a minor of 255 prints in full as "1.255".
        return String.format(Locale.ENGLISH, "%d.%02d", (this.firmwareVersion >> 8) & 0xFF, this.firmwareVersion & 0xFF);
    }
}
