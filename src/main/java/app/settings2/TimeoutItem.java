/*
 * Setting-list row for the auto-lock time of the device's DoorLockDevice relay config. Two
 * parallel six-entry arrays map seconds to labels. The value text is the label at the index
 * ByteArrays.nearestIndex returns for the stored time. Selecting the row lists the labels and
 * passes the chosen index to SelectItemClickListener with the adapter callback.
 */
package app.settings2;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;
import app.mailrequest.Device;
import app.util.bytes.ByteArrays;
import app.access.DoorLockDevice;

import org.dorbezo.acmc.R;

public final class TimeoutItem extends SettingItem {
  public final Context context;
  public final Device settings;

  /**
   * Index i here pairs with timeoutLabels[i], so both arrays must keep the same length and order.
   * 254 pairs with the always label.
   */
  public final int[] timeoutValues = {5, 10, 20, 60, 240, 254};
  public final String[] timeoutLabels;

  public TimeoutItem(Context context, String label, Device settings) {
    super(label);
    this.context = context;
    this.settings = settings;
    // Each plural label is formatted with an empty first argument and the seconds count, then
    // trimmed of surrounding whitespace. The sixth label is the fixed always text.
    timeoutLabels = new String[]{
        context.getResources().getQuantityString(R.plurals.text_for_n_seconds_android, 5, "", 5).trim(),
        context.getResources().getQuantityString(R.plurals.text_for_n_seconds_android, 10, "", 10).trim(),
        context.getResources().getQuantityString(R.plurals.text_for_n_seconds_android, 20, "", 20).trim(),
        context.getResources().getQuantityString(R.plurals.text_for_n_seconds_android, 60, "", 60).trim(),
        context.getResources().getQuantityString(R.plurals.text_for_n_seconds_android, 240, "", 240).trim(),
        context.getString(R.string.text_always)};
  }

  @Override
  public String valueText() {
    int priority = ((DoorLockDevice) settings.getConfig().getRelayConfig()).getAutoLockTime();
    // The returned index picks the label directly and must lie in 0..5. getRelayConfig() must be a
    // DoorLockDevice, or the cast throws.
    int index = ByteArrays.nearestIndex(timeoutValues, priority);
    return timeoutLabels[index];
  }

  @Override
  public void onSelected(PropertyAdapter callback) {
    new AlertDialog.Builder(context)
        .setTitle(this.name).setItems(timeoutLabels, new SelectItemClickListener(this, callback))
        .setNegativeButton(R.string.title_cancel, new DismissClickListener6())
        .show();
  }
}
