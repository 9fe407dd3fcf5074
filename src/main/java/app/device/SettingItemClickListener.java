/*
 * Handles a tap on a settings row by finding its item in the adapter's list. A disabled item is
 * ignored. Otherwise the tap either asks the activity for a key, when no device connection exists,
 * or passes the adapter to the item's onSelected.
 */
package app.device;

import android.view.View;
import android.widget.AdapterView;

import app.mailrequest.DeviceSession;

public final class SettingItemClickListener implements AdapterView.OnItemClickListener {

  public final DeviceSettingsActivity activity;
  public final DeviceSettingsActivity.PropertyAdapter adapter;

  public SettingItemClickListener(DeviceSettingsActivity activity, DeviceSettingsActivity.PropertyAdapter adapter) {
    this.activity = activity;
    this.adapter = adapter;
  }

  @Override
  public void onItemClick(AdapterView<?> unusedParent /*unused*/,
                          View unusedView /*unused*/,
                          int position,
                          long unusedId /*unused*/) {
    DeviceSettingsActivity.SettingItem item = adapter.items.get(position);
    if (item.isEnabled()) {
      // The global session holder's connection decides whether the item acts or the activity is
      // asked to supply a key.
      if (DeviceSession.SessionHolder.INSTANCE.connection == null) {
        activity.onKeyRequired();
      }
      else {
        item.onSelected(adapter);
      }
    }
  }
}
