/*
 * A TextView that fits its text into its own bounds. resizeText shrinks the text size one sp at a
 * time from the current size, kept between the minimum and maximum sizes (in sp), until the laid
 * out text is no taller than the view and no word is wider than it. The fit is made again when the
 * view's size or its text changes.
 */
package com.eldezo.testiq;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {
    private float minTextSize = 20;
    private float maxTextSize = 80;

    public AutoResizeTextView(Context context) {
        super(context);
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
    }

    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resizeText();
    }

    public void resizeText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        CharSequence text = getText();
        // Nothing to fit before the first layout pass gives the view a size.
        if (width <= 0 || height <= 0 || text == null || text.length() == 0) {
            return;
        }
        float step = getResources().getDisplayMetrics().scaledDensity;
        float minSize = minTextSize * step;
        float size = Math.max(Math.min(getTextSize(), maxTextSize * step), minSize);
        TextPaint paint = new TextPaint(getPaint());
        while (size > minSize && !fits(text, paint, size, width, height)) {
            size = Math.max(size - step, minSize);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        for (String word : text.toString().split("\\s+")) {
            if (paint.measureText(word) > width) {
                return false;
            }
        }
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getHeight() <= height;
    }
}
