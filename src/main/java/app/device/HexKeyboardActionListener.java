package app.device;

import android.app.Dialog;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

/**
 * Feeds the on-screen hex keys into the key fields, spilling into the next field when one is full.
 */
public final class HexKeyboardActionListener implements KeyboardView.OnKeyboardActionListener {

  public final MifareKeyEditor editor;
  public final AlertDialog dialog;

  public HexKeyboardActionListener(MifareKeyEditor editor, AlertDialog dialog) {
    this.editor = editor;
    this.dialog = dialog;
  }

  /**
   * Inserts at the cursor. When the field is already full, focus moves to the next field and the
   * character is retried there. In the last field the character is dropped.
   */
  public void inputChar(char value) {
    if (editor.activeField == null) {
      return;
    }
    // Получим текущий текст в редактируемом поле.
    final int length = editor.activeField.getText().length();
    int index = editor.indexOf(editor.activeField);
    if (length >= editor.fieldLengths[index]) {
      // Текущее поле полностью заполнено. Если есть - перейдём к следующему.
      final int next = editor.indexOf(editor.activeField);
      final EditText target = next < editor.fieldCount - 1 ? editor.fields[next + 1] : null;
      if (target != null) {
        target.requestFocus();
      }
      if (target == null) {
        return;
      }
      // Теперь нужно повторить ввод символа, но уже в новом поле
      inputChar(value);
    }
    else {
      editor.activeField.getText().insert(editor.activeField.getSelectionStart(), Character.toString(value));
      // После завершения ввода проверим, достигнута ли максимально допустимая длины. Если да, то
      // переход на следующее поле (если есть)
      index = editor.indexOf(editor.activeField);
      // Moving on as soon as the field fills lets the next key go straight into the following
      // field.
      if (editor.activeField.getText().length() >= editor.fieldLengths[index]) {
        index = editor.indexOf(editor.activeField);
        final EditText target = index < editor.fieldCount - 1 ? editor.fields[index + 1] : null;
        if (target != null) target.requestFocus();
      }
    }
  }

  @Override
  public void onKey(final int primaryCode, final int[] unusedKeyCodes /*unused*/) {
    // Stops the text watcher from reprocessing the edit that this key press is about to make.
    editor.suppressTextChange = true;
    switch (primaryCode) {
      case Keyboard.KEYCODE_CANCEL: {
        // Clears all four fields, including hidden ones, then returns focus to the first.
        for (EditText field : editor.fields) {
          field.getText().clear();
        }
        editor.fields[0].requestFocus();
        break;
      }
      case Keyboard.KEYCODE_DELETE: {
        if (editor.activeField == null) break;
        // Для удаления, если текущее поле пустое, и если находит доступ
        // к предыдущему, то передаём фокус ему.
        if (editor.activeField.getText().length() == 0) {
          final int index = editor.indexOf(editor.activeField);
          final EditText target = index > 0 ? editor.fields[index - 1] : null;
          if (target != null) target.requestFocus();
        }
        // Если котролируем какой-то активный фокус ввода, то только тогда обрабатываем код удаления.
        // Текущая позиция курсора тоже не должна быть в начале!
        if (editor.activeField.getSelectionStart() != editor.activeField.getSelectionEnd()) {
          editor.activeField.getText().delete(editor.activeField.getSelectionStart(),
              editor.activeField.getSelectionEnd());
        } else if (editor.activeField.getSelectionStart() > 0) {
          editor.activeField.getText().delete(editor.activeField.getSelectionStart() - 1,
              editor.activeField.getSelectionStart());
        }
        break;
      }
      default: {
        inputChar((char)primaryCode);
      }
    }
    // Проверка правильности ключа
    dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(editor.keyData.isValid(editor.keyString()));
  }

  @Override public void onPress(int unusedPrimaryCode /*unused*/) { /* The method intentionally does nothing */ }
  @Override public void onRelease(int unusedPrimaryCode /*unused*/) { /* The method intentionally does nothing */ }
  @Override public void onText(CharSequence unusedText /*unused*/) { /* The method intentionally does nothing */ }
  @Override public void swipeLeft() { /* The method intentionally does nothing */ }
  @Override public void swipeRight() { /* The method intentionally does nothing */ }
  @Override public void swipeDown() { /* The method intentionally does nothing */ }
  @Override public void swipeUp() { /* The method intentionally does nothing */ }
}
