/*
 * Builds, in the constructor, a dialog asking for a numeric code of at most six digits. OK hands
 * this object and the input view to DialogClickListener kind 1. Cancel calls the callback's
 * onCancel through ActionClickListener kind 0. The caller shows the dialog field.
 */
package app.ui;

import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;

import app.settings.dialog.DialogClickListener;

import org.dorbezo.acmc.R;
import org.dorbezo.acmc.main_screen.view.MainActivity;

public final class EngineerCodeDialog {
    public final AuthCallback callback;
    public final AlertDialog dialog;

    public EngineerCodeDialog(MainActivity context, AuthCallback callback) {
        this.callback = callback;
        // It is typed as TextView but created as an EditText, so the user can type into it.
        TextView inputView = new EditText(context);
        inputView.setGravity(Gravity.CENTER_HORIZONTAL);
        inputView.setMaxEms(6);
        inputView.setMaxLines(1);
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // setMaxEms only limits the width, and it is this LengthFilter that rejects a seventh
        // character.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.title_engineer_code));
        builder.setView(inputView);
        builder.setPositiveButton(R.string.title_ok, new DialogClickListener(this, 1, inputView));
        builder.setNegativeButton(R.string.title_cancel, new ActionClickListener(0, this));

        this.dialog = builder.create();
        // Back and outside taps cannot close the dialog, so the user must press OK or Cancel.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // The keyboard shows as soon as the dialog opens.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
