/*
 * Builds a pad-layout navigation pane with three parts: a list of module entries read from the
 * stored pad configuration, a header with the user's cached avatar and display name, and a
 * right-hand container (R.id.rightFragment) whose content it swaps. On creation it opens the
 * fragment chosen by the launching intent's "fragmentindex" extra, and for some indexes it also
 * starts a detail activity from that intent's extras. After the activity is created it starts the
 * main-config load and either a data sync or an update check. Their results come back through
 * refreshMain, keyed by task id, which reloads the list or reapplies the avatar. Tapping an entry
 * either swaps the right pane or starts an activity, as the entry's JSON data says.
 */
package com.quaralia.mobileframe.view.test;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.androidmobile.v5.contacts.task.Task_Contacts_GetHeadImg;
import com.quaralia.androidmobile.v5.frame.Task_CheckUpdate;
import com.quaralia.androidmobile.v5.main.LoadMainConfigTask;
import com.quaralia.androidmobile.v5.main.model.EpointMainConfigModel;
import com.quaralia.androidmobile.v5.syn.SynTask;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.contacts.EAD_Contacts_Detail_Activity;
import com.quaralia.mobileframe.view.mail.EAD_MailDetail_PhoneActivity;
import com.quaralia.mobileframe.view.mail.EAD_MailMainList_Fragment;
import com.quaralia.mobileframe.view.schedule.EAD_ScheduleMain_Fragment;
import com.quaralia.mobileframe.view.todo.EAD_TodoDetail_Activity;
import com.quaralia.mobileframe.view.todo.EAD_TodoList_Fragment;
import com.quaralia.mobileframe.view.webinfo.EAD_WebInfoDetail_Activity;
import com.quaralia.mobileframe.view.webinfo.EpointWebInfoList_Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class EAD_Navigation_PadFragment extends Fragment implements
        AdapterView.OnItemClickListener, EpointActivityBase5 {

    ListView lv;
    /**
     * Entries shown by the list; refreshMain replaces this field wholesale, and the adapter reads
     * the field on every call, so notifyDataSetChanged picks up the new list.
     */
    List<EpointMainConfigModel> configList;
    LstAdapter adapter;
    TextView welcomeTextView;
    LinearLayout llHead;
    FinalBitmap fb;
    ImageView headimg;
    /**
     * userguid and path are kept so refreshMain can rebuild the avatar file path,
     * path/userguid.jpg, once the head-image task finishes.
     */
    String userguid;
    String path;

    /**
     * Task ids passed to the tasks and matched in refreshMain; the update-check task is started
     * with 5556 instead.
     */
    public static final int LoadMainConfigTaskID = 1;
    public static final int synTaskId = 2;
    public static final int GetHeadImgTaskId = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.ead_navigation_padfragment, container, false);

        lv = (ListView) view.findViewById(R.id.lvNav);
        lv.setOnItemClickListener(this);

        // A stored config with fewer than two entries is treated as absent and shown as an empty
        // list, e.g. a single cached entry gives zero rows until the config task reports back.
        configList = LoadMainConfigTask.getPadArrByStore();
        if (configList == null||configList.size()<2)
            configList = new ArrayList<EpointMainConfigModel>();

        adapter = new LstAdapter();
        lv.setAdapter(adapter);

        llHead = (LinearLayout) view.findViewById(R.id.llHead);
        fb = FinalBitmap.create(getActivity());

        // Header height is a fifth of the screen width, e.g. 1080 px wide gives a 216 px header;
        // the cast means llHead must sit inside a RelativeLayout.
        int width = getActivity().getWindowManager().getDefaultDisplay()
                .getWidth();
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) llHead
                .getLayoutParams(); // 取得当前控件的布局参数
        linearParams.height = width / 5; // 改变参数
        llHead.setLayoutParams(linearParams);

        headimg = (ImageView) view.findViewById(R.id.headimg);

        userguid = DBFrameUtil.getConfigValue("userguid");
        path = DBFrameUtil.getConfigValue("cachepath").toString();
        // The avatar is first shown from the local cache file when a user guid is configured;
        // getHeadImg then starts the head-image task, and refreshMain reapplies the same file once
        // it is done.
        if (DBFrameUtil.getConfigValue("userguid") != null
                && !DBFrameUtil.getConfigValue("userguid").equals("")) {
            EAD_Contacts_Detail_Activity.setHeadImg(path + "/" + userguid
                    + ".jpg", headimg);

        }
        welcomeTextView = (TextView) view.findViewById(R.id.tvDispName);
        welcomeTextView.setText(DBFrameUtil.getConfigValue("displayname") + ","
                + "欢迎您!");
        getHeadImg(userguid, path);

        int fragmentIndex = getActivity().getIntent().getIntExtra(
                "fragmentindex", 0);
        SwitchFragment(fragmentIndex);

        return view;
    }

    /**
     * 通过传进去的监听参数切换右侧碎片
     */
    public void SwitchFragment(int i) {
        Fragment mFragment = null;
        android.app.FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        String viewtitle = "";
        Bundle bundle = new Bundle();
        if (i == 0) {
            mFragment = new EAD_TodoList_Fragment();
            viewtitle = "待办事宜";
        } else if (i == 1) {
            mFragment = new EAD_TodoList_Fragment();
            viewtitle = "待办事宜";
        } else if (i == 2) {
            mFragment = new EAD_MailMainList_Fragment();
            viewtitle = "公务邮件";
        } else if (i == 3) {
            mFragment = new EpointWebInfoList_Fragment();
            viewtitle = "公告栏";
        } else if (i == 7) {
            mFragment = new EAD_ScheduleMain_Fragment();
            viewtitle = "我的日程";
        }

        bundle.putString("viewtitle", viewtitle);
        mFragment.setArguments(bundle);
        transaction.replace(R.id.rightFragment, mFragment);
        transaction.commit();

        if (i == 1) {
            Intent intent = new Intent(getActivity(),
                    EAD_TodoDetail_Activity.class);
            intent.putExtra("FileType", getActivity().getIntent()
                    .getStringExtra("FileType"));
            intent.putExtra("MessageItemGuid", getActivity().getIntent()
                    .getStringExtra("MessageItemGuid"));
            intent.putExtra("TodoType", "待办");
            intent.putExtra("CanHanle", getActivity().getIntent()
                    .getStringExtra("CanHanle"));
            intent.putExtra("ItemTitle", getActivity().getIntent()
                    .getStringExtra("ItemTitle"));
            startActivityForResult(intent, 1);
        } else if (i == 2) {
            if (getActivity().getIntent().hasExtra("MailGuid")) {
                Intent mintent = new Intent(getActivity(),
                        EAD_MailDetail_PhoneActivity.class);
                mintent.putExtra("MailGuid", getActivity().getIntent()
                        .getStringExtra("MailGuid"));
                mintent.putExtra("MailType", "100000");
                mintent.putExtra("MailIndex", getActivity().getIntent()
                        .getIntExtra("MailIndex", 0));
                mintent.putExtra("KeyWord", "");
                startActivity(mintent);
            }
        } else if (i == 3) {
            if (getActivity().getIntent().hasExtra("InfoGuid")) {
                Intent intent = new Intent(getActivity(),
                        EAD_WebInfoDetail_Activity.class);
                intent.putExtra("viewtitle", "信息详情");
                intent.putExtra("InfoGuid", getActivity().getIntent()
                        .getStringExtra("InfoGuid"));
                intent.putExtra("CategoryGuid", getActivity().getIntent()
                        .getStringExtra("CategoryGuid"));
                startActivityForResult(intent, 1001);
            }

        }

    }

    /**
     * Adds userguid and the cache directory to the pass map and starts the head-image task;
     * refreshMain handles its completion under GetHeadImgTaskId.
     */
    private void getHeadImg(String userguid, String path) {
        Map<String, Object> passMap = ApplicationUtils.getPassMap(getActivity());
        passMap.put("userguid", userguid);
        passMap.put("path", path);
        new Task_Contacts_GetHeadImg(this, passMap,
        		GetHeadImgTaskId, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadMainConfig();
        this.synData();
    }

    private void synData() {

        // A full sync runs when getUserNums or getOuCount returns zero; otherwise only the update
        // check runs.
        int usernums = DBFrameUtil.getUserNums();
        int ounums = DBFrameUtil.getOuCount();
        if (usernums == 0 || ounums == 0) {

            new SynTask(this,
                    ApplicationUtils.getPassMap(getActivity()),
                    synTaskId, true);
        } else {
            new Task_CheckUpdate(this,
                    ApplicationUtils.getPassMap(getActivity()), 5556, false);
        }
    }

    public void loadMainConfig() {
        // The config file URL is derived from the mobile-manager service URL by replacing
        // services/MobileOaManage?wsdl with mobileconfig/android.xml; if that text is absent the
        // URL is used unchanged.
        String mainConfigUrl = getString(R.string.Epoint_MobileManager_URL);
        mainConfigUrl = mainConfigUrl.replace(
                "services/MobileOaManage?wsdl",
                "mobileconfig/android.xml");
        HashMap<String, Object> params = ApplicationUtils
                .getPassMap(getActivity());
        params.put("configurl", mainConfigUrl);
        new LoadMainConfigTask(this, params, LoadMainConfigTaskID);
    }

    @Override
    public void refreshMain(int taskId, Object param) {
        // Any other task id, including the sync and update-check ones, changes nothing here.
        if (taskId == LoadMainConfigTaskID) {

            // The list is re-read from the store rather than taken from param.
            configList = LoadMainConfigTask.getPadArrByStore();
            adapter.notifyDataSetChanged();
        }else if(taskId==GetHeadImgTaskId){
        	EAD_Contacts_Detail_Activity.setHeadImg(path + "/"
                    + userguid + ".jpg", headimg);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        setFragment(position);

    }

    public void setFragment(int position) {
        // Position 0 finishes the host activity, and the method then still goes on to open that
        // same entry.
        if (position == 0) {
        	getActivity().finish();
        }
        EpointMainConfigModel m = configList.get(position);
        try {
            // m.paData must be a JSON object. A JSONException from parsing it, or from a missing
            // padview key, is printed and nothing is opened.
            JSONObject jsonObj = new JSONObject(m.paData);
            String showFragment = "";
            if (jsonObj.has("showFragment")) {
                showFragment = jsonObj.getString("showFragment");
            }
            // A showFragment value of "1" means padview names a Fragment class to build by
            // reflection and show in the right pane. Any other value, including a missing key,
            // starts m.launchclass as an activity.
            if (showFragment.equals("1")) {
                Fragment mFragment = null;
                String padview = jsonObj.get("padview").toString();
                // newInstance needs a public no-argument constructor; any failure leaves mFragment
                // null.
                try {
                    // 根据fragment 的 class文件名 创建对象
                    mFragment = (Fragment) Class.forName(padview)
                            .newInstance();
                } catch (java.lang.InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                // 碎片类无法创建时不切换
                if (mFragment == null) {
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("viewtitle", m.modulename);

                if (jsonObj.has("categoryguid")) {
                    bundle.putString("categoryguid",
                            jsonObj.get("categoryguid").toString());
                }

                // Every key of paData is then copied as a string argument after viewtitle and
                // categoryguid, so a "viewtitle" key in the JSON overrides the module name.
                Iterator<?> keys = jsonObj.keys();

                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    Object value = jsonObj.get(key);

                    bundle.putString(key, value.toString());
                }
                mFragment.setArguments(bundle);
                getFragmentManager().beginTransaction()
                        .replace(R.id.rightFragment, mFragment).commit();

            } else {
                try {
                    // An unknown launchclass is printed and nothing starts; extras are copied the
                    // same way as the fragment arguments, so JSON keys also override viewtitle
                    // here.
                    Class<?> disClass = Class.forName(m.launchclass);
                    Intent intent = new Intent(getActivity(), disClass);
                    intent.putExtra("viewtitle", m.modulename);
                    @SuppressWarnings("rawtypes")
                    Iterator keys = jsonObj.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        Object value = jsonObj.get(key);
                        intent.putExtra(key, value.toString());
                    }
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * listview适配器
     */
    class LstAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Rows map by position straight into configList. getItem and getItemId return
            // placeholders, and the click path uses only the position.
            return configList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // Each recycled row view is inflated once, and its children are cached in a ViewHolder
            // tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.ead_navigation_listview_adapter,
                                null);
                holder.ivNavIcon = (ImageView) convertView
                        .findViewById(R.id.ivNavIcon);
                holder.tvNavName = (TextView) convertView
                        .findViewById(R.id.tvNavName);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            EpointMainConfigModel m = configList.get(position);
            
            // Each icon URL replaces the same service path with mobileconfig/mainimg/ plus the
            // entry's iconUrl, and FinalBitmap loads it into the possibly recycled ImageView.
            String mobile_manage_url = getString(R.string.Epoint_MobileManager_URL);
            String mainConfigUrl = mobile_manage_url.replace(
                    "services/MobileOaManage?wsdl", "mobileconfig/mainimg/"
                            + m.iconUrl);
            
            fb.display(holder.ivNavIcon, mainConfigUrl);
            holder.tvNavName.setText(m.modulename);

            return convertView;
        }

    }

    class ViewHolder {
        ImageView ivNavIcon;
        TextView tvNavName;
    }

}
