/*
 * Puts a ListView into PullToRefreshBase and reports whether it is scrolled fully to its top or
 * bottom, which lets the base class decide when a drag becomes a pull.
 */
package com.quaralia.mobileframe.view.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * 支持下拉刷新、上拉加载更多的ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The list is created from the context alone, with default settings.
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView lv = getRefreshableView();
        Adapter adapter = lv.getAdapter();
        // With no adapter, no items or no rows laid out, there is nothing to scroll, so the pull
        // is allowed.
        if (adapter == null || adapter.isEmpty() || lv.getChildCount() == 0) {
            return true;
        }
        // The list is at its top when the first visible row is item 0 and that row's top edge is
        // not above the top padding.
        return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView lv = getRefreshableView();
        Adapter adapter = lv.getAdapter();
        if (adapter == null || adapter.isEmpty() || lv.getChildCount() == 0) {
            return true;
        }
        View last = lv.getChildAt(lv.getChildCount() - 1);
        // The list is at its bottom when the last adapter item is visible and the last row's
        // bottom fits above the bottom padding. For example, with 20 items getLastVisiblePosition
        // must be at least 19.
        return lv.getLastVisiblePosition() >= adapter.getCount() - 1
                && last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
    }
}
