/*
 * Maps a device's pending-changes flag to a PagedMenuItem key: 0 while changes are pending, 1 when
 * there are none.
 */
package app.settings;

import app.mailrequest.Device;
import kotlin.jvm.functions.Function0;

public final class RequestPendingProvider implements Function0<Integer> {
    public final Device request;

    public RequestPendingProvider(Device request) {
        this.request = request;
    }

    @Override
    public Integer invoke() {
        if (!request.hasPendingChanges()) {
            return 1;
        } else {
            return 0;
        }
    }
}
