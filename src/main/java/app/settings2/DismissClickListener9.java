/*
 * Dialog button listener that closes its dialog. Every code, whether 0 to 8 or any other value,
 * reaches a branch that only calls dismiss. Neither the constructor's code nor the button index
 * changes the outcome.
 */
package app.settings2;

import android.content.DialogInterface;

public final class DismissClickListener9 implements DialogInterface.OnClickListener {

	public final int code;


	public DismissClickListener9(int code) {
		this.code = code;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		switch (this.code) {
			case 0: {
				dialogInterface.dismiss();
				return;
			}
			case 1: {
				dialogInterface.dismiss();
				return;
			}
			case 2: {
				dialogInterface.dismiss();
				return;
			}
			case 3: {
				dialogInterface.dismiss();
				return;
			}
			case 4: {
				dialogInterface.dismiss();
				return;
			}
			case 5: {
				dialogInterface.dismiss();
				return;
			}
			case 6: {
				dialogInterface.dismiss();
				return;
			}
			case 7: {
				dialogInterface.dismiss();
				return;
			}
			case 8: {
				dialogInterface.dismiss();
				return;
			}
			default: {
				dialogInterface.dismiss();
				return;
			}
		}
	}
}
