/*
 * Draws 27 index labels, "#" then A to Z, in equal-height bands down the view, and maps each touch
 * to a band. On down or move it darkens the background and reports each newly entered band once to
 * the listener. On up or cancel it clears the choice and the background.
 */
package com.quaralia.mobileframe.view.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 通讯录右侧的字母索引条：按下或滑动到某个字母时通知列表跳转
 */
public class EAD_ContactsUser_AlphaView extends View {

    /**
     * 选中字母变化的监听
     */
    public interface OnAlphaChangedListener {
        void OnAlphaChanged(String s, int index);
    }

    private static final String[] ALPHAS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

    private OnAlphaChangedListener listener;
    private Paint paint = new Paint();
    /**
     * -1 means no band is chosen, so the first band touched is always reported.
     */
    private int choose = -1;

    public EAD_ContactsUser_AlphaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnAlphaChangedListener(OnAlphaChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each label gets an equal share of the view's height.
        float itemHeight = (float) getHeight() / ALPHAS.length;
        for (int i = 0; i < ALPHAS.length; i++) {
            // Each baseline is the band's bottom raised by half the spare space. For example, a
            // 540 px view gives 20 px bands, and with 14 px text the first label is drawn at 20 -
            // 3 = 17.
            canvas.drawText(ALPHAS[i], getWidth() / 2f, itemHeight * (i + 1) - (itemHeight - paint.getTextSize()) / 2,
                    paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Y as a fraction of the height picks the band. For example, with 27 bands and a height of
        // 540, y = 100 gives index 5, which is "E".
        int index = (int) (event.getY() / getHeight() * ALPHAS.length);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            setBackgroundColor(Color.argb(64, 0, 0, 0));
            // Touches above or below the view give indices outside 0 to 26 and are ignored;
            // staying in the same band is not reported again.
            if (index != choose && index >= 0 && index < ALPHAS.length) {
                choose = index;
                if (listener != null) {
                    listener.OnAlphaChanged(ALPHAS[index], index);
                }
                invalidate();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            setBackgroundColor(Color.TRANSPARENT);
            choose = -1;
            invalidate();
            break;
        }
        // Always consumes the event, so move events keep arriving after the down.
        return true;
    }
}
