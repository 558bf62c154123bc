/*
 * Draws the contentDescription text over the normal image button drawing, centred and in white at
 * 12sp, so the label stays readable whatever image is set. With no description, only the image is
 * drawn.
 */
package com.quaralia.mobileframe.view.commonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 只有图片的按钮：在图片上写出按钮的文字（contentDescription），图片只是替代的色块时也能看出按钮的作用
 */
public class EpointWordImageButton extends ImageButton {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EpointWordImageButton(Context context) {
        this(context, null);
    }

    public EpointWordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // Sizing in scaled pixels makes the text follow the user's font-size setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        if (word != null) {
            // The baseline is placed so the middle of the glyphs sits at the view's centre; ascent
            // is negative. For example, a height of 100 with ascent -11 and descent 3 gives a
            // baseline of (100 + 11 - 3) / 2 = 54.
            canvas.drawText(word.toString(), getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
        }
    }
}
