package app.device.ui;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import k9.h_2;

import app.settings2.MultiActionClickListener;

import app.settings.SettingsMenuItem;

import org.dorbezo.acmc.R;

import t9.a0_2;

import y8.r_2;

/**
 * Lists device menu items; it also acts as a coroutine scope, so child work runs in this adapter's
 * context.
 */
public final class DeviceMenuAdapter extends RecyclerView.e implements a0_2 {
    public final kotlinx.coroutines.internal.b_2 scope = z4.a_2.h();
    public List<? extends SettingsMenuItem> items = r_2.v;

    @Override
    public final void e(RecyclerView.c0_2 viewHolder, int i) {
        DeviceMenuViewHolder deviceMenuViewHolder = (DeviceMenuViewHolder) viewHolder;
        SettingsMenuItem settingsMenuItem = this.items.get(i);
        h_2.f(settingsMenuItem, "deviceMenuItem");
        TextView textView = deviceMenuViewHolder.textView;
        // Checkable items use the bold menu style.
        if (settingsMenuItem.isCheckable()) {
            h_2.f(textView, "<this>");
            // The one-argument setTextAppearance exists only from API 23; older versions need the
            // Context overload.
            if (Build.VERSION.SDK_INT < 23) {
                textView.setTextAppearance(textView.getContext(), R.style.TextAppearance_Menu_Bold);
            } else {
                textView.setTextAppearance(R.style.TextAppearance_Menu_Bold);
            }
        } else {
            h_2.f(textView, "<this>");
            if (Build.VERSION.SDK_INT < 23) {
                textView.setTextAppearance(textView.getContext(), R.style.TextAppearance_Menu);
            } else {
                textView.setTextAppearance(R.style.TextAppearance_Menu);
            }
        }
        deviceMenuViewHolder.v.setOnClickListener(new MultiActionClickListener(deviceMenuViewHolder, 1, settingsMenuItem));
        // A hidden item stays in the list but is disabled and dimmed to 40% opacity.
        deviceMenuViewHolder.v.setEnabled(settingsMenuItem.isVisible());
        // A hidden item shows its summary instead of its name.
        textView.setText(settingsMenuItem.isVisible() ? settingsMenuItem.getName() : settingsMenuItem.getSummary());
        if (!settingsMenuItem.isVisible()) {
            textView.setAlpha(0.4f);
        } else {
            textView.setAlpha(1.0f);
        }
    }

    @Override
    public final RecyclerView.c0_2 f(RecyclerView recyclerView) {
        h_2.f(recyclerView, "parent");
        View inflate = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.device_menu_list_item, recyclerView, false);
        h_2.e(inflate, "view");
        return new DeviceMenuViewHolder(inflate);
    }

    @Override // t9.a0_2
    public final b9.f_2 getCoroutineContext() {
        return this.scope.v;
    }

    @Override
    public final int a() {
        return this.items.size();
    }

    public static final class DeviceMenuViewHolder extends RecyclerView.c0_2 {
        public final TextView textView;

        public DeviceMenuViewHolder(View view) {
            super(view);
            View findViewById = view.findViewById(R.id.menu_item_text_view);
            h_2.e(findViewById, "itemView.findViewById(R.id.menu_item_text_view)");
            this.textView = (TextView) findViewById;
        }
    }
}
