package firmware.api;

import enums.ProductTypeUtil;

import k9.h_2;
import k9.u_2;

import kotlin.NoWhenBranchMatchedException;

import settings.AppPreferences;

public final class FirmwareApiFactory {
    public final AppPreferences preferences;
    public FirmwareApi api;

    public FirmwareApiFactory(AppPreferences preferences) {
        this.preferences = preferences;

        // Ordinal 0 selects the production host and 1 the development host; any other value
        // throws.
        switch (ProductTypeUtil.ordinal(preferences.getEnvironment())) {
            case 0:
                // This comparison is between the same class on both sides.
                if (h_2.a(u_2.a(FirmwareApi.class), u_2.a(FirmwareApi.class))) {
                    this.api = (FirmwareApi) ApiClientFactory.create("https://firmware.vendor.example:8093/").b();
                } else {
                    throw new IllegalStateException("No prod address for this api provided!");
                }
            break;

            case 1:
                if (h_2.a(u_2.a(FirmwareApi.class), u_2.a(FirmwareApi.class))) {
                    this.api = (FirmwareApi) ApiClientFactory.create("https://dev-firmware.vendor.example:8093/").b();
                } else {
                    throw new IllegalStateException("No dev address for this api provided!");
                }
            break;

            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
