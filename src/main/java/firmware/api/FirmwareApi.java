/*
 * Declares two firmware endpoints relative to the client's base address. One lists upgrades for a
 * device type and current version, with a language query; the other downloads one version as a
 * stream.
 */
package firmware.api;

import io.reactivex.rxjava3.core.Single;

import retrofit2.Response;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

import java.util.List;

import org.model.firmware.FirmwareInfo;

import okhttp3.ResponseBody;

public interface FirmwareApi extends ApiService {
    @GET("api/v1/firmware/availableUpgrades/{device_type}/{current_firmware_version}")
    Single<Response<List<FirmwareInfo>>> getAvailableUpgrades(@Path("device_type") String deviceType, @Path("current_firmware_version") short currentVersion, @Query("language") String language);

    /**
     * With Streaming the body is not read in advance, so the caller must read and close it;
     * because the result is wrapped in Response, HTTP error statuses arrive as values rather than
     * as errors.
     */
    @Streaming
    @GET("api/v1/firmware/download/{device_type}/{firmware_version}")
    Single<Response<ResponseBody>> downloadFirmware(@Path("device_type") String deviceType, @Path("firmware_version") int firmwareVersion);
}
