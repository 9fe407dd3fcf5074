/*
 * Describes an input of a fixed length whose current text is shown as given.
 */
package app.util.bytes;

import input.InputSpec;

public class FixedText extends InputSpec {
    public final String text;
    public final int length;

    public FixedText(String text, int fixed) {

        this.length = fixed;
        this.text = text;
    }

    @Override // input.InputSpec
    public final int getLength() {
        return this.length;
    }

    @Override // input.InputSpec
    public final String getText() {
        return this.text;
    }

    @Override // input.InputSpec
    public boolean isValid(String text) {
        // Valid only when the text has exactly the fixed length.
        return text.length() == this.length;
    }
}
