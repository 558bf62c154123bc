/*
 * Flattens several section adapters into one list in which each section adds a caption row
 * followed by its own rows, so a section with n items takes n + 1 positions. getCount, getItem,
 * getItemViewType and getView each walk the sections, subtracting each section's size from the
 * position until it falls inside one. Offset 0 within a section is its caption, and offset k is
 * item k - 1 of that section's adapter. Only item rows are enabled. Item rows are inflated from
 * their section's layout, then handed to the section's adapter to fill.
 */
package com.quaralia.mobileframe.view.commonview.uitableview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

/**
 * 分组列表的适配器：每组一个标题行（由子类的getHeaderView生成），后面是该组适配器的各行
 */
public abstract class SectionedAdapter extends BaseAdapter {

    private static final int TYPE_SECTION_HEADER = 0;
    private static final int TYPE_SECTION_ITEM = 1;

    private Context context;
    /**
     * Sections are shown in the order they were added.
     */
    private List<Section> sections = new ArrayList<Section>();

    public SectionedAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * 生成分组标题行
     */
    protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

    /**
     * 添加一组：标题、该组的适配器、该组行的布局
     */
    public void addSection(String caption, Adapter adapter, int itemLayoutResId) {
        // Neither adding nor clearing calls notifyDataSetChanged, so the caller must call it for a
        // list on screen to update.
        sections.add(new Section(caption, adapter, itemLayoutResId));
    }

    public void clear() {
        sections.clear();
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Section section : sections) {
            // One extra row per section for its caption; for example, sections of 3 and 2 items
            // give 7 rows.
            total += section.adapter.getCount() + 1;
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        for (Section section : sections) {
            // For example, with sections of 3 and 2 items, position 5 passes the first section
            // (size 4) and becomes 1 in the second, which returns that section's item 0.
            if (position == 0) {
                return section.caption;
            }
            int size = section.adapter.getCount() + 1;
            if (position < size) {
                return section.adapter.getItem(position - 1);
            }
            position -= size;
        }
        // Positions past the end give null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The flat position is used as the id.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let ListView recycle caption rows and item rows separately.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        for (Section section : sections) {
            if (position == 0) {
                return TYPE_SECTION_HEADER;
            }
            int size = section.adapter.getCount() + 1;
            if (position < size) {
                return TYPE_SECTION_ITEM;
            }
            position -= size;
        }
        // IGNORE_ITEM_VIEW_TYPE for an out-of-range position tells ListView not to recycle that
        // view.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Because caption rows are disabled, returning false makes ListView ask isEnabled for each
        // row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_SECTION_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionIndex = 0;
        for (Section section : sections) {
            // A recycled view counts as a caption only if its tag is "title", so getHeaderView
            // must set that tag for caption views to be reused.
            boolean isTitle = convertView != null && "title".equals(convertView.getTag());
            if (position == 0) {
                return getHeaderView(section.caption, sectionIndex, isTitle ? convertView : null, parent);
            }
            int size = section.adapter.getCount() + 1;
            if (position < size) {
                View view = convertView;
                // 只复用本组布局生成的行
                if (view == null || isTitle || view.getTag(section.itemLayoutResId) == null) {
                    view = LayoutInflater.from(context).inflate(section.itemLayoutResId, parent, false);
                    view.setTag(section.itemLayoutResId, Boolean.TRUE);
                }
                // The section's adapter receives the prepared row as its convertView and fills it
                // at the offset within the section.
                return section.adapter.getView(position - 1, view, parent);
            }
            position -= size;
            sectionIndex++;
        }
        return null;
    }

    /**
     * Holds one section's caption, its row adapter and the layout used for its rows.
     */
    class Section {
        String caption;
        Adapter adapter;
        int itemLayoutResId;

        Section(String caption, Adapter adapter, int itemLayoutResId) {
            this.caption = caption;
            this.adapter = adapter;
            this.itemLayoutResId = itemLayoutResId;
        }
    }
}
