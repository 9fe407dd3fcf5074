/*
 * Turns JSON text into an array of firmware entries with Gson.
 */
package common;

import com.google.gson.Gson;

import org.model.firmware.FirmwareInfo;

/**
 * Decodes the firmware lists handed between screens as JSON text.
 */
public final class Toolkit {
    /**
     * One Gson instance is made per Toolkit and reused for every decode.
     */
    private final Gson gson = new Gson();

    /**
     * Reads a JSON array of firmware entries; null for the text "null", and a
     * JsonSyntaxException for text that is no such array.
     */
    public FirmwareInfo[] decode(String json) {
        return this.gson.fromJson(json, FirmwareInfo[].class);
    }
}
