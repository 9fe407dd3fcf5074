/*
 * Adds a settings row for whether readers are synchronized, shown as yes/no. Selecting it opens a
 * single-choice dialog whose kind-0 `DialogClickListener` applies each tap at once and refreshes
 * the list. The Done button only closes the dialog.
 */
package app.settings.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;
import app.settings2.DialogActionListener;

import org.dorbezo.acmc.R;

public final class SyncReadersItem extends DeviceSettingsActivity.SettingItem {
    public final Context context;
    public final Device settings;

    public SyncReadersItem(Context ctx, Device d) {
        super(ctx.getString(R.string.title_sync_readers));
        this.context = ctx;
        this.settings = d;
    }

    @Override // app.device.DeviceSettingsActivity.SettingItem
    public final String valueText() {
        // The row reads "no" when the config is locked and "yes" otherwise.
        return this.settings.getConfig().isLocked() ? this.context.getString(R.string.title_no) : this.context.getString(R.string.title_yes);
    }

    @Override // app.device.DeviceSettingsActivity.SettingItem
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
        // Index 1 is "no", matching the order of `syncOptions` and the `which == 1` test in
        // `DialogClickListener`.
        int selected = this.settings.getConfig().isLocked() ? 1 : 0;
        String[] syncOptions = {this.context.getString(R.string.title_yes), this.context.getString(R.string.title_no)};
        AlertDialog.Builder syncOpt = new AlertDialog.Builder(this.context);
        syncOpt.setTitle(name);
        // The choice is written on each tap, not when Done is pressed.
        syncOpt.setSingleChoiceItems(syncOptions, selected, new DialogClickListener(this, 0, adapter));
        syncOpt.setPositiveButton(R.string.title_done, new DialogActionListener(2));
        syncOpt.show();
    }
}
