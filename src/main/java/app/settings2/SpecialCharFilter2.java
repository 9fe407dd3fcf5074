/*
 * Input filter that drops the final character of incoming text if it is in the symbol list;
 * returning null keeps other input, including empty input, as typed.
 */
package app.settings2;

import android.text.InputFilter;
import android.text.Spanned;

public final class SpecialCharFilter2
        implements InputFilter {

    @Override
    public final CharSequence filter(CharSequence charSequence, int start, int end, Spanned dest, int dstart, int dend) {
        if (charSequence.length() < 1) {
            return null;
        }
        if ("?:\"*|/\\<>_+~!@#$%^&().,[]{}".indexOf(charSequence.charAt(charSequence.length() - 1)) > -1) {
            return charSequence.subSequence(0, charSequence.length() - 1);
        }
        return null;
    }
}
