/*
 * Stores whichever key field gains or loses focus as the editor's active field, which the hex
 * keyboard handler then types into.
 */
package app.device;

import android.view.View;
import android.widget.EditText;

public final class KeyFocusListener implements View.OnFocusChangeListener {

  public final MifareKeyEditor editor;

  public KeyFocusListener(MifareKeyEditor editor) {
    this.editor = editor;
  }

  @Override
  public void onFocusChange(View view, boolean unusedHasFocus /*unused*/) {
    editor.activeField = (EditText)view;
  }
}
