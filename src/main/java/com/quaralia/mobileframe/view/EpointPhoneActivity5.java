/*
 * Base activity for screens that share a title bar above a content frame. onCreate reads the
 * device type string resource to fix the screen orientation, inflates the main layout and caches
 * the title-bar views. It then sets the title from the "viewtitle" extra and registers two
 * broadcast receivers, which onDestroy unregisters. Subclasses place their screen in flContent
 * through addSubContentView and override the empty hooks searchAction and segAction, or the
 * default topbar_backAction. registerSearchBar and registTopSeg wire an optional search field and
 * segmented title buttons that call back into those hooks. Task results arrive as a list of flag,
 * message and data; check them with checkTaskMsg before reading them with getTaskData.
 */
package com.quaralia.mobileframe.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.mqconnect.EAD_MqttStatusAlert_Activity;
import com.quaralia.mobileframe.view.personchoose.PersonChooseCallBack;

import java.util.HashMap;
import java.util.List;

/**
 * Implements View.OnClickListener itself, so the back button and the segment buttons all share the
 * single onClick below, which tells them apart by identity.
 */
public class EpointPhoneActivity5 extends Activity implements View.OnClickListener, EpointActivityBase5 {

    /** <strong>控制内容页面应当往该布局添加控件，而不是addContentView<strong><br/>
     *  而addContentView是添加到父布局(FrameLayout)上导致标题栏导航也被覆盖<br/> */
    private FrameLayout flContent;
    /** 标题文字控件 */
    private TextView tvTopBarTitle;
    /**
     * 标题栏右边图标控件
     */
    private ImageButton ivTopBarRight;
    /**
     * 标题栏返回页面或者取消按钮
     */
    private ImageButton ivTopBarBack;
    /**
     * 标题栏右边文字控件
     */
    private TextView tvTopBarRight;
    /** 用于加载子布局 */
    private LayoutInflater inflater;

    // 标题栏父布局
    private RelativeLayout llTopBar;

    // 标题栏中间可切换按钮
    private Button btseg1, btseg2, btseg3;

    private FrameLayout flTopMiddle;// 标题栏中间的块

    /**
     * Static, so it is shared by every instance of this class rather than held per screen.
     */
    public static PersonChooseCallBack chooseCallBack;
    public static String chooseTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 根据配置设置横竖屏设置
        String device = this.getString(R.string.deviceType);

