/*
 * Shows selected people as highlighted name tags in a text field that cannot be edited, and
 * removes a person when their tag is tapped. Three parallel lists keep each person's name, guid
 * and department at the same index. userRanges records each tag's character span and is rebuilt by
 * showUsers after every change. dispatchTouchEvent stores the last touch point; the caller's touch
 * listener must then call onTouchUp to hit-test it, after which the hosting Activity is told if it
 * implements EpointEditTextCallBack.
 */
package com.quaralia.mobileframe.view.commonview;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 人员展示控件：把选中的人员以标签形式显示，点击标签可删除该人员（不可手工输入）
 */
public class EpointEditTextView extends EditText {

    /**
     * 删除人员后的回调，由所在的Activity实现
     */
    public interface EpointEditTextCallBack {
        /**
         * Called after a tag has been removed, when the three lists are already updated.
         */
        void removeUser(EpointEditTextView editTextView);
    }

    /** 是否允许点击删除人员 */
    public boolean canDelUser = true;

    /**
     * nameList, guidList and dpList must stay the same length, because one index is removed from
     * all three at once.
     */
    private ArrayList<String> nameList = new ArrayList<String>();
    private ArrayList<String> guidList = new ArrayList<String>();
    private ArrayList<String> dpList = new ArrayList<String>();
    /** 每个人员标签在文本中的起止位置 */
    private ArrayList<int[]> userRanges = new ArrayList<int[]>();
    /**
     * The last touch position in view coordinates, overwritten on every dispatched event.
     */
    private float touchX;
    private float touchY;

    public EpointEditTextView(Context context) {
        super(context);
        init();
    }

    public EpointEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // With no focus and no cursor the keyboard never opens, so the text changes only through
        // setUsers or tag removal.
        setFocusable(false);
        setFocusableInTouchMode(false);
        setCursorVisible(false);
    }

    /**
     * 设置人员：姓名、guid、部门三个列表一一对应
     */
    public void setUsers(ArrayList<String> names, ArrayList<String> guids, ArrayList<String> departments) {
        // Copies are taken before the fields are cleared, so passing this view's own lists back
        // in, for example from getNameList, does not empty them.
        ArrayList<String> n = new ArrayList<String>(names);
        ArrayList<String> g = new ArrayList<String>(guids);
        ArrayList<String> d = new ArrayList<String>(departments);
        nameList.clear();
        guidList.clear();
        dpList.clear();
        nameList.addAll(n);
        guidList.addAll(g);
        dpList.addAll(d);
        showUsers();
    }

    private void showUsers() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        userRanges.clear();
        // Tags are built in list order, each followed by two spaces. For example, names A and Bo
        // give the text "A  Bo  " with ranges [0,1] and [3,5].
        for (String name : nameList) {
            int start = sb.length();
            sb.append(name);
            sb.setSpan(new BackgroundColorSpan(Color.rgb(220, 234, 250)), start, sb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The end offset is exclusive: it points just past the last letter of the name.
            userRanges.add(new int[] { start, sb.length() });
            sb.append("  ");
        }
        setText(sb);
    }

    public ArrayList<String> getNameList() {
        return nameList;
    }

    public ArrayList<String> getGuidList() {
        return guidList;
    }

    public ArrayList<String> getDpList() {
        return dpList;
    }

    /**
     * 人员guid，以;分隔
     */
    public String getUserIds() {
        return join(guidList);
    }

    /**
     * 人员姓名，以;分隔
     */
    public String getNames() {
        return join(nameList);
    }

    /**
     * Every item is followed by a semicolon, including the last one; an empty list gives an empty
     * string.
     */
    private String join(ArrayList<String> list) {
        StringBuffer sb = new StringBuffer();
        for (String s : list) {
            sb.append(s).append(";");
        }
        return sb.toString();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 记录点击位置，OnTouchListener中调用onTouchUp时使用
        touchX = event.getX();
        // The position is recorded before the event is passed on, so the touch listener sees the
        // coordinates of this same event.
        touchY = event.getY();
        return super.dispatchTouchEvent(event);
    }

    /**
     * 点击到人员标签时删除该人员，并通知所在的Activity
     */
    public void onTouchUp(View v) {
        Layout layout = getLayout();
        // Before the first layout pass getLayout returns null, so no hit test is possible.
        if (!canDelUser || layout == null) {
            return;
        }
        // Converts the stored touch point into layout coordinates by subtracting the padding and
        // adding the scroll offset, then finds the line of text under it.
        int line = layout.getLineForVertical((int) touchY - getTotalPaddingTop() + getScrollY());
        float x = touchX - getTotalPaddingLeft() + getScrollX();
        for (int i = 0; i < userRanges.size(); i++) {
            int[] range = userRanges.get(i);
            // A tag matches only if its start lies on the touched line and x falls between the
            // horizontal positions of its start and end offsets. A tag that wraps onto a second
            // line is therefore matched only on its first line.
            if (layout.getLineForOffset(range[0]) == line && x >= layout.getPrimaryHorizontal(range[0])
                    && x <= layout.getPrimaryHorizontal(range[1])) {
                // The same index is removed from all three lists to keep them aligned; showUsers
                // then rebuilds userRanges so the remaining indices stay valid.
                nameList.remove(i);
                guidList.remove(i);
                dpList.remove(i);
                showUsers();
                if (getContext() instanceof EpointEditTextCallBack) {
                    ((EpointEditTextCallBack) getContext()).removeUser(this);
                }
                // Stops after the first match, because userRanges has just been replaced.
                return;
            }
        }
    }
}
