package com.zalnorio.android.Helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * An image button that writes its content description across its shape, so that a control drawn
 * as a plain placeholder shape shows its word, and is at least as wide as that word. The word is
 * part of the view itself, so it hides with it when a screen hides the button.
 */
public class LabelledImageButton extends AppCompatImageButton {

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabelledImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setColor(Color.parseColor("#212121"));
        labelPaint.setFakeBoldText(true);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        // The minimum width is taken once, here, from the content description at construction. A
        // later description change neither widens nor narrows it. Padding is added so the word
        // fits between the paddings.
        setMinimumWidth((int) Math.ceil(labelPaint.measureText(label())) + getPaddingLeft() + getPaddingRight());
    }

    private String label() {
        // A null description draws nothing and adds no width.
        return getContentDescription() == null ? "" : getContentDescription().toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The baseline is centred by subtracting ascent (negative) and descent. For example,
        // height 48, ascent -11 and descent 3 give (48 + 11 - 3) / 2 = 28.
        canvas.drawText(label(), getWidth() / 2f, (getHeight() - labelPaint.ascent() - labelPaint.descent()) / 2f, labelPaint);
    }
}
