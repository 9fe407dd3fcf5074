/*
 * Serves as one OK/selection handler shared by three dialogs, with `kind` choosing how the three
 * stored objects are cast and used. Kind 0 stores the distance seek bar's value. Kind 1 stores a
 * chosen card-code offset into the reader config. Any other kind makes the main screen either
 * restart or proceed with a file import.
 */
package app.settings.dialog;

import android.content.DialogInterface;
import android.widget.SeekBar;

import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import app.zalvatra.CardCodeOffsetItem;
import app.reader.ReaderConfig;

import java.util.List;

import org.dorbezo.acmc.main_screen.view.MainActivity;

public final class SelectionClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object second;
    public final Object first;
    public final Object third;

    public SelectionClickListener(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                DistanceItem item = (DistanceItem) this.first;
                SeekBar editor = (SeekBar) this.second;
                // Adding 10 undoes the offset `DistanceItem` applied when it set the bar's
                // progress. A bar at 90, for example, stores 100.
                item.settings.getConfig().getDevice().getStateTracker().setLimit(editor.getProgress() + 10);
                ((DeviceSettingsActivity.PropertyAdapter) this.third).refresh();
                return;
            }
            case 1: {
                CardCodeOffsetItem item = (CardCodeOffsetItem) this.first;
                Device device = (Device) this.second;
                // The schedule object must be a `ReaderConfig`, or this cast throws.
                ReaderConfig readerSettings = (ReaderConfig) device.getConfig().getSchedule();
                // `which` indexes the item's `offsets` array, so the dialog's item order must
                // match it.
                byte offset = item.offsets[which];
                readerSettings.sensorFlags[1] = offset;
                ((DeviceSettingsActivity.PropertyAdapter) this.third).refresh();
                return;
            }
            default: {
                MainActivity activity = (MainActivity) this.first;
                List files = (List) this.second;
                List checkResults = (List) this.third;
                // Button 0 restarts the import with no argument. Any other index imports the held
                // files with their check results, passing `false` as the first flag.
                if (which == 0) {
                    activity.restartImport(null);
                } else {
                    activity.importFiles(false, files, checkResults);
                }
                return;
            }
        }
    }
}
