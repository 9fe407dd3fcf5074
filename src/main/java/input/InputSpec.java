/*
 * Abstract rules a key editor reads: the length and starting text set up the editor, and isValid
 * decides whether typed text may be applied.
 */
package input;

/**
 * What a key editor edits: the expected length in characters, the text to start from, and the rule
 * a typed text must pass before it can be applied.
 */
public abstract class InputSpec {
    public abstract int getLength();

    public abstract String getText();

    public abstract boolean isValid(String text);
}
