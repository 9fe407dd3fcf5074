/*
 * Sets the datetime editors list inside the given view to full opacity when the switch is on and
 * half opacity when it is off; only alpha changes here, and the views are not disabled.
 */
package app.settings2;

import android.view.View;
import android.widget.CompoundButton;

import org.dorbezo.acmc.R;

public final class DatetimeEditorsToggleListener implements CompoundButton.OnCheckedChangeListener
{
    public final DateTimeItem owner;
    public final View view;

    public DatetimeEditorsToggleListener(DateTimeItem owner, View view)
    {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked)
    {
        if (isChecked)
            view.findViewById(R.id.lvDatetimeEditors).setAlpha(1.0f);
        else
            view.findViewById(R.id.lvDatetimeEditors).setAlpha(0.5f);
    }
}
