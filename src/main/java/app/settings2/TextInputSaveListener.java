/*
 * On OK, copies the EditText contents into the label of the device held by the owning
 * DeviceNameOption, then refreshes the settings list. The text is read at click time and passed on
 * as typed, with no trimming or length check here.
 */
package app.settings2;

import android.content.DialogInterface;
import android.widget.EditText;

import app.device.DeviceSettingsActivity;

//обрабатывает сохранение настроек
public final class TextInputSaveListener implements DialogInterface.OnClickListener {

    /**
     * Only PropertyAdapter instances arrive through the constructor, which the refresh cast relies
     * on.
     */
    public final DeviceSettingsActivity.DataChangeCallback
            callback;
    public final DeviceNameOption owner;
    public final EditText input;

    public TextInputSaveListener(final DeviceNameOption owner, 
    final EditText input, 
    final DeviceSettingsActivity.PropertyAdapter callback) {
        this.owner = owner;
        this.input = input;
        this.callback = callback;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        // The refresh comes after setLabel so the list shows the new name.
        final CharSequence name = input.getText().toString();
        owner
        .device
        .getConfig()
        .setLabel(name.toString());
        // уведомить об изменениях
        ((DeviceSettingsActivity.PropertyAdapter) callback).refresh();
    }
}
