/*
 * Returns null to accept an edit unchanged, or the inserted text minus its last character when
 * that character is forbidden.
 */
package app.settings2;

import android.text.InputFilter;
import android.text.Spanned;

// отбрасывает последний введённый символ, если он из списка запрещённых
public final class SpecialCharFilter3 implements InputFilter {

    @Override
    public final CharSequence filter( final CharSequence source, final int sStart, final int sEnd,
                                final Spanned dest, final int dStart, final int dEnd) {
        if( source.length() <1)
            return null;
        final String match = "?:\"*|/\\<>_+~!@#$%^&().,[]{}";
        // Only the final character is checked. Pasting "a!b" is kept whole, while typing "!" alone
        // becomes an empty replacement.
        if( match.indexOf( source.charAt( source.length( ) -1)) >-1)
            return source.subSequence( 0, source.length( ) -1);
        return null;
    }
}
