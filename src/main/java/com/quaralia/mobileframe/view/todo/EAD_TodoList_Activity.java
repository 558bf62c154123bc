/*
 * Paged list of handling items with two tabs, one for pending items and one for handled ones, plus
 * keyword search and pull-to-refresh. getTodoList builds the request from the current keyword,
 * page index and page size and creates the task class for the active tab. Results come back in
 * refreshMain under that task id: page 1 replaces the list, later pages append to it, and a short
 * page turns off further loading. Tapping an item opens the detail screen for a result, and a
 * DEAL_SUCCESS result reloads page 1.
 */
package com.quaralia.mobileframe.view.todo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.androidmobile.v5.todo.model.Handle;
import com.quaralia.androidmobile.v5.todo.task.Task_Handle_GetHandleList_YiBan;
import com.quaralia.androidmobile.v5.todo.task.Task_Handle_GetUnHandleList;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.commonview.PullToRefreshBase;
import com.quaralia.mobileframe.view.commonview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EAD_TodoList_Activity extends EpointPhoneActivity5 implements AdapterView.OnItemClickListener
{
    private PullToRefreshListView mPullListView;

    ListView listView;

    TodoListAdapter adapter;

    /**
     * 1-based number of the page most recently requested; reset to 1 by refresh, search and tab
     * switches.
     */
    private int PageIndex = 1;

    private final static String TAG = "EAD_TodoList_Activity";

    private final int PageSize = 20;

    /**
     * Sent with every request, so a search term also applies to later paging and refreshes.
     */
    private String CurrentKeyWord = "";

    private List<Handle> data = new ArrayList<Handle>();

	/**
	 * Picks the tab: true for pending items, false for handled ones; it decides both the task
	 * class and the task id that refreshMain accepts.
	 */
	boolean isTodo = true;

    @Override
	protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addSubContentView(R.layout.ead_todolist_activity);
        setTopbarTitle("待办事宜");
		registTopSeg(new String[] { "待办事宜", "已办事宜" });

        //初始化listview
        mPullListView = (PullToRefreshListView)this.findViewById(R.id.ead_todolist_listview);

        mPullListView.setPullLoadEnabled(true);

        listView = mPullListView.getRefreshableView();
        listView.setOnItemClickListener(this);

        adapter = new TodoListAdapter();
        listView.setAdapter(adapter);
        registerSearchBar();

        // The first load shows the progress dialog; pull refreshes pass false because the list
        // shows its own indicator.
        getTodoList(true);

        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
            {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
                {
                    // The old rows stay on screen until page 1 arrives, because refreshMain clears
                    // data only then.
                    PageIndex = 1;
                    getTodoList(false);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
                {
                    // Asks for the next page; refreshMain steps the index back if that load fails.
                    PageIndex++;
                    getTodoList(false);
                }

            });

    }

    @Override
    public void searchAction(String keyWord)
    {
        PageIndex = 1;
        CurrentKeyWord = keyWord;
        getTodoList(true);
    }


    @Override
	public void segAction(int index) {
		super.segAction(index);
		Log.i(TAG, "segAction index=" + index);
		// Index 0 shows pending items and index 1 handled ones; any other index keeps the current
		// tab but still reloads.
		if (index == 0)
			isTodo = true;
		else if (index == 1)
			isTodo = false;

		PageIndex = 1;
		// Rows from the previous tab are dropped at once rather than when the new page arrives.
		data.clear();
		adapter.notifyDataSetChanged();
		getTodoList(true);
	}

	public void getTodoList(Boolean _showdialog) {
		HashMap<String, Object> params = getTaskParams();
		params.put("HandleType", "");
		params.put("KeyWord", CurrentKeyWord);
		params.put("CurrentPageIndex", PageIndex);
		params.put("PageSize", PageSize);
		// The task class and its id follow the tab, so refreshMain can drop results from the other
		// tab.
		if (isTodo)
			new Task_Handle_GetUnHandleList(this, params, GET_TODO_LIST,
					_showdialog);
		else {
			new Task_Handle_GetHandleList_YiBan(this, params, GET_DONE_LIST,
					_showdialog);
		}
    }

    public static final int GET_TODO_LIST = 1;
    public static final int GET_DONE_LIST = 2;

    @SuppressWarnings("unchecked")
    @Override
    public void refreshMain(int taskId, Object obj)
    {
        super.refreshMain(taskId, obj);
        // 只接收当前页签的列表，切换页签前发出的请求晚到时不显示
        if (taskId == (isTodo ? GET_TODO_LIST : GET_DONE_LIST))
        {
            if (this.checkTaskMsg(obj))
            {
                @SuppressWarnings("rawtypes")
				List retlist = (List<?>)obj;
                // Element 2 of the result list holds the page's items.
                List<Handle> temp = (List<Handle>)retlist.get(2);

                if (PageIndex == 1)
                {
                    data.clear();
                }
                data.addAll(temp);

                mPullListView.onPullDownRefreshComplete();
                mPullListView.onPullUpRefreshComplete();
                // Example: with PageSize 20, a page of 20 items allows another pull-up, while a
                // page of 7 marks the end.
                if (temp.size() < PageSize)
                {
                    mPullListView.setHasMoreData(false);
                }
                else
                {
                    mPullListView.setHasMoreData(true);
                }

                adapter.notifyDataSetChanged();
                mPullListView.setLastUpdatedLabel(DateUtil.getListUpdateStr());
            }
            else if (PageIndex > 1)
            {
                // 加载更多失败，退回页码，再次上拉时重新加载该页
                PageIndex--;
            }

            mPullListView.onPullDownRefreshComplete();
            mPullListView.onPullUpRefreshComplete();
        }

    }

    class ViewHolder
    {
        TextView tvTitle;

        TextView tvLeft;

        TextView tvRight;

    }

    class TodoListAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return data.size();
        }

        @Override
        public Object getItem(int position)
        {
            return data.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View contentview, ViewGroup parent)
        {
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            ViewHolder mholder;
            // A recycled row already holds its ViewHolder in its tag, so findViewById runs only
            // for newly inflated rows.
            if (contentview == null)
            {
                mholder = new ViewHolder();

                contentview = mInflater.inflate(R.layout.ead_todolist_adapter, null);
                mholder.tvTitle = (TextView)contentview.findViewById(R.id.tvTitle);

                mholder.tvLeft = (TextView)contentview.findViewById(R.id.tvFeedBack);

                mholder.tvRight = (TextView)contentview.findViewById(R.id.tvTime);

                contentview.setTag(mholder);
            }
            else
            {
                mholder = (ViewHolder)contentview.getTag();
            }
            Handle h = data.get(position);

            mholder.tvTitle.setText(h.Title);
            mholder.tvLeft.setText(h.FromDispName);
            mholder.tvRight.setText(h.GenerateDate);

            return contentview;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Handle h = data.get(position);
        // Missing or empty values are written back into the item as "0", so later taps see "0" as
        // well.
        if (h.CanHanle == null || "".equals(h.CanHanle))
        {
            h.CanHanle = "0";
        }
        // "0" never opens the detail screen; on the handled tab the tap does nothing at all.
        if (h.CanHanle.equalsIgnoreCase("0"))
        {
			if (isTodo)
				ToastUtil.toastWorning(this, "该待办请在PC上处理！");
        }
        else
        {
			// "-1" on the pending tab shows the warning but still opens the detail screen.
			if (h.CanHanle.equalsIgnoreCase("-1") && isTodo) {
				ToastUtil.toastWorning(this, "该待办请在PC上处理！");
			}

            Intent intent = new Intent(this, EAD_TodoDetail_Activity.class);
            intent.putExtra("FileType", h.FileType);
            intent.putExtra("MessageItemGuid", h.MessageItemGuid);
			intent.putExtra("TodoType", isTodo ? "待办" : "已办");
            intent.putExtra("CanHanle", h.CanHanle);
            intent.putExtra("ItemTitle", h.Title);
            startActivityForResult(intent, 1);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The parameter data hides the list field of the same name inside this method.
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, so any screen started for a result that returns DEAL_SUCCESS
        // reloads page 1 without a dialog.
        if (resultCode == EAD_TodoNextStep_Activity.DEAL_SUCCESS)
        {
            PageIndex = 1;
            getTodoList(false);
        }

    }

}
