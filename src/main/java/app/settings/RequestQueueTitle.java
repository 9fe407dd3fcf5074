/*
 * Builds the queue title on each call, filling the request-queue format string with the listener's
 * current demand count for the device.
 */
package app.settings;

import app.mailrequest.Device;
import java.util.Arrays;
import kotlin.jvm.functions.Function0;
import org.dorbezo.acmc.R;

public final class RequestQueueTitle implements Function0<String> {
    public final SettingsMenuFactory factory;
    public final Device request;

    public RequestQueueTitle(SettingsMenuFactory factory, Device request) {
        this.factory = factory;
        this.request = request;
    }

    @Override
    public String invoke() {
        String format = factory.context.getString(R.string.top_title_request_queue);
        Integer num = factory.listener.getDemandCount(request);
        // toArray gives a one-element Object[], which String.format takes as its varargs, so the
        // count is the only format argument.
        return String.format(format, Arrays.asList((num)).toArray());
    }
}
