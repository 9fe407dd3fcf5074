/*
 * Checks two InputSpec rules for hex key text. FixedText accepts only text of exactly its length.
 * MaskedText shows every character but the last four as the mask character, and rejects any text
 * that is the wrong length or still holds that character.
 */
package input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.util.bytes.FixedText;
import app.util.bytes.MaskedText;

/** The input rules of the hex key editor: a fixed length, and a masked key that must be typed anew. */
public class InputSpecTest {

    @Test
    public void fixedTextTakesExactlyItsLength() {
        InputSpec aid = new FixedText("0A0B0C", 6);
        assertTrue(aid.isValid("F1F2F3"));
        assertFalse(aid.isValid("F1F2F"));
        assertFalse(aid.isValid("F1F2F3F"));
    }

    @Test
    public void maskedTextShowsTheLastFourAndRefusesTheMaskChar() {
        InputSpec key = new MaskedText("A0A1A2A3A4A5", 12, '*');
        // A 12-character key shows 8 mask characters plus its last four. So submitting the shown
        // text unchanged is refused.
        assertEquals("********A4A5", key.getText());
        assertFalse(key.isValid(key.getText()));
        assertFalse(key.isValid("A0A1A2*3A4A5"));
        assertFalse(key.isValid("A0A1A2A3A4A"));
        assertTrue(key.isValid("B0B1B2B3B4B5"));
        // nothing to hide in a text of up to 4 characters
        assertEquals("A4A5", new MaskedText("A4A5", 12, '*').getText());
    }
}
