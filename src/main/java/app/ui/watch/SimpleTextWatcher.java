/*
 * Abstract TextWatcher whose before and after callbacks are final no-ops, so subclasses supply
 * only onTextChanged.
 */
package app.ui.watch;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class SimpleTextWatcher implements TextWatcher {
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void afterTextChanged(Editable s) {}
}
