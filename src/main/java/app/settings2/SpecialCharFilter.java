/*
 * Input filter that strips the last character of inserted text when it is one of the listed
 * symbols; otherwise it returns null, which keeps the text unchanged.
 */
package app.settings2;

import android.text.InputFilter;
import android.text.Spanned;

public final class SpecialCharFilter
        implements InputFilter {

    @Override
    public final CharSequence filter(CharSequence charSequence, int start, int end, Spanned dest, int dstart, int dend) {
        if (charSequence.length() < 1) return null;
        if ("?:\"*|/\\<>_+~!@#$%^&().,[]{}".indexOf(charSequence.charAt(charSequence.length() - 1)) > -1) {
            return charSequence.subSequence(0, charSequence.length() - 1);
        }
        return null;
    }
}
