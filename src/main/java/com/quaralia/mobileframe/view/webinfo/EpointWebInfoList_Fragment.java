/*
 * Shows a paged list of info items for the category named by the "CategoryGuid" extra on the
 * hosting activity's intent, and opens a detail screen when an item is tapped. The first load,
 * pull-up paging and search all send task id 1, and those results are appended to the list.
 * Pull-down refresh and a RESULT_OK return from the detail screen send task id 2, and those
 * results add only newer items at the top. Both kinds of reply arrive in refreshMain, where the
 * task id picks the branch. The fields list, CurrentPageIndex and KeyWord are shared by these
 * paths, and the adapter reads list on every call.
 */
package com.quaralia.mobileframe.view.webinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.androidmobile.bizlogic.webinfo.model.InfoListModel;
import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.androidmobile.v5.webinfo.WebInfo_GetView_Task;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointSuperFragment;
import com.quaralia.mobileframe.view.commonview.PullToRefreshBase;
import com.quaralia.mobileframe.view.commonview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EpointWebInfoList_Fragment extends EpointSuperFragment implements AdapterView.OnItemClickListener
{
    /**
     * The inner ListView taken from the pull-to-refresh wrapper; it gets the adapter and the click
     * listener.
     */
    ListView lv;
    private PullToRefreshListView mPullListView;
    /**
     * The adapter's only data source. refreshMain can replace this reference outright, which works
     * because LstAdapter reads the field on every call.
     */
    List<InfoListModel> list = new ArrayList<InfoListModel>();
    LstAdapter adapter = new LstAdapter();
    /**
     * A 1-based page number that pull-up raises before its request and that is stepped back when a
     * later page fails to load.
     */
    int CurrentPageIndex = 1;
    int pagesize = 20;
    /**
     * The last search term, reused by paging and refreshes so they stay inside the current search.
     */
    String KeyWord = "";
    /**
     * Replies with this id append a page; replies with refreshWebInfoListTaskId merge newer items
     * at the top.
     */
    public static final int getWebinfoListTaskId = 1;
    public static final int refreshWebInfoListTaskId = 2;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        addSubContentView(R.layout.ead_webinfo_list_activity);
        // The lookup goes through the activity, so the layout must be added on the line above
        // first.
        mPullListView = (PullToRefreshListView) getActivity().findViewById(R.id.pullToRefreshListView);
        mPullListView.setPullLoadEnabled(true);
        registerSearchBar();
        lv = mPullListView.getRefreshableView();
        // 点击跳转到详情页面
        lv.setOnItemClickListener(this);
        lv.setAdapter(adapter);
        // Only the first load and search pass progress as true; paging and refreshes pass false.
        getData(CurrentPageIndex, pagesize, "", getWebinfoListTaskId, true);
        // 下拉刷新，上拉加载下一页
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Pull-down always asks for page 1 and leaves CurrentPageIndex unchanged.
                getData(1, pagesize, KeyWord, refreshWebInfoListTaskId, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // The pre-increment stores the new page before the request: on page 2 this asks
                // for page 3 and CurrentPageIndex is already 3.
                getData(++CurrentPageIndex, pagesize, KeyWord, getWebinfoListTaskId, false);
            }
        });
    }

    /**
     * 获取服务端数据
     * 
     */
    public void getData(int index, int size, String _keyWord, int taskId, boolean progress)
    {
        HashMap<String, Object> params = getTaskParams();
        // Page numbers and sizes are sent as strings.
        params.put("CurrentPageIndex", String.valueOf(index));
        params.put("PageSize", String.valueOf(size));
        params.put("KeyWord", _keyWord);
        // The category is read again from the hosting intent on every request, so all pages share
        // one category.
        String cat = getActivity().getIntent().getStringExtra("CategoryGuid");
        Log.i("category", cat);
        params.put("CategoryGuid", cat);
        new WebInfo_GetView_Task(this, params, taskId,progress);
    }

    @Override
    public void searchAction(String keyWord)
    {
        super.searchAction(keyWord);
        // Clearing and redrawing first keeps the old results off screen until the new first page
        // arrives.
        list.clear();
        adapter.notifyDataSetChanged();
        KeyWord = keyWord;
        CurrentPageIndex = 1;
        getData(CurrentPageIndex, pagesize, keyWord, getWebinfoListTaskId, true);

    };

    @Override
    public void refreshMain(int taskId, Object obj)
    {
        super.refreshMain(taskId, obj);
        // 网络请求返回
        if (taskId == getWebinfoListTaskId)
        {
            if (checkTaskMsg(obj))
            {
                @SuppressWarnings("unchecked")
                List<InfoListModel> listtemp = (List<InfoListModel>) getTaskData(obj);
                for (InfoListModel m : listtemp)
                {
                    list.add(m);
                }
                // A short page marks the end: with pagesize 20, a reply of 13 items turns off more
                // data. Exactly 20 keeps it on, even if the next page is empty.
                if (listtemp.size() < pagesize)
                {
                    mPullListView.setHasMoreData(false);
                }
                else
                {
                    mPullListView.setHasMoreData(true);
                }
                adapter.notifyDataSetChanged();
                // 更新上次刷新时间
                mPullListView.setLastUpdatedLabel(DateUtil.getListUpdateStr());
            }
            else if (CurrentPageIndex > 1)
            {
                CurrentPageIndex--;// 加载更多失败，页码退回
            }
            // Both are called because either gesture may have started this request.
            mPullListView.onPullDownRefreshComplete();
            mPullListView.onPullUpRefreshComplete();
        }
        else if (taskId == refreshWebInfoListTaskId)
        {
            if (checkTaskMsg(obj))
            {
                @SuppressWarnings("unchecked")
                List<InfoListModel> listData = (List<InfoListModel>) getTaskData(obj);
                List<InfoListModel> enableData = new ArrayList<InfoListModel>();
                // Items are taken from the front of the reply until one matches the current head's
                // InfoGuid. For a reply A,B,C,D when the list starts with C, enableData is A,B.
                // With an empty list the head is null, so every item is taken.
                for (InfoListModel m : listData)
                {
                    String firstInfoGuid = list.isEmpty() ? null : list.get(0).InfoGuid;
                    if (m.InfoGuid.equals(firstInfoGuid))
                    {
                        // 已经碰到旧信息了，不再向前取
                        break;
                    }
                    enableData.add(m);
                }
                // 如果获取到的信息装满了
                if (enableData.size() == pagesize)
                {
                    list = enableData;
                    CurrentPageIndex = 1;
                    mPullListView.setHasMoreData(true);
                }
                else
                {
                    // Walking backwards while inserting at 0 keeps the reply's order: A,B into
                    // [C,D] inserts B, then A, giving [A,B,C,D].
                    for (int i = enableData.size() - 1; i >= 0; i--)
                    {
                        InfoListModel sm = enableData.get(i);
                        list.add(0, sm);
                    }
                }
                adapter.notifyDataSetChanged();
                mPullListView.setLastUpdatedLabel(DateUtil.getListUpdateStr());
            }
            mPullListView.onPullDownRefreshComplete();
            mPullListView.onPullUpRefreshComplete();
        }
    }

    /**
     * listview元素点击响应事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // 点击元素进行跳转，变为已读
        InfoListModel om = list.get(position);
        // The item is marked read locally, so the row shows as read once the list is redrawn.
        om.IsRead = "1";
        list.set(position, om);
        Intent intent = new Intent(getActivity(), EAD_WebInfoDetail_Activity.class);
        intent.putExtra("viewtitle", "信息详情");
        intent.putExtra("InfoGuid", om.InfoGuid);
        intent.putExtra("CategoryGuid", getActivity().getIntent().getStringExtra("CategoryGuid"));
        // The request code 1001 is matched in onActivityResult.
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 1001)
        {// 来自于详情页面返回的结果
            switch (resultCode)
            {
                case Activity.RESULT_OK:
                    // Redraws the rows to show read state, then runs a top merge to pick up newer
                    // items; other result codes do nothing.
                    adapter.notifyDataSetChanged();
                    getData(1, pagesize, KeyWord, refreshWebInfoListTaskId, false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * listView类型
     */
    class LstAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            // The row count follows whatever list the field holds at the moment.
            return list.size();
        }

        @Override
        public Object getItem(int position)
        {
            // The item and its id are not given out, so the click handler reads list by position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater mInflater = LayoutInflater.from(getActivity());
            ViewHolder holder = null;
            // A new row view is inflated only when none is recycled; its child views are cached in
            // a ViewHolder kept as the tag.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.ead_webinfo_list_adapter, null);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.tvFeedback = (TextView) convertView.findViewById(R.id.tvFeedBack);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
                holder.ivUnread = (ImageView) convertView.findViewById(R.id.ivUnread);
                holder.ivAttach = (ImageView) convertView.findViewById(R.id.ivAttach);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            InfoListModel info = list.get(position);
            holder.tvTitle.setText(info.txtTitle);
            // Only the text before the first space in PostDate is shown.
            holder.tvTime.setText(info.PostDate.split(" ")[0]);
            // IsRead "0" shows the unread icon and a red title; any other value is treated as
            // read. Both branches set the colour and visibility because recycled rows keep their
            // previous state.
            if (info.IsRead.equals("0"))
            {
                holder.ivUnread.setVisibility(View.VISIBLE);
                holder.tvTitle.setTextColor(getResources().getColor(R.color.red));
            }
            else
            {
                holder.ivUnread.setVisibility(View.GONE);
                holder.tvTitle.setTextColor(getResources().getColor(R.color.black));
            }
            // HasAttach "0" hides the attachment icon; any other value shows it.
            if (info.HasAttach.equals("0"))
            {
                holder.ivAttach.setVisibility(View.GONE);
            }
            else
            {
                holder.ivAttach.setVisibility(View.VISIBLE);
            }
            // 回复数大于0时显示回复条数，否则显示发布人
            if (Integer.parseInt(info.FeedBackCount) > 0)
            {
                // FeedBackCount is parsed as an int: "3" shows as "3条回复", while "0" shows the
                // poster's name instead.
                holder.tvFeedback.setText(info.FeedBackCount + "条回复");
            }
            else
            {
                holder.tvFeedback.setText(info.PostUserName);
            }
            return convertView;
        }

        /**
         * Holds the five child views looked up once per inflated row, so recycled rows skip
         * findViewById.
         */
        public class ViewHolder
        {
            public TextView tvTitle;
            public TextView tvFeedback;
            public TextView tvTime;
            public ImageView ivUnread;
            public ImageView ivAttach;
        }
    }
}
