package firmware.api;

import e8.h_2;

import ed.a0_2;

import hd.f_2;
import hd.s_2;
import hd.t_2;
import hd.w_2;

import java.util.List;

import org.model.firmware.FirmwareInfo;

import x9.b0_2;

public interface FirmwareApi extends ApiService {
    /**
     * The current version is sent as a short path segment and the language as a query parameter.
     */
    @f_2("api/v1/firmware/availableUpgrades/{device_type}/{current_firmware_version}")
    h_2<a0_2<List<FirmwareInfo>>> getAvailableUpgrades(@s_2("device_type") String deviceType, @s_2("current_firmware_version") short currentVersion, @t_2("language") String language);

    /**
     * The download body is streamed rather than buffered whole.
     */
    @w_2
    @f_2("api/v1/firmware/download/{device_type}/{firmware_version}")
    h_2<a0_2<b0_2>> downloadFirmware(@s_2("device_type") String deviceType, @s_2("firmware_version") int firmwareVersion);
}
