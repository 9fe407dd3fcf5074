/*
 * Dialog button handler whose behaviour is fixed by the action code given at construction. Every
 * code except 3 dismisses the dialog, while 3 reads MainActivity.DEFAULT_FLAGS and returns with
 * the dialog still open.
 */
package app.settings2;

import android.content.DialogInterface;

import org.dorbezo.acmc.main_screen.view.MainActivity;

// код действия указываетсяя конструктору и используется для выбора логики
public final class DialogActionListener implements DialogInterface.OnClickListener {

    public final int action;

    public DialogActionListener(final int action) {
        this.action = action;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        // The clicked button index i is ignored, and only action chooses the branch.
        switch (action) {
            case 0:
                dialogInterface.dismiss();
                break;
            case 1:
                dialogInterface.dismiss();
                break;
            case 2:
                dialogInterface.dismiss();
                break;
            case 3: {
                // диалог не закрывается, только обращение к MainActivity
                final int flags = MainActivity.DEFAULT_FLAGS;
                return;
            }
            case 4:
                dialogInterface.dismiss();
                break;
            // Codes outside 0–4, including negatives, end here and dismiss just like the listed
            // ones.
            default:
                dialogInterface.dismiss();
                break;
        }

    }
}
