/*
 * Shows a drill-down list of contact categories and the users inside them, for either the public
 * directory or the signed-in user's own directory, picked by the top segment. A category result
 * replaces the list rows and then starts a user request for CurrentCategoryGuid, whose result is
 * appended, so categories come before users. Entering a category pushes its guid onto
 * backflaglist, and the top-right button pops it through backLogic. The activity fills mData and
 * MyAdapter renders the same list.
 */
package com.quaralia.mobileframe.view.publiccontacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.v5.publiccontacts.model.CateGoryInfoModel;
import com.quaralia.androidmobile.v5.publiccontacts.model.UserInfoModel;
import com.quaralia.androidmobile.v5.publiccontacts.task.Task_NetBusinessUser_GetCategoryList;
import com.quaralia.androidmobile.v5.publiccontacts.task.Task_NetBusinessUser_GetUserList;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.contacts.EAD_Contacts_Detail_Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EAD_PublicContacts_Activity extends EpointPhoneActivity5 implements AdapterView.OnItemClickListener {
	 private MyAdapter madapter;
	   private ListView mListView;
	   /**
	    * Task ids that refreshMain uses to tell a category result from a user result.
	    */
	   private final int GetCategoryTaskId=1;
	   private final int GetUserTaskId=2;
	   /**
	    * Row maps rendered by MyAdapter; "info" is "部门" for a category or "用户" for a user, and
	    * categories also carry "guid".
	    */
	   private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	   /**
	    * Set by segAction; selects which owner guid the requests send.
	    */
	   private boolean isPublic=true;
	   /**
	    * Category whose users are loaded after its sub-categories arrive; empty means the root.
	    */
	   private String CurrentCategoryGuid="";
	   /**
	    * Stack of entered category guids, with the last one being the level shown; empty means the
	    * root list is shown.
	    */
	   private ArrayList<String> backflaglist;
	   
	   @Override
	   protected void onCreate(Bundle savedInstanceState) {
	       super.onCreate(savedInstanceState);
	       addSubContentView(R.layout.ead_publiccontacts_activity);
			registTopSeg(new String[] { "公共联系", "个人联系" });
			mListView=(ListView)findViewById(R.id.lv);
			mListView.setOnItemClickListener(this);
			registerSearchBar();
		
			getTvTopBarRight().setText("上级");
			getTvTopBarRight().setOnClickListener(this);
			// Hidden at the root; onItemClick and backLogic show it once a category has been
			// entered.
			getTvTopBarRight().setVisibility(View.GONE);
			getTvTopBarTitle().setClickable(true);
			getTvTopBarTitle().setOnClickListener(this);
			backflaglist=new ArrayList<String>();
			
			madapter=new MyAdapter(this);
			// Loads the root categories; refreshMain then chains the root user request.
			GetCategoryValue("");
			mListView.setAdapter(madapter);
			
	    }
	
	
	
	   /**
	    * Public lists send owner "pub", personal ones the current user's guid from local config;
	    * the result returns through refreshMain under GetCategoryTaskId.
	    */
	   public void GetCategoryValue(String _parentcategoryguid){
		     HashMap<String, Object> params = getTaskParams();
		     String ownerguid="pub";
		     if(!isPublic)
		     {
		    	 ownerguid=DBFrameUtil.getConfigValue("userguid");
		     }
		     params.put(Task_NetBusinessUser_GetCategoryList.CS_OwnUserGuid, ownerguid);
		     params.put(Task_NetBusinessUser_GetCategoryList.CS_ParentGuid, _parentcategoryguid);
		     new Task_NetBusinessUser_GetCategoryList(this, params, GetCategoryTaskId, true);
		     
	   }
	   
	  
	   
	   /**
	    * For the public directory the owner guid sent here is empty rather than "pub"; the keys
	    * reuse the category task's constants plus "KeyWord", which is empty for a normal browse.
	    */
	   public void GetUserListValue(String _parentcategoryguid,String _keyword){
		   HashMap<String, Object> params = getTaskParams();
		   String ownerguid="";
		     if(!isPublic)
		     {
		    	 ownerguid=DBFrameUtil.getConfigValue("userguid");
		     }
		     params.put(Task_NetBusinessUser_GetCategoryList.CS_OwnUserGuid, ownerguid);
		     params.put(Task_NetBusinessUser_GetCategoryList.CS_ParentGuid, _parentcategoryguid);
		     params.put("KeyWord", _keyword);
		     new Task_NetBusinessUser_GetUserList(this, params, GetUserTaskId, true);
	   }

		@Override
		public void segAction(int index) {
			super.segAction(index);
			if(index==0)
			{
				isPublic=true;
			}
			else
			{
				isPublic=false;
			}
			// Cleared before the request because refreshMain loads users for CurrentCategoryGuid
			// once the categories arrive.
			CurrentCategoryGuid="";
			backflaglist.clear();
			GetCategoryValue("");
		}
		
		@Override
		public void searchAction(String keyWord) {
			// A search lists matching users from the root without categories; rows are cleared
			// first because AddUser only appends.
			super.searchAction(keyWord);
			mData.clear();
			madapter.notifyDataSetChanged();
			GetUserListValue("", keyWord);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void refreshMain(int taskId, Object obj) {
			super.refreshMain(taskId, obj);
			if(taskId==GetCategoryTaskId)
			{
				if (checkTaskMsg(obj)) {
					List<CateGoryInfoModel> temp = (List<CateGoryInfoModel>) getTaskData(obj);
					AddCategory(temp);
				}
				// Runs even when the category request failed; then the old rows were not cleared,
				// so users are appended after them.
				GetUserListValue(CurrentCategoryGuid, "");
			}
			else if(taskId==GetUserTaskId)
			{
				if (checkTaskMsg(obj)) {
					List<UserInfoModel> temp = (List<UserInfoModel>) getTaskData(obj);
					AddUser(temp);
				}
			}
		}
		
		@Override
		public void onClick(View v) {
			// backLogic runs before the base handler sees the click.
			if(v==getTvTopBarRight())
			{
				backLogic();
			}
			super.onClick(v);
		}
		
		/**
		 * 返回按钮逻辑
		 */
		public void backLogic()
		{
         //已在根目录
         if(backflaglist.size()==0)
         {
        	finish();
         }
         else if(backflaglist.size()==1)
         {
        	getTvTopBarRight().setVisibility(View.GONE);
        	//父亲还是根目录
       	    CurrentCategoryGuid="";
    		GetCategoryValue(CurrentCategoryGuid);
         }
         else
         {
        	 // With two or more levels the parent is the second-to-last entry: for [A, B] the list
        	 // reloads A and the pop below leaves [A].
        	 getTvTopBarRight().setVisibility(View.VISIBLE);
        	 //取得父目录
        	 CurrentCategoryGuid=backflaglist.get(backflaglist.size()-2);
    		 GetCategoryValue(CurrentCategoryGuid);
         }
         // Pops the level being left; at the root there is nothing to pop since finish() already
         // ran.
         if(backflaglist.size()>0)
         {
        	 backflaglist.remove(backflaglist.size()-1);
         }
		}
		
		/**
		 * 添加部门
		 * @param _temp
		 */
		public void AddCategory(List<CateGoryInfoModel> _temp)
		{
			// Categories replace all rows; users are appended afterwards by the chained user
			// request.
			mData.clear();
			for(CateGoryInfoModel cg:_temp)
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("info", "部门");
				map.put("title",cg.CateGoryName );
				map.put("dp", cg.CateGoryName);
				map.put("guid", cg.CateGoryGuid);
				mData.add(map);
			}
			madapter.notifyDataSetChanged();
		}
		
		/**
		 * 添加用户
		 * @param _temp
		 */
		public void AddUser(List<UserInfoModel> _temp)
		{
			// Appends without clearing, relying on AddCategory or searchAction to have cleared the
			// list.
			for(UserInfoModel cg:_temp)
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
				
				map.put("sex",cg.Sex);
				map.put("mail", "");
				map.put("telehome", cg.TelephoneHome);
			    map.put("teleoffice", cg.TelephoneOffice);
			    map.put("mobile", cg.Mobile);
			    map.put("PublicShowMobile", "1");//公共联系人的手机号公开显示
			    // The same group name is set for every user row, in either directory.
			    map.put("ouname", "公共联系组");
			    map.put("displayname", cg.DisplayName);	
				map.put("info", "用户");
				map.put("title",cg.DisplayName);
                // "dp" holds the job title, shown in orange under the name and moved into "title"
                // when the detail screen opens.
                map.put("dp", cg.Title);
				mData.add(map);
			}
			madapter.notifyDataSetChanged();
		}
		
		/**
		 * 点击列表项
		 * 1》点击部门，进入下一层
		 * 2》点击联系人，显示联系人具体信息
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows are told apart by the "info" marker set in AddCategory and AddUser.
			if(mData.get(position).get("info").equals("部门")){
				// Pushed before loading so backLogic can later find this level's parent.
				backflaglist.add(mData.get(position).get("guid").toString());
				CurrentCategoryGuid=mData.get(position).get("guid").toString();
				GetCategoryValue(CurrentCategoryGuid);
			}
			else{
				Intent intent = new Intent(this, EAD_Contacts_Detail_Activity.class);
				// A copy, so overwriting "title" for the detail screen leaves the list row
				// unchanged.
				HashMap<String, Object> map =new HashMap<String, Object>(mData.get(position));
				map.put("title", map.get("dp"));//详情中title为职务
				intent.putExtra("userinfo",map);
				intent.putExtra("viewtitle","通讯录详情");
				startActivity(intent);
			}
			Log.i("andli", "backflaglist.size="+backflaglist.size());
            // Re-evaluated after every click; opening a user leaves the stack as it was.
            if(backflaglist.size()==0)
            {
            	getTvTopBarRight().setVisibility(View.GONE);
            }
            else
            {
            	getTvTopBarRight().setVisibility(View.VISIBLE);
            }
		}
   
		/**
		 * Kept as the row's tag so recycled rows skip the findViewById lookups.
		 */
		public final class ViewHolder {
			public ImageView img;
			public TextView title;
			public TextView info;
			public CheckBox cbPerson;
		}

		public class MyAdapter extends BaseAdapter {
			private LayoutInflater mInflater;
			/**
			 * Reassigned on every getView call, so it only refers to the row currently being
			 * bound.
			 */
			ViewHolder holder = null;

			public MyAdapter(Context context) {
				this.mInflater = LayoutInflater.from(context);
			}

			@Override
			public int getCount() {
				 return mData.size();
			}

			@Override
			public Object getItem(int position) {
				// onItemClick reads mData by position directly, so these two return fixed values.
				return null;
			}
			
			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
			    if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.ead_contacts_listview_adapter, null);
                    
                    holder.img = (ImageView) convertView.findViewById(R.id.img);
                    holder.title = (TextView) convertView.findViewById(R.id.title);
                    holder.info = (TextView) convertView.findViewById(R.id.info);
                    holder.cbPerson = (CheckBox) convertView.findViewById(R.id.cbPerson);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
				
				// Each row map must hold non-null "info", "title" and "dp", since all three are
				// read with toString.
				String info = mData.get(position).get("info").toString();
				String title = mData.get(position).get("title").toString();
				String dp = mData.get(position).get("dp").toString();
                if (info.equals("部门")) {
                	// Both branches set every visibility because a recycled row may have shown the
                	// other kind of entry.
                	holder.cbPerson.setVisibility(View.INVISIBLE);//固定目录不显示
                	holder.img.setBackgroundResource(R.drawable.img_contacts_ou);
                	holder.info.setVisibility(View.GONE);
                } else {
                	holder.img.setBackgroundResource(R.drawable.img_contacts_user);
                	holder.cbPerson.setVisibility(View.GONE);
                	holder.info.setVisibility(View.VISIBLE);
                }
                holder.title.setText(title);
                // Categories get this text too, but their info view is hidden above.
                holder.info.setText(Html.fromHtml("<font color='orange'>"+dp+"</font>"));
				return convertView;
			}
			
		}
}
