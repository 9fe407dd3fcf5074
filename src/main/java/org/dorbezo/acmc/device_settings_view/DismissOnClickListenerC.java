/*
 * Closes the dialog on click and ignores the index of the clicked button.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;

public final class DismissOnClickListenerC implements DialogInterface.OnClickListener {

  @Override
  public void onClick(final DialogInterface dialog, final int id) {
    dialog.dismiss();
  }
}
