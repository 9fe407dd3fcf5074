/*
 * Dialog button listener that closes the dialog it fired in, whichever button index arrives.
 */
package app.settings2;

import android.content.DialogInterface;

public final class DismissOnClickE implements DialogInterface.OnClickListener {
  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    dialogInterface.dismiss();
  }
}
