package app.device;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

public final class KeyTextWatcher implements TextWatcher {

  public final MifareKeyEditor editor;
  public final EditText field;
  public final AlertDialog dialog;

  public KeyTextWatcher(MifareKeyEditor editor, EditText field, AlertDialog dialog) {
    this.editor = editor;
    this.field = field;
    this.dialog = dialog;
  }

  @Override
  public void beforeTextChanged(CharSequence unusedSequence, int unusedStart, int unusedCount, int unusedAfter) {
    // The method intentionally does nothing
  }

  /**
   * Handles typed or pasted text. Text past the field's limit moves to the next field, which then
   * takes focus.
   */
  @Override
  public void onTextChanged(CharSequence sequence, int unusedStart, int unusedBefore, int unusedCount) {
    final String text = sequence.toString();
    // The flag is set by the hex keyboard so that one change it makes is not reprocessed. It is
    // consumed by exactly one callback.
    if (editor.suppressTextChange) {
      editor.suppressTextChange = false;
    }
    else {
      int index = editor.indexOf(field);
      final int limit = editor.fieldLengths[index];
      if (text.length() > limit) {
        // Дополнено до максимальной длины - отсекаем лишнее и перемещаем остаток текста на следующую
        // поле (если есть) с передачей туда же фокуса
        field.setText(text.substring(0, limit));
        index = editor.indexOf(field);
        final EditText target = index < editor.fieldCount - 1 ? editor.fields[index + 1] : null;
        if (target != null) {
          target.setText(text.substring(limit));
          target.requestFocus();
        }
      }
      // Проверка правильности ключа
      dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(editor.keyData.isValid(editor.keyString()));
    }
  }

  @Override
  public void afterTextChanged(Editable unusedEditable) {
    // The method intentionally does nothing
  }
}
