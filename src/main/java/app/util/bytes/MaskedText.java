/*
 * Describes a fixed-length input whose shown text hides all but its last four characters behind a
 * mask character.
 */
package app.util.bytes;

import input.InputSpec;

public final class MaskedText extends InputSpec {
    public final int length;       // = fixed;

    public final char maskChar;    // = default_mask_char;

    public final String masked;

    public MaskedText(String text, int fixed, char default_mask_char) {
        this.length = fixed;
        this.maskChar = default_mask_char;
        // Texts shorter than 4 characters are kept unmasked. For example, "123456" with '*'
        // becomes "**3456".
        if (text.length() >= 4) {
            StringBuilder sb = new StringBuilder();
            StringBuilder prefix = new StringBuilder(text.length() - 4);
            for (int i = 0; i < text.length() - 4; i++) {
                prefix.append(default_mask_char);
            }
            sb.append(prefix.toString());
            sb.append(text.substring(text.length() - 4));

            text = sb.toString();
        }
        this.masked = text;
    }

    @Override // input.InputSpec
    public final int getLength() {
        return this.length;
    }

    @Override // input.InputSpec
    public final String getText() {
        return this.masked;
    }

    @Override // input.InputSpec
    public final boolean isValid(String text) {
        // Text containing the mask character is rejected, so the masked display itself fails
        // validation whenever any character was masked.
        return text.length() == this.length && text.indexOf(this.maskChar) == -1;
    }
}
