/*
 * One dialog click listener shared by three callers; the int action chooses how the three untyped
 * Object fields are cast and used. Action 0 writes a DelayTimeDialog duration to the channel.
 * Action 1 opens a follow-up dialog for a chosen file, with delete and share buttons. Any other
 * action stores a picker value as a sector's key B index. Callers must pass objects of the
 * matching types in owner, arg and callback, or the casts throw ClassCastException.
 */
package app.settings2;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.List;

import org.dorbezo.acmc.R;

import kotlin.text.StringsKt;
import app.mifare.settings.AuthKeyNumberSetting;
import app.mailrequest.CardSettings.ChannelSettings;
import app.mailrequest.Device;
import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.reader.DeviceConfig;
import app.reader.IndicatorState;
import app.ui.FileDialogHolder;
import app.ui.MultiChoiceClickListener;

/**
 * @see DelayTimeDialog
 * @see FileDialogHolder
 * @see AuthKeyNumberSetting
 */
public final class OptionClickListener implements DialogInterface.OnClickListener {

    public final int action;

    public final Object owner;

    public final Object arg;

    public final Object callback;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0: {
                // DelayTimeDialog
                DelayTimeDialog dialog0 = (DelayTimeDialog) owner;
                final Device settings = (Device) arg;
                final PropertyAdapter adapter = (PropertyAdapter) callback;
                final ChannelSettings channel = settings.getConfig().getChannel();
                // The row index maps straight into the delay values; for example, which = 4 stores
                // 200 ms.
                final int value = dialog0.values[which];
                ((IndicatorState) channel).setDuration(value);
                adapter.refresh();
                break;
            }
            case 1: {
                // FileDialogHolder
                FileDialogHolder item = (FileDialogHolder) owner;
                Context context = (Context) arg;
                List<File> files = (List<File>) callback;
                // The file list dialog is closed before the action dialog for the chosen file is
                // built and shown.
                dialog.dismiss();
                File file = files.get(which);
                String name = file.getName();
                // Strips the last extension and keeps the whole name when there is no dot. The
                // message then strips one more extension, so "log.tar.gz" is shown as "log".
                String baseName = StringsKt.substringBeforeLast(name, ".", name);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                String message = context.getString(R.string.title_choose_an_action);
                builder.setTitle(message);
                builder.setMessage(StringsKt.substringBeforeLast(baseName, ".", baseName));
                String titleDelete = context.getString(R.string.title_delete);
                app.ui.dialog.OptionClickListener deleteListener = new app.ui.dialog.OptionClickListener(item, 5, file);
                builder.setNegativeButton(titleDelete, deleteListener);
                String titleShare = context.getString(R.string.title_share);
                MultiChoiceClickListener shareListener = new MultiChoiceClickListener(item, 1, file);
                builder.setNeutralButton(titleShare, shareListener);
                AlertDialog dialog1 = builder.show();
                // Uses ContextCompat.getColor from API 23 and the Resources getColor call on older
                // versions.
                int color = Build.VERSION.SDK_INT >= 23 ? ContextCompat.getColor(context, R.color.red) : context.getResources().getColor(R.color.red);
                // Buttons exist only after show(), so the red tint on the delete button is applied
                // afterwards.
                dialog1.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
                break;
            }
            default: {
                // AuthKeyNumberSetting
                final AuthKeyNumberSetting item = (AuthKeyNumberSetting) owner;
                final NumberPicker picker1 = (NumberPicker) arg;
                final PropertyAdapter adapter = (PropertyAdapter) callback;
                // The picker's current position is stored as the key B index with no offset, so
                // position 0 stores 0.
                final int value = picker1.getValue();
                ((DeviceConfig.Sector) item.card).setKeyBIndex(value);
                adapter.refresh();
            }
        }
    }

    public OptionClickListener(Object owner, Object arg, Object callback, int action) {
        this.action = action;
        this.owner = owner;
        this.arg = arg;
        this.callback = callback;
    }
}
