/*
 * Gives the same key as RequestPendingProvider from the device's pending-changes flag, 0 when
 * pending and 1 otherwise.
 */
package app.settings;

import app.mailrequest.Device;
import kotlin.jvm.functions.Function0;

public final class RequestPendingState implements Function0<Integer> {
    public final Device request;

    public RequestPendingState(Device request) {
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
