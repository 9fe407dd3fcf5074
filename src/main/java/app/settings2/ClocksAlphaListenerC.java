/*
 * Switch listener for WorkingHoursEditorBase that sets the opacity of clocks_view inside the
 * stored view on each check change.
 */
package app.settings2;

import android.view.View;
import android.widget.CompoundButton;

import org.dorbezo.acmc.R;

public final class ClocksAlphaListenerC
implements CompoundButton.OnCheckedChangeListener {
    public final WorkingHoursEditorBase owner;
    public final View view;

    public ClocksAlphaListenerC(
            WorkingHoursEditorBase owner,View view) {
        this.owner=owner;
        this.view=view;
    }

    @Override
    public void onCheckedChanged(CompoundButton view,boolean isChecked) {
        // The clocks are dimmed while the option is off.
        if(isChecked) {
            // Uses the stored container rather than the button parameter of the same name. The
            // lookup is repeated on each change, so clocks_view must remain a descendant of that
            // container.
            this.view.findViewById(R.id.clocks_view).setAlpha(1.0F);
        } else {
            this.view.findViewById(R.id.clocks_view).setAlpha(0.5F);
        }
    }
}
