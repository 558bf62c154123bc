/*
 * A ListView with only the XML constructor, so it can be declared in layouts and filled through a
 * SectionedAdapter; it adds no behaviour of its own.
 */
package com.quaralia.mobileframe.view.commonview.uitableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 分组表格样式的列表，配合SectionedAdapter使用
 */
public class UITableView extends ListView {

    public UITableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
