/*
 * Click listener that empties the text field it was built with; the clicked view itself is
 * ignored.
 */
package app.settings2;

import android.view.View;
import android.widget.EditText;

public final class ClearTextListenerB implements View.OnClickListener {
  public final EditText textField;

  public ClearTextListenerB(EditText textField) {
    this.textField = textField;
  }

  @Override
  public void onClick(View view) {
    textField.setText("");
  }
}
