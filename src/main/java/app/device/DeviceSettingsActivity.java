/*
 * Abstract base activity that shows device settings as titled groups, each bound to a ListView
 * through a PropertyAdapter. onCreate asks the subclass for a SettingsConfig via loadSettings and
 * finishes when that returns null; onStart then shows each group's container, sets its title and
 * attaches an adapter and a click listener. Every adapter shares the activity-wide notifier, so a
 * data change reported by any one adapter refreshes all of them. Each list is sized to the full
 * height of its rows by fitListHeight, both at bind time and after each refresh.
 */
package app.device;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.StringRes;

import org.braretro.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.dorbezo.acmc.R;

abstract public class DeviceSettingsActivity extends BaseActivity {

  static public final int DEFAULT_INDEX = 0;

  /**
   * Keeps the very list it was given, so the groups are read in their current state when onStart
   * builds the adapters.
   */
  public static final class SettingsConfig {
    public final List<SettingGroup> groups;

    public SettingsConfig(List<SettingGroup> groups) {
      this.groups = groups;
    }
  }

  public static class SettingGroup {
    @StringRes public final int titleRes;
    public final int containerId;
    public final ArrayList<SettingItem> items;

    /**
     * Items start empty, and the PropertyAdapter built in onStart holds this same list, so the
     * subclass fills it in loadSettings before onStart runs.
     */
    public SettingGroup(int containerId, int titleRes) {
      this.containerId = containerId;
      this.titleRes = titleRes;
      this.items = new ArrayList<>();
    }
  }

  abstract public static class SettingItem {
    public final String name;

    public SettingItem(String name) {
      this.name = name;
    }

    public abstract String valueText();
    public boolean isEnabled() { return true; }
    /**
     * No-op by default; SettingItemClickListener calls it only for an enabled item while a device
     * connection exists.
     */
    public void onSelected(PropertyAdapter adapter) { }
  }

  public static final class PropertyAdapter extends BaseAdapter implements DataChangeCallback {

    public final Context context;
    public final ArrayList<SettingItem> items;

    public final AdapterListener refreshListener;
    public final DataChangeListener changeNotifier;

    /**
     * Rows are rebound first, then the height listener runs; in onStart that listener is
     * fitListHeight, which measures each row again.
     */
    @MainThread
    public void refresh() {
      // First refresh
      notifyDataSetChanged();
      // Then refresh height
      refreshListener.onNotify();
    }

    public void notifyChanged() { refresh(); }

    public PropertyAdapter(final Context context,
                           final ArrayList<SettingItem> items,
                           final AdapterListener refreshListener,
                           final DataChangeListener changeNotifier) {
      this.context = context;
      this.items = items;
      this.refreshListener = refreshListener;
      this.changeNotifier = changeNotifier;
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public Object getItem(int position) {
      return items.get(position);
    }

    @Override
    public long getItemId(int position) {
      return items.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
      // Inflates a new row only when the list passes no recycled view to reuse.
      if (view == null) {
        view = LayoutInflater.from(context).inflate(R.layout.layout_device_property, parent, false);
      }
      final SettingItem item = items.get(position);
      ((TextView)view.findViewById(R.id.property_name)).setText(item.name);
      ((TextView)view.findViewById(R.id.property_value)).setText(item.valueText());
      // A disabled row is made non-interactive and also drawn at 20% opacity.
      view.setEnabled(item.isEnabled());
      view.setAlpha(item.isEnabled() ? 1 : 0.2f);
      return view;
    }

    /**
     * Forwards to the shared notifier, which calls refresh on every adapter of the activity, not
     * only this one.
     */
    @Override
    public void onDataChanged() {
      changeNotifier.onDataChanged();
    }

    public interface AdapterListener { @MainThread void onNotify(); }
  }

  @SuppressWarnings({"WeakerAccess", "unused"})
  public interface DataChangeListener {
    @MainThread void onDataChanged();
  }

  public interface DataChangeCallback extends DataChangeListener {
    @MainThread void refresh();
  }

  public ArrayList<PropertyAdapter> adapters;

  // Settings configuration
  public SettingsConfig settings;

  // Data properties
  public final DataChangeListener notifier;

  /**
   * The list height becomes the sum of the rows, each measured with unspecified size, plus the
   * dividers between them plus 5 px. For example, 3 rows of 48 px with a 2 px divider give 144 + 4
   * + 5 = 153.
   */
  public static void fitListHeight(ListView myListView) {

    // Make pre-calculations
    Adapter myListAdapter = myListView.getAdapter();
    if (myListAdapter == null) return;
    int totalHeight = 0;
    View mView;
    for (int size = 0; size < myListAdapter.getCount(); size++) {
      mView = myListAdapter.getView(size, null, myListView);
      mView.measure(0,0);
      totalHeight += mView.getMeasuredHeight();
    }

    // Set list parameters
    final ViewGroup.LayoutParams params = myListView.getLayoutParams();
    params.height = totalHeight + (myListView.getDividerHeight() * (myListAdapter.getCount() - 1)) + 5;
    myListView.setLayoutParams(params);

    // Force list refresh
    myListView.requestLayout();
  }

  public DeviceSettingsActivity() {
    // The lambda reads the adapters field each time it is called, so it sees the adapters built by
    // the latest onStart.
    notifier = () -> { for (PropertyAdapter a : adapters) a.refresh(); };
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_device);

    // Load settings
    if ((settings = loadSettings()) == null) finish();
  }

  @Override
  public final void onStart() {
    super.onStart();

    // create adapter for each setting group
    if (settings != null) adapters = new ArrayList<>();
    for (int i = 0; i < settings.groups.size(); ++i) {
      final SettingGroup group = settings.groups.get(i);
      // Each containerId must name a view in activity_device that holds a titleName TextView and a
      // settingsList ListView.
      final View container = findViewById(group.containerId);
      container.setVisibility(View.VISIBLE);
      ((TextView)container.findViewById(R.id.titleName)).setText(getString(group.titleRes));
      final ListView list = container.findViewById(R.id.settingsList);
      final PropertyAdapter adapter = new PropertyAdapter(getBaseContext(),
          group.items,
          () -> fitListHeight(list),
          notifier);
      adapters.add(adapter);
      list.setAdapter(adapter);
      list.setOnItemClickListener(new SettingItemClickListener(this, adapter));
      // Sizes the list once right after its adapter is set; later sizing happens through the
      // adapter's refresh.
      fitListHeight(list);
    }
  }

  /**
   * Hook run when an enabled item is clicked while no device connection exists.
   */
  public void onKeyRequired() { /* Do nothing by default */ }
  public abstract SettingsConfig loadSettings();
}
