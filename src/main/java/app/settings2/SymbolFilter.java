package app.settings2;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter that drops one trailing forbidden symbol.
 */
public final class SymbolFilter implements InputFilter {
    public SymbolFilter() {
    }

    // Strips the last typed character when it is one of the forbidden symbols.
    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // An empty source, as on deletion, is passed through unchanged.
        if (source.length() < 1) {
            return null;
        }
        // Only the final character is checked. For example, "ab!" becomes "ab", while "a!b" is
        // kept whole.
        return "?:\"*|/\\<>_+~!@#$%^&().,[]{}".indexOf(source.charAt(source.length() - 1)) > -1 ? source.subSequence(0, source.length() - 1) : null;
    }
}
