/*
 * ListView adapter over a fixed array of OptionItem. The same isEnabled check decides whether a
 * row accepts clicks and how it is drawn. Rows are single-line text views from the platform
 * layout.
 */
package options;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows option labels in a dialog list; entries whose check fails are shown dimmed and cannot be
 * picked.
 */
public final class OptionListAdapter extends BaseAdapter {
    public final OptionItem[] options;

    public OptionListAdapter(OptionItem[] options) {
        this.options = options;
    }

    @Override
    public int getCount() {
        return options.length;
    }

    @Override
    public Object getItem(int position) {
        return options[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled(position) for each row instead of treating
        // every row as clickable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return options[position].isEnabled();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        final boolean enabled = options[position].isEnabled();
        // The cast holds because simple_list_item_1 has a TextView as its root, and with a single
        // view type a recycled view comes from the same layout.
        final TextView text = (TextView) view;
        text.setText(options[position].name);
        text.setEnabled(enabled);
        text.setAlpha(enabled ? 1 : 0.2f);
        return view;
    }
}
