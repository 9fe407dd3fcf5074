/*
 * Builds and shows a dialog for typing a Mifare key in hex through an on-screen keyboard. The
 * constructor splits the key length across one, two or four EditText fields, fills them from the
 * current key text and wires shared state. KeyFocusListener sets activeField,
 * HexKeyboardActionListener writes into it and raises suppressTextChange, and KeyTextWatcher
 * clears that flag on the next change. These handlers enable the Apply button only when keyData
 * accepts keyString.
 */
package app.device;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import input.InputSpec;
import app.ui.ResetSourceClickListener;

import org.dorbezo.acmc.R;

import app.settings2.DismissClickListener9;

/**
 * Редактор ввода ключей Mifare
 */
@SuppressLint("InflateParams")
public final class MifareKeyEditor {

  public interface KeyConfirmCallback {
    void onConfirm(@NonNull String key);
  }

  public final InputSpec keyData;
  public final KeyConfirmCallback callback;
  public boolean suppressTextChange;

  public EditText activeField;
  public final int fieldCount;
  public final int[] fieldLengths;
  public final EditText[] fields = new EditText[4];

  public MifareKeyEditor(Context context, @NonNull String title, InputSpec keyData, @NonNull KeyConfirmCallback callback) {
    // Проверка длины ключа и вычисление количества полей для ввода
    final int keyLength = keyData.getLength();
    // Up to 12 characters fit in one field, up to 16 in two and up to 32 in four; any longer
    // length throws.
    if (keyLength <= 12) { fieldCount = 1; }
    else if (keyLength <= 16) { fieldCount = 2; }
    else if (keyLength <= 32) { fieldCount = 4; }
    else throw new IllegalArgumentException();

    // Вычисление длины для каждого отдельного поля
    if (fieldCount == 1) fieldLengths = new int[] { keyLength };
    else {
      // Each field holds 8 characters, except that the last takes the remainder when the length is
      // not a multiple of 8. For example, length 20 gives [8, 8, 8, 4] and length 14 gives [8, 6].
      fieldLengths = new int[fieldCount];
      for (int i = 0; i < fieldCount; ++i)
        fieldLengths[i] = i == fieldCount - 1
            && keyLength % 8 != 0
            ? keyLength % 8
            : 8;
    }

    // Сохранение данных
    this.keyData = keyData;
    this.callback = callback;

    // Построение диалога редактора
    final View view = LayoutInflater.from(context).inflate(R.layout.layout_mifare_key_editor, null, false);
    final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
    builder.setTitle(title);
    builder.setView(view);
    builder.setPositiveButton(R.string.title_apply, new ResetSourceClickListener(2, this));
    builder.setNegativeButton(R.string.title_cancel, new DismissClickListener9(8));

    final AlertDialog dialog = builder.create();

    // Заполнение полей редактора
    fields[0] = view.findViewById(R.id.editor1);
    fields[1] = view.findViewById(R.id.editor2);
    fields[2] = view.findViewById(R.id.editor3);
    fields[3] = view.findViewById(R.id.editor4);

    // Заранее поределяемые параметры полей ввода!
    for (int i = 0; i < fieldCount; ++i) {
      final EditText field = fields[i];
      final int tag = fieldLengths[i];
      String value = "";
      // Если содержимое ключа указано и если сегмент входит в его диапазон, то вычисляем составную
      // часть значения
      final String k = keyData.getText();
      // Field i is filled from offset 8 × i, clipped to the field's length and to the text's end.
      // For example, a 10-character key puts 8 characters into field 0 and 2 into field 1.
      switch (i) {
        case 0: { if (k.length() > 0) value = k.substring(0, Math.min(k.length(), tag)); break; }
        case 1: { if (k.length() > 8) value = k.substring(8, Math.min(k.length(), 8 + tag)); break; }
        case 2: { if (k.length() > 16) value = k.substring(16, Math.min(k.length(), 16 + tag)); break; }
        case 3: { if (k.length() > 24) value = k.substring(24, Math.min(k.length(), 24 + tag)); break; }
        default: { /* Nothing extra to do */ }
      }
      field.setVisibility(View.VISIBLE);
      // Stops the system keyboard from opening, so the hex KeyboardView in the dialog is the only
      // input.
      field.setShowSoftInputOnFocus(false);
      field.setText(value);
      field.setSelection(field.getText().length());
      field.setTag(tag);
      field.setOnFocusChangeListener(new KeyFocusListener(this));
      field.addTextChangedListener(new KeyTextWatcher(this, field, dialog));
    }
    // Activate field for keyboard input
    fields[0].requestFocus();

    // Bind the keyboard to the input fields
    final KeyboardView keyboard = view.findViewById(R.id.keyboard);
    keyboard.setKeyboard(new Keyboard(view.getContext(), R.xml.hex_keyboard_layout));
    keyboard.setPreviewEnabled(false);
    keyboard.setOnKeyboardActionListener(new HexKeyboardActionListener(this, dialog));
    // The button can be fetched only once the dialog is shown, and it stays disabled until an edit
    // makes the key valid.
    dialog.show();
    dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
  }

  /**
   * Returns 0 when the field is not among the first fieldCount fields.
   */
  public int indexOf(EditText field) {
    for (int i = 0; i < fieldCount; ++i)
      if (field == fields[i])
        return i;
    return 0;
  }

  /**
   * Joins the text of every visible field in order. For example, "AABBCCDD" and "1122" give
   * "AABBCCDD1122".
   */
  public String keyString() {
    final StringBuilder b = new StringBuilder(32);
    for (EditText field : fields)
      if (field.getVisibility() == View.VISIBLE)
        b.append(field.getText());
    return b.toString();
  }
}
