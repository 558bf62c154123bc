/*
 * Home screen fragment that shows a greeting, the user's head image and a grid of modules, read
 * first from stored main config and then from the server. Background tasks report back through
 * refreshMain by id: LoadMainConfigTaskID replaces configList and resizes the grid, and
 * GetHeadImgTaskId reloads the head image from the cache path. A sync task is started only when
 * the local user or OU count is zero. Tapping a module replaces the mainFragmentLayout container
 * with an EAD_WebInfoCategoryList_Fragment titled with the module name, and switchContent hides
 * and shows fragments in that same container.
 */
package com.quaralia.mobileframe.view.test;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.control.ControlsHelp;
import com.quaralia.androidmobile.v5.contacts.task.Task_Contacts_GetHeadImg;
import com.quaralia.androidmobile.v5.main.LoadMainConfigTask;
import com.quaralia.androidmobile.v5.main.model.EpointMainConfigModel;
import com.quaralia.androidmobile.v5.syn.SynTask;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointSuperFragment;
import com.quaralia.mobileframe.view.application.EpointAndroidApplication;
import com.quaralia.mobileframe.view.contacts.EAD_Contacts_Detail_Activity;
import com.quaralia.mobileframe.view.webinfo.EAD_WebInfoCategoryList_Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class EAD_MainView_Fragment extends EpointSuperFragment implements
        AdapterView.OnItemClickListener {

    GridView gv;
    /**
     * Backs the grid adapter. It is replaced wholesale by stored config in onActivityCreated and
     * by the server result in refreshMain, so each replacement must be followed by loadIcon to
     * notify the adapter.
     */
    List<EpointMainConfigModel> configList = new ArrayList<EpointMainConfigModel>();
    GVAdapter adapter = new GVAdapter();
    /**
     * Task ids that refreshMain uses to tell callbacks apart; each is passed to the matching task
     * constructor.
     */
    public static final int LoadMainConfigTaskID = 1;
    public static final int synTaskId = 2;
    public static final int GetHeadImgTaskId = 3;
    FinalBitmap fb;
    TextView welcomeTextView;
    ImageView headimg;

    LinearLayout headPanel;
    /**
     * Kept from onActivityCreated so refreshMain can rebuild the same head image path when the
     * download finishes.
     */
    String userguid, path;
    ScrollView sv;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        System.out.println("EAD_MainView_Fragment onActivityCreated");

        EpointAndroidApplication.fragmentList.add(this);
        this.addSubContentView(R.layout.ead_mainview_fragment);
        this.setTopbarTitle(getActivity().getString(R.string.app_name));
        this.getIvTopBarBack().setVisibility(View.GONE);

        int width = getActivity().getWindowManager().getDefaultDisplay()
                .getWidth();

        fb = FinalBitmap.create(getActivity());

        gv = (GridView) getActivity().findViewById(R.id.gv);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(this);
        // Stored config may be null on first run; an empty list keeps getCount and loadIcon
        // working until the server result arrives.
        configList = LoadMainConfigTask.getPhoneArrByStore();
        if (configList == null) {
            configList = new ArrayList<EpointMainConfigModel>();
        }
        loadIcon();

        // 读取个人头像
        headPanel = (LinearLayout) getActivity().findViewById(R.id.headPanel);

        headimg = (ImageView) getActivity().findViewById(R.id.headimg);
        userguid = DBFrameUtil.getConfigValue("userguid");

        // cachepath is written by EAD_SSOLogin_Activity.onCreate as the app's files folder plus
        // "/cache".
        path = DBFrameUtil.getConfigValue("cachepath").toString();
        if (DBFrameUtil.getConfigValue("userguid") != null
                && !DBFrameUtil.getConfigValue("userguid").equals("")) {
            String headimgStr = path + "/" + userguid + ".jpg";
            // Shows any cached image right away; getHeadImg below fetches one in the background,
            // and refreshMain then loads the same file again.
            EAD_Contacts_Detail_Activity.setHeadImg(headimgStr, headimg);
        }

        welcomeTextView = (TextView) getActivity().findViewById(R.id.tvWelcome);
        welcomeTextView.setText(DBFrameUtil.getConfigValue("displayname") + ",欢迎您!");
        getHeadImg(userguid, path);

        System.out.println(width + "PX");
        // Header keeps an 11:4 ratio to the screen width, e.g. 1080 px wide gives 1080*4/11 = 392
        // px tall.
        headPanel.setLayoutParams(new LinearLayout.LayoutParams(width, width * 4 / 11));

        sv = (ScrollView) getActivity().findViewById(R.id.sv);
        sv.smoothScrollTo(0, 0);

        loadMainConfig();

        synData();

        System.out.println("CHILD NUMS:" + getFlContent().getChildCount());

    }

    /**
     * Starts a sync only when either the user count or the OU count is zero, so visits with data
     * already present skip it.
     */
    private void synData() {
        int usernums = DBFrameUtil.getUserNums();
        int ounums = DBFrameUtil.getOuCount();
        if (usernums == 0 || ounums == 0) {
            new SynTask(this, getTaskParams(), synTaskId, true);
        }
    }

    /**
     * Rows are built straight from configList by position; getItem and getItemId are not used by
     * this fragment.
     */
    class GVAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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

            ViewHolder holder;
            // Reuses a recycled row and its cached ViewHolder, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.iconlayout, null);

                holder.iv = (ImageView) convertView
                        .findViewById(R.id.ivIcoImg);
                holder.tv = (TextView) convertView
                        .findViewById(R.id.tvIcoTitle);

                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            EpointMainConfigModel emc = configList.get(position);

            String managerUrl = getString(R.string.Epoint_MobileManager_URL);
            // Icon URL is derived from the manager service URL, e.g.
            // ".../services/MobileOaManage?wsdl" with iconUrl "mail.png" becomes
            // ".../mobileconfig/mainimg/mail.png".
            String url = managerUrl.replace("services/MobileOaManage?wsdl",
                    "mobileconfig/mainimg/" + emc.iconUrl);
            fb.display(holder.iv, url);
            holder.tv.setText(emc.modulename);

            return convertView;
        }

    }

    /**
     * The main config address comes from the same service URL with its tail swapped for
     * mobileconfig/android.xml; the list arrives in refreshMain under LoadMainConfigTaskID.
     */
    public void loadMainConfig() {
        String managerUrl = getString(R.string.Epoint_MobileManager_URL);
        String mainConfigUrl = managerUrl.replace("services/MobileOaManage?wsdl",
                "mobileconfig/android.xml");
        HashMap<String, Object> params = getTaskParams();
        params.put("configurl", mainConfigUrl);
        new LoadMainConfigTask(this, params, LoadMainConfigTaskID);

    }

    public void loadIcon() {

        if (configList != null) {

            adapter.notifyDataSetChanged();
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gv.getLayoutParams();
            // Height is rows of four at 101 dip each, with integer division plus one row: 6 items
            // give (1+1)*101 = 202 dip, 8 items give 303 dip.
            linearParams.height = ControlsHelp.dip2px(getActivity(),
                    (configList.size() / 4 + 1) * 101);
            System.out.println("px:" + linearParams.height);
            gv.setLayoutParams(linearParams);

        }

    }

    public class ViewHolder {
        public ImageView iv;
        public TextView tv;

    }

    /**
     * Asks Task_Contacts_GetHeadImg to fetch the image for userguid into path; completion is
     * handled in refreshMain under GetHeadImgTaskId.
     */
    private void getHeadImg(String userguid, String path) {
        Map<String, Object> params = this.getTaskParams();
        params.put("userguid", userguid);
        params.put("path", path);

        new Task_Contacts_GetHeadImg(this, params, GetHeadImgTaskId, false);
    }

    @Override
    public void refreshMain(int taskId, Object obj) {

        if (taskId == LoadMainConfigTaskID) {
            // The task result becomes the new module list; loadIcon then refreshes the adapter and
            // resizes the grid for it.
            configList = (List<EpointMainConfigModel>) obj;
            loadIcon();

        } else if (taskId == GetHeadImgTaskId) {
            String headimgStr = path + "/" + userguid + ".jpg";
            EAD_Contacts_Detail_Activity.setHeadImg(headimgStr, headimg);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Module title reaches the list fragment as the "viewtitle" argument; the new fragment
        // replaces whatever is in mainFragmentLayout.
        EpointMainConfigModel emc = configList.get(position);
        Fragment listFragment = new EAD_WebInfoCategoryList_Fragment();

        Bundle args = new Bundle();
        args.putString("viewtitle", emc.modulename);
        listFragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.mainFragmentLayout, listFragment).commit();
    }

    /**
     * 切换Fragment操作
     * 
     * @param from
     * @param to
     */
    @Override
    public void switchContent(Fragment from, Fragment to) {
        // Nothing happens when from and to are the same; otherwise from is hidden, and to is added
        // on first use or just shown if already added, so its existing state is kept.
        if (from != to) {
            FragmentTransaction transactionto = getFragmentManager()
                    .beginTransaction();

            if (!to.isAdded()) {
                transactionto.hide(from)
                        .add(R.id.mainFragmentLayout, to)
                        .commit();
            } else {
                transactionto.hide(from)
                        .show(to).commit();
            }
        }
    }

}
