/*
 * Sets the opacity of the clocks view under the given view whenever a check box changes: full when
 * checked, half when not.
 */
package app.settings2;

import android.view.View;
import android.widget.CompoundButton;

import org.dorbezo.acmc.R;

public final class ClocksViewAlphaListener implements CompoundButton.OnCheckedChangeListener {
    public final WorkHoursItem owner;
    /**
     * Root view in which R.id.clocks_view is looked up again on each change.
     */
    public final View view;

    public ClocksViewAlphaListener(WorkHoursItem owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The clocks are dimmed while the option is off
        if (isChecked) {
            view.findViewById(R.id.clocks_view).setAlpha(1.0F);
        } else {
            view.findViewById(R.id.clocks_view).setAlpha(0.5F);
        }
    }
}