        // "1" forces portrait and "2" forces landscape; any other value leaves the orientation to
        // the system default.
        if ("1".equals(device)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else if ("2".equals(device)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // Cached for addSubContentView(int), which inflates layouts by resource id.
        inflater = LayoutInflater.from(this);
        // 内容容器
        flContent = (FrameLayout) this.findViewById(R.id.flContent);
        // 得到标题
        tvTopBarTitle = (TextView) this.findViewById(R.id.tvTopBarTitle);
        // 得到标题栏右边的图标
        ivTopBarRight = (ImageButton) this.findViewById(R.id.ivTopBarRight);
        // 得到标题栏左边的图标
        ivTopBarBack = (ImageButton) this.findViewById(R.id.ivTopBarBack);
        // On non-phone devices the back button shows a delete icon instead of the usual back
        // image.
        if (!ApplicationUtils.isPhone()) {
            ivTopBarBack.setImageResource(R.drawable.img_topbar_delete);
        }
        // Clicks arrive in onClick, which sends them to topbar_backAction.
        ivTopBarBack.setOnClickListener(this);
        // 得到标题栏的右文字按钮
        tvTopBarRight = (TextView) this.findViewById(R.id.tvTopBarRight);

        llTopBar = (RelativeLayout) this.findViewById(R.id.llTopBar);

        flTopMiddle = (FrameLayout) this.findViewById(R.id.flMiddle);

        // 默认顶部导航的标题
        String defaultTitle = this.getIntent().getStringExtra("viewtitle");
        // If the extra is missing, setText receives null and TextView shows empty text.
        this.setTopbarTitle(defaultTitle);

        // 注册关闭应用广播
        registAppCloseReceiver();

        // 注册Mqtt连接丢失广播
        registMqttLostReceiver();

    }

    private void registAppCloseReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ApplicationUtils.getCloseAppBroadcastReceiverName());
        // Each instance registers its own receiver here. The matching unregisterReceiver call is
        // in onDestroy, so the two must stay paired.
        this.registerReceiver(closeAppBroadcastReceiver, mFilter);
    }

    private void registMqttLostReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ApplicationUtils.getMqttLostBroadcastReceiverName());
        this.registerReceiver(mqttLostBroadcastReceiver, mFilter);
    }

    /**
     * Every open instance of this base class has registered one of these, so a single close-app
     * broadcast finishes them all.
     */
    public BroadcastReceiver closeAppBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ApplicationUtils.getCloseAppBroadcastReceiverName())) {

                EpointPhoneActivity5.this.finish();
            }
        }
    };
    /**
     * Mqtt连接丢失处理事件
     */
    public BroadcastReceiver mqttLostBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ApplicationUtils.getMqttLostBroadcastReceiverName())) {

                // Forwards "msg" and "type" to the alert screen. If the broadcast carries no type,
                // 0 is passed on.
                Intent ite = new Intent(getContext(), EAD_MqttStatusAlert_Activity.class);
                ite.putExtra("msg", intent.getStringExtra("msg"));
                ite.putExtra("type", intent.getIntExtra("type", 0));
                EpointPhoneActivity5.this.startActivity(ite);
            }
        }
    };

    /**
     * 用于隐藏TopBar，因为有些地方为非画面集合，可能有Activity嵌套，需要隐藏操作。该操作一般在Activity onCrate里执行
     */
    public void topBarHide() {
        // GONE also gives up the bar's space in the layout, unlike INVISIBLE.
        llTopBar.setVisibility(View.GONE);

    }

    /**
     * 设置内容背景
     */
    public void setBackground(int resid) {
        flContent.setBackgroundResource(resid);
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTopbarTitle(String title) {
        tvTopBarTitle.setText(title);
    }

    /***
     * Method 添加子view到内容容器中
     *
     * @param layoutContent
     */
    public void addSubContentView(View layoutContent) {
        // Fills both dimensions. Repeated calls stack children in the FrameLayout, with later
        // views drawn on top.
        flContent.addView(layoutContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /*******
     * Method 加载布局并添加到内容容器中
     *
     * @param layoutContent
     */
    public void addSubContentView(int layoutContent) {
        // With a null root the XML root's layout params are dropped. The view instead gets the
        // match-parent params set by the View overload.
        View contentView = inflater.inflate(layoutContent, null);
        addSubContentView(contentView);

    }

    /**
     * The same colours are applied whatever value of type is passed.
     */
    public void setAppTheme(int type) {

        llTopBar.setBackgroundResource(R.color.daoqilan);
        // mutate() gives this button its own drawable state. Without it, the white filter could
        // also tint other views that share the same drawable.
        ivTopBarBack.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        ivTopBarRight.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        tvTopBarTitle.setTextColor(getResources().getColor(R.color.white));
        tvTopBarRight.setTextColor(getResources().getColor(R.color.white));

    }

    @Override
    /**
     * 点击事件
     *
     * @param v
     */
    public void onClick(View v) {
        // A segment tap highlights the tapped button, makes the other two transparent, then passes
        // its zero-based index to segAction. For example, tapping btseg2 clears btseg1 and btseg3
        // and calls segAction(1).
        if (v == ivTopBarBack) {
            topbar_backAction();
        }
        else if (v == btseg1) {
            btseg1.setBackgroundResource(R.drawable.img_top_seg_bg3);
            btseg2.setBackgroundResource(R.color.transparent);
            btseg3.setBackgroundResource(R.color.transparent);
            segAction(0);
        }
        else if (v == btseg2) {
            btseg2.setBackgroundResource(R.drawable.img_top_seg_bg3);
            btseg1.setBackgroundResource(R.color.transparent);
            btseg3.setBackgroundResource(R.color.transparent);
            segAction(1);
        }
        else if (v == btseg3) {
            btseg3.setBackgroundResource(R.drawable.img_top_seg_bg3);
            btseg1.setBackgroundResource(R.color.transparent);
            btseg2.setBackgroundResource(R.color.transparent);
            segAction(2);
        }
    }

    /**
     * 左按钮返回操作
     */
    public void topbar_backAction() {
        // The default simply finishes the screen. Subclasses override it to change what both the
        // title-bar back button and the hardware back key do.
        this.finish();
    }

    /**
     * 获取标题本身，一般用于标题的切换<br/>
     *
     * @return
     */
    public TextView getTvTopBarTitle() {
        return tvTopBarTitle;
    }

    /**
     * 获取标题右边右边文字属性
     *
     * @return
     */
    public TextView getTvTopBarRight() {
        return tvTopBarRight;
    }

    /**
     * 获取标题图像右边属性
     *
     * @return
     */
    public ImageButton getIvTopBarRight() {
        return ivTopBarRight;
    }

    public ImageButton getIvTopBarBack() {
        return ivTopBarBack;
    }

    public RelativeLayout getLlTopBar() {
        return llTopBar;
    }

    public FrameLayout getFlTopMiddle() {
        return flTopMiddle;
    }

    @Override
    public void refreshMain(int taskId, Object obj) {

    }

    /**
     * Method 获得TaskManager所处的上下文
     *
     * @return
     */
    public Context getContext() {
        return this;
    }

    /**
     * 采用直接从入参中获取方式-ApplicationUtils<br/>
     * 注意：当在服务时不能使用
     */
    public HashMap<String, Object> getTaskParams() {
        return ApplicationUtils.getPassMap(this);
    }

    /**
     * Expects obj to be a List whose element 0 is a String flag and element 1 a message. Flag "0"
     * shows a short toast when the message is non-empty and returns false; any other flag returns
     * true. For example, ["0","timeout",x] toasts "timeout" and gives false, while ["1","",x]
     * gives true.
     */
    @SuppressWarnings("unchecked")
    public boolean checkTaskMsg(Object obj) {
        List<Object> result = (List<Object>) obj;
        String flag = (String) result.get(0);// flag标记，1成功 ，0失败
        String msg = result.get(1).toString();
        if (flag.equals("0")) {
            // 有msg就输出
            if (msg.length() > 0) {

                ToastUtil.toastShort(getContext(), msg);

            }
            return false;
        }
        else {
            return true;
        }

    }

    /**
     * Returns element 2 of the flag, message, data list. Call it only after checkTaskMsg has
     * returned true; a list with fewer than three elements throws IndexOutOfBoundsException.
     */
    @SuppressWarnings("unchecked")
    public Object getTaskData(Object obj) {
        List<Object> result = (List<Object>) obj;
        return result.get(2);// flag, msg, obj
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        String name = this.getClass().getName() + "被销毁";
        System.out.println(name);
        // Unregisters the two receivers registered in onCreate.
        this.unregisterReceiver(closeAppBroadcastReceiver);
        this.unregisterReceiver(mqttLostBroadcastReceiver);

    }

    /**
     * 注册搜索键盘事件
     */
    public void registerSearchBar() {

        // Requires the current layout to contain etKeyWord and btSearch; if either is missing,
        // findViewById returns null and the next call throws.
        final EditText etKeyword = (EditText) findViewById(R.id.etKeyWord);
        // Shows a search key on the soft keyboard, which is reported as IME_ACTION_SEARCH in the
        // listener below.
        etKeyword.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etKeyword.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        final Button btSearch = (Button) findViewById(R.id.btSearch);
        etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        doSearch(etKeyword, btSearch);
                        break;
                    default:
                        break;
                }
                // Returning false means the editor action is not consumed, so default handling
                // still runs after the search.
                return false;
            }
        });
        etKeyword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //设置获取焦点或失去焦点事件
                if (hasFocus) {
                    // The search button is shown only while the keyword field has focus.
                    btSearch.setVisibility(View.VISIBLE);
                }
                else {
                    btSearch.setVisibility(View.GONE);
                }
            }
        });
        btSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doSearch(etKeyword, btSearch);
            }
        });
    }

    /**
     * 当页面返回按键被按下，在页面处理最底层的FragmeLayout布局<br/>
     * 如果需要对最底层返回按键做处理，则需要重写该方法
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs the same topbar_backAction as the title-bar button. The method returns
        // false for every key code.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                topbar_backAction();
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * Shared by the keyboard search key and the search button: it runs the subclass search, then
     * hides the keyboard.
     */
    private void doSearch(EditText etKeyword, Button btSearch) {

        searchAction(etKeyword.getText().toString());
        hideKeyBoard(etKeyword);
    }

    /**
     * 隐藏虚拟键盘
     *
     * @param et
     *            目标隐藏目标
     */
    public void hideKeyBoard(EditText et) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token; flag 0 requests no special hide behaviour.
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    /**
     * @param keyWord
     *            搜索关健字
     */
    public void searchAction(String keyWord) {

    }

    /**
     * 中间切换按钮点击事件
     *
     * @param num
     *            哪个按钮，下标从0开始
     */
    public void segAction(int num) {

    }

    /**
     * 设置切换按钮中间布局
     *
     * @param segtitles
     *            按钮名字,两个或三个
     */
    public void registTopSeg(String[] segtitles) {
        // Expects two or three titles; fewer than two throws ArrayIndexOutOfBoundsException. The
        // inflated segment bar replaces the title visually by showing flTopMiddle and hiding
        // tvTopBarTitle.
        View middle = LayoutInflater.from(this).inflate(R.layout.ead_topbar_middlebutton_layout, null);
        getFlTopMiddle().addView(middle, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getFlTopMiddle().setVisibility(View.VISIBLE);
        getTvTopBarTitle().setVisibility(View.GONE);
        // These lookups search the whole activity, so they only succeed after the middle layout
        // has been added above.
        btseg1 = (Button) this.findViewById(R.id.btSeg1);
        btseg2 = (Button) this.findViewById(R.id.btSeg2);
        btseg3 = (Button) this.findViewById(R.id.btSeg3);
        btseg1.setOnClickListener(this);
        btseg2.setOnClickListener(this);
        btseg3.setOnClickListener(this);
        btseg1.setText(segtitles[0]);
        btseg2.setText(segtitles[1]);
        // With exactly two titles, the third button keeps whatever visibility the segment layout
        // gives it.
        if (segtitles.length > 2) {
            btseg3.setText(segtitles[2]);
            btseg3.setVisibility(View.VISIBLE);
        }

    }

}
