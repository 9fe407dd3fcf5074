package firmware.api;

/**
 * Marker of the Retrofit service interfaces the app builds.
 */
public interface ApiService {
}
