/*
 * Click handler that empties the EditText it was built with whenever the view it is attached to is
 * clicked.
 */
package org.dorbezo.acmc.device_settings_view;

import android.view.View;
import android.widget.EditText;

public final class ClearTextOnClickListener implements View.OnClickListener {
  public final EditText text;

  public ClearTextOnClickListener(final EditText text) {
    this.text = text;
  }

  @Override
  public void onClick(final View v) {
      text.setText("");
  }
}
