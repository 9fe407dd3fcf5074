/*
 * Binds a list of SettingsMenuItem entries to menu rows. Checkable items get a bold text style and
 * the others a normal one. Disabled items are disabled, faded and show their summary instead of
 * their name. Each row's click goes to MultiActionClickListener kind 1 with the holder and item.
 * The adapter also serves as a CoroutineScope by handing out the context of its own main scope.
 */
package app.device.ui;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import app.settings2.MultiActionClickListener;

import app.settings.SettingsMenuItem;

import org.dorbezo.acmc.R;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import kotlin.collections.EmptyList;

public final class DeviceMenuAdapter extends RecyclerView.Adapter implements CoroutineScope {
    /**
     * MainScope combines a SupervisorJob with the main dispatcher. getCoroutineContext returns
     * this scope's context, so coroutines launched on the adapter run on the UI thread under one
     * job.
     */
    public final CoroutineScope scope = CoroutineScopeKt.MainScope();
    public List<? extends SettingsMenuItem> items = EmptyList.INSTANCE;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        DeviceMenuViewHolder deviceMenuViewHolder = (DeviceMenuViewHolder) viewHolder;
        SettingsMenuItem settingsMenuItem = this.items.get(i);
        Intrinsics.checkNotNullParameter(settingsMenuItem, "deviceMenuItem");
        TextView textView = deviceMenuViewHolder.textView;
        // Both branches set an appearance, so a recycled row never keeps the style of the item it
        // showed before.
        if (settingsMenuItem.isCheckable()) {
            Intrinsics.checkNotNullParameter(textView, "<this>");
            // The setTextAppearance overload taking only a style id exists from API 23. Older
            // versions need the overload that also takes a Context.
            if (Build.VERSION.SDK_INT < 23) {
                textView.setTextAppearance(textView.getContext(), R.style.TextAppearance_Menu_Bold);
            } else {
                textView.setTextAppearance(R.style.TextAppearance_Menu_Bold);
            }
        } else {
            Intrinsics.checkNotNullParameter(textView, "<this>");
            if (Build.VERSION.SDK_INT < 23) {
                textView.setTextAppearance(textView.getContext(), R.style.TextAppearance_Menu);
            } else {
                textView.setTextAppearance(R.style.TextAppearance_Menu);
            }
        }
        // A new listener is attached on every bind so the click always refers to the item now in
        // this holder.
        deviceMenuViewHolder.itemView.setOnClickListener(new MultiActionClickListener(deviceMenuViewHolder, 1, settingsMenuItem));
        // A disabled item stays in the list but is disabled and dimmed to 40% opacity.
        deviceMenuViewHolder.itemView.setEnabled(settingsMenuItem.isEnabled());
        // A disabled item shows its summary instead of its name.
        textView.setText(settingsMenuItem.isEnabled() ? settingsMenuItem.getName() : settingsMenuItem.getSummary());
        // The explicit reset to full opacity matters because holders are reused. Without it, an
        // enabled item bound into a row that last showed a disabled one would stay faded.
        if (!settingsMenuItem.isEnabled()) {
            textView.setAlpha(0.4f);
        } else {
            textView.setAlpha(1.0f);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        Intrinsics.checkNotNullParameter(recyclerView, "parent");
        // attachToRoot is false because RecyclerView attaches item views itself.
        View inflate = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.device_menu_list_item, recyclerView, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "view");
        return new DeviceMenuViewHolder(inflate);
    }

    @Override // kotlinx.coroutines.CoroutineScope
    public final CoroutineContext getCoroutineContext() {
        return this.scope.getCoroutineContext();
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    public static final class DeviceMenuViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;

        public DeviceMenuViewHolder(View view) {
            super(view);
            // Cached once per holder so binds don't repeat the view lookup.
            View findViewById = view.findViewById(R.id.menu_item_text_view);
            Intrinsics.checkNotNullExpressionValue(findViewById, "itemView.findViewById(R.id.menu_item_text_view)");
            this.textView = (TextView) findViewById;
        }
    }
}
