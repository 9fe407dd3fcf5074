/*
 * Applies a line height from the view's style or text appearance when the theme flag
 * textAppearanceLineHeightEnabled resolves true, which it does by default when unset. The
 * constructor looks for a line height among the view's own attributes first and falls back to the
 * text appearance only when none is found; setTextAppearance applies the new appearance's line
 * height after the base call. resolveLineHeight does the lookup for both paths.
 */
package app.text;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import org.dorbezo.acmc.R;

/**
 * TextView that supports text appearance line height.
 */
public final class LineHeightTextView extends AppCompatTextView {

    public LineHeightTextView(Context context, AttributeSet attrs) {
        // The context is wrapped with MaterialThemeOverlay before super, so getContext() below
        // returns the wrapped context used for every lookup.
        super(MaterialThemeOverlay.wrap(context, attrs, android.R.attr.textViewStyle,
                0), attrs, android.R.attr.textViewStyle);
        Context themedContext = getContext();
        if (MaterialAttributes.resolveBoolean(
                themedContext,
                R.attr.textAppearanceLineHeightEnabled,
                true)) {
            Resources.Theme theme = themedContext.getTheme();

            TypedArray a = theme.obtainStyledAttributes(
                    attrs, R.styleable.MaterialTextView, android.R.attr.textViewStyle, 0);
            // Indices 1 and 2 are tried in that order; -1 means neither gave a dimension.
            int lineHeightDimensionResolved = resolveLineHeight(themedContext, a, 1, 2);
            a.recycle();
            boolean hasLineHeight = lineHeightDimensionResolved != -1;
            if (!hasLineHeight) {
                a = theme.obtainStyledAttributes(
                        attrs, R.styleable.MaterialTextView, android.R.attr.textViewStyle, 0);
                // Index 0 is read as a resource id, -1 when absent, in which case nothing is
                // applied.
                int textAppearance = a.getResourceId(0, -1);
                a.recycle();
                if (textAppearance != -1) {
                    applyLineHeightStyle(textAppearance, theme);
                }
            }
        }
    }

    /**
     * Returns the first non-negative pixel size found at the given indices, or -1 if none is found
     * or no index is given. A ?attr reference is resolved through the context theme first; e.g.
     * index 1 unset gives -1, so index 2 is tried, and 18sp at a scale of 2.0 returns 36.
     */
    public static int resolveLineHeight(
            Context context, TypedArray a, int... lineHeightAttrIndices) {
        int lineHeight = -1;
        int numAttrs = lineHeightAttrIndices.length;
        for (int i = 0; i < numAttrs && lineHeight < 0; i++) {
            int attrId = lineHeightAttrIndices[i];
            TypedValue typedValue = new TypedValue();
            boolean hasLineHeightAttr = a.getValue(attrId, typedValue);
            if (hasLineHeightAttr && typedValue.type == TypedValue.TYPE_ATTRIBUTE) {
                TypedArray lineHeightAttr = context.getTheme().obtainStyledAttributes(
                        new int[]{typedValue.data});
                lineHeight = lineHeightAttr.getDimensionPixelSize(
                        0,
                        -1);
                lineHeightAttr.recycle();
            } else {
                lineHeight = a.getDimensionPixelSize(attrId, -1);
            }
        }
        return lineHeight;
    }

    public final void applyLineHeightStyle(
            int textAppearanceResId,
            Resources.Theme theme) {
        TypedArray a = theme.obtainStyledAttributes(
                textAppearanceResId,
                R.styleable.MaterialTextAppearance);
        int lineHeightDimen = resolveLineHeight(getContext(), a, 1, 2);
        a.recycle();
        // Zero counts as found and is applied.
        if (lineHeightDimen >= 0) {
            setLineHeight(lineHeightDimen);
        }
    }

    @Override
    public final void setTextAppearance(Context context, int resId) {
        // The line height is applied after super, and only when the flag resolves true in the
        // given context's theme.
        super.setTextAppearance(context, resId);
        if (MaterialAttributes.resolveBoolean(
                context,
                R.attr.textAppearanceLineHeightEnabled,
                true)) {
            applyLineHeightStyle(resId, context.getTheme());
        }
    }
}
