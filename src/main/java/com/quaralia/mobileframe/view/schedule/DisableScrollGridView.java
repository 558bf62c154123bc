/*
 * GridView that never scrolls: ACTION_MOVE touch events are swallowed in dispatchTouchEvent while
 * every other action gets the normal handling.
 */
package com.quaralia.mobileframe.view.schedule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * GridView控件定义：屏蔽滑动事件，禁止滚动
 */
public class DisableScrollGridView extends GridView{

    public DisableScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DisableScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisableScrollGridView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true consumes the move without passing it on, so taps made of down and up
        // still reach the items.
        if(ev.getAction() == MotionEvent.ACTION_MOVE){
            return true;
        }else{
            return super.dispatchTouchEvent(ev);
        }
    }
}
