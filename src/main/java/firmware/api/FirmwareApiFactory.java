/*
 * Creates the firmware API once, in the constructor. It picks a built-in default base address by
 * the environment stored in preferences, passes it through preferences.baseUrlOr, and provideApi
 * then returns that same instance.
 */
package firmware.api;

import util.ProductTypeUtil;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import kotlin.NoWhenBranchMatchedException;

import settings.AppPreferences;

public final class FirmwareApiFactory {
    public final AppPreferences preferences;
    public FirmwareApi api;

    public FirmwareApiFactory(AppPreferences preferences) {
        this.preferences = preferences;

        // Going by the error messages, ordinal 0 uses the production default and ordinal 1 the
        // development default; any other ordinal throws NoWhenBranchMatchedException, so
        // construction fails.
        switch (ProductTypeUtil.ordinal(preferences.getEnvironment())) {
            case 0:
                if (Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(FirmwareApi.class), Reflection.getOrCreateKotlinClass(FirmwareApi.class))) {
                    this.api = ApiClientFactory.create(preferences.baseUrlOr("https://firmware.vendor.example:8093/")).create(FirmwareApi.class);
                } else {
                    throw new IllegalStateException("No prod address for this api provided!");
                }
            break;

            case 1:
                if (Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(FirmwareApi.class), Reflection.getOrCreateKotlinClass(FirmwareApi.class))) {
                    this.api = ApiClientFactory.create(preferences.baseUrlOr("https://dev-firmware.vendor.example:8093/")).create(FirmwareApi.class);
                } else {
                    throw new IllegalStateException("No dev address for this api provided!");
                }
            break;

            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Returns the instance built in the constructor, so every call gives the same object.
     */
    public FirmwareApi provideApi() {
        return this.api;
    }
}
