/*
 * Picks a PagedMenuItem key from the listener's demand count for the device: 0 when the count is
 * zero, 1 for any other count.
 */
package app.settings;

import app.mailrequest.Device;
import kotlin.jvm.functions.Function0;

public final class RequestStatusProvider implements Function0<Integer> {
    public final SettingsMenuFactory factory;
    public final Device request;

    public RequestStatusProvider(SettingsMenuFactory factory, Device request) {
        this.factory = factory;
        this.request = request;
    }

    @Override
    public Integer invoke() {
        Integer demandCount = factory.listener.getDemandCount(request);
        // The Integer is unboxed for this test; a count of 3 yields 1.
        if (demandCount == 0) {
            return 0;
        } else {
            return 1;
        }
    }
}
