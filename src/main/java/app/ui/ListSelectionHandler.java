/*
 * A one-argument function that takes a list of cloud files. Only when the list is non-empty and a
 * device connection is open does it ask MainActivity to show the cloud update dialog. It returns
 * Unit in every case.
 */
package app.ui;

import java.util.List;

import app.mailrequest.DeviceSession;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.dorbezo.acmc.main_screen.view.MainActivity;

public final class ListSelectionHandler extends Lambda implements Function1 {
    public final MainActivity activity;

    public ListSelectionHandler(MainActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // A non-List argument throws ClassCastException, and null fails the check below.
        List cloudFiles = (List) obj;
        Intrinsics.checkNotNullParameter(cloudFiles, "it");
        if (!cloudFiles.isEmpty() && DeviceSession.SessionHolder.INSTANCE.connection != null) {
            int flags = MainActivity.DEFAULT_FLAGS;
            this.activity.showCloudUpdateDialog(cloudFiles);
        }
        return Unit.INSTANCE;
    }
}
