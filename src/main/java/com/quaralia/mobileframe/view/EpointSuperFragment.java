/*
 * Fragment counterpart of the title-bar activity base. onCreateView inflates a title-bar layout
 * and keeps the inflater. onActivityCreated then looks up the bar and content views, hides the
 * back button on pads, applies the "viewtitle" argument and registers itself in the host
 * activity's superFragment field. Subclasses add content through addSubContentView and override
 * segAction and searchAction. topbar_backAction swaps the main container back to the first
 * fragment of a shared list, while switchContent hides, adds or shows fragments in that same
 * container. The task-result helpers read the same flag, message, data list as the activity base.
 */
package com.quaralia.mobileframe.view;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.application.EpointAndroidApplication;
import com.quaralia.mobileframe.view.test.EAD_fragementContent_Activity;

import java.util.HashMap;
import java.util.List;

public class EpointSuperFragment extends Fragment implements View.OnClickListener, EpointActivityBase5 {

    /** 用于加载子布局 */
    private LayoutInflater inflater;
    private FrameLayout flContent;
    // 标题栏父布局
    private RelativeLayout llTopBar;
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
    // 标题栏中间可切换按钮
    private Button btseg1, btseg2, btseg3;

    private FrameLayout flTopMiddle;// 标题栏中间的块

    /**
     * attachToRoot is false because the fragment manager attaches the returned view to the
     * container itself.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View contentView = inflater.inflate(R.layout.ead_topbar_fragment, container, false);
        return contentView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // All view fields are assigned here rather than in onCreateView, so every getter returns
        // null until onActivityCreated has run.
        this.flContent = (FrameLayout) getView().findViewById(R.id.flContent);
        this.flTopMiddle = (FrameLayout) getView().findViewById(R.id.flMiddle);
        this.tvTopBarTitle = (TextView) getView().findViewById(R.id.tvTopBarTitle);
        this.ivTopBarRight = (ImageButton) getView().findViewById(R.id.ivTopBarRight);
        this.ivTopBarBack = (ImageButton) getView().findViewById(R.id.ivTopBarBack);
        this.ivTopBarBack.setOnClickListener(this);
        // Must follow the ivTopBarBack assignment, because padHiddenTopBackButton reaches the
        // button through getIvTopBarBack.
        padHiddenTopBackButton();
        this.tvTopBarRight = (TextView) getView().findViewById(R.id.tvTopBarRight);
        this.llTopBar = (RelativeLayout) getView().findViewById(R.id.llTopBar);
        // 默认顶部导航的标题
        if (getArguments() != null) {
            String defaultViewTitle = getArguments().getString("viewtitle");
            this.setTopbarTitle(defaultViewTitle);
        }
          ((EAD_fragementContent_Activity) getActivity()).superFragment=this;

    }

    public FrameLayout getFlContent() {
        return flContent;
    }

    public FrameLayout getFlTopMiddle() {
        return flTopMiddle;
    }

    public TextView getTvTopBarTitle() {
        return tvTopBarTitle;
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTopbarTitle(String title) {
        this.tvTopBarTitle.setText(title);
    }

    public TextView getTvTopBarRight() {
        return tvTopBarRight;
    }

    public ImageButton getIvTopBarRight() {
        return ivTopBarRight;
    }

    public ImageButton getIvTopBarBack() {
        return ivTopBarBack;
    }

    public RelativeLayout getLlTopBar() {
        return llTopBar;
    }

    /***
     * Method 添加子view到内容容器中
     *
     * @param layoutContent
     */
    public void addSubContentView(View layoutContent) {
        flContent.addView(layoutContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /*******
     * Method 加载布局并添加到内容容器中
     *
     * @param layoutContent
     */
    public void addSubContentView(int layoutContent) {
        // Uses the inflater kept from onCreateView, so this overload works only after the view has
        // been created.
        View contentView = inflater.inflate(layoutContent, null);
        addSubContentView(contentView);
    }

    /**
     * iPad内容阴影特效<br/>
     *  该特效在Fragmetn使用修改的是内容FrameLayout的父LinearLayout布局
     */
    public void setFrameShadow(int resbg){
        // Expects flContent's direct parent to be a LinearLayout. The background goes on that
        // parent, not on the content frame.
        LinearLayout linear = (LinearLayout) flContent.getParent();
        linear.setBackgroundResource(resbg);
    }

   public void showShadow(){
        // Has an effect only on pads.
        if (isPad()) {
            setFrameShadow(R.drawable.img_fragment_shadow_bg);
        }
    };

    /**
     * 点击事件
     *
     * @param v
     */
    public void onClick(View v) {
        // Same segment behaviour as the activity base: highlight the tapped button, clear the
        // other two, then call segAction with its zero-based index.
        if (v == ivTopBarBack) {
            topbar_backAction();
        } else if (v == btseg1) {
            btseg1.setBackgroundResource(R.drawable.img_top_seg_bg3);
            btseg2.setBackgroundResource(R.color.transparent);
            btseg3.setBackgroundResource(R.color.transparent);
            segAction(0);
        } else if (v == btseg2) {
            btseg2.setBackgroundResource(R.drawable.img_top_seg_bg3);
            btseg1.setBackgroundResource(R.color.transparent);
            btseg3.setBackgroundResource(R.color.transparent);
            segAction(1);
        } else if (v == btseg3) {
            btseg3.setBackgroundResource(R.drawable.img_top_seg_bg3);
            btseg1.setBackgroundResource(R.color.transparent);
            btseg2.setBackgroundResource(R.color.transparent);
            segAction(2);
        }
    }

    @Override
    public void refreshMain(int taskId, Object obj) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * True exactly when ApplicationUtils.isPhone() is false.
     */
    public boolean isPad(){
        if (ApplicationUtils.isPhone()) {
            return false;
        }
        return true;
    }

   public void padHiddenTopBackButton() {
        if (isPad()) {
            getIvTopBarBack().setVisibility(View.GONE);
        }
    }

    public  void registTopSeg(String[] segtitles) {
        // Inflates the fragment-specific segment layout. The button lookups below search this
        // fragment's view, so this method needs onActivityCreated to have run.
        View middle = LayoutInflater.from(getActivity()).inflate(R.layout.ead_topbar_middlebutton_layout_fragment, null);
        getFlTopMiddle().addView(middle, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getFlTopMiddle().setVisibility(View.VISIBLE);
        getTvTopBarTitle().setVisibility(View.GONE);
        btseg1 = (Button) getView().findViewById(R.id.btSeg1);
        btseg2 = (Button) getView().findViewById(R.id.btSeg2);
        btseg3 = (Button) getView().findViewById(R.id.btSeg3);
        btseg1.setOnClickListener(this);
        btseg2.setOnClickListener(this);
        btseg3.setOnClickListener(this);
        btseg1.setText(segtitles[0]);
        btseg2.setText(segtitles[1]);
        if (segtitles.length > 2) {
            btseg3.setText(segtitles[2]);
            btseg3.setVisibility(View.VISIBLE);
        }

    }
    
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }
    
    /**
     * 搜索框设置
     */
    public void registerSearchBar() {

        final EditText etKeyword = (EditText) getView().findViewById(R.id.etKeyWord);
        etKeyword.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etKeyword.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        final Button btSearch = (Button) getView().findViewById(R.id.btSearch);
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
                return false;
            }
        });
        etKeyword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //设置获取焦点或失去焦点事件
                if (hasFocus) {
                    btSearch.setVisibility(View.VISIBLE);
                }
                else {
                    btSearch.setVisibility(View.GONE);
                }
            }
        });
        btSearch.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                doSearch(etKeyword, btSearch);
            }
        });
    }
    private void doSearch(EditText etKeyword, Button btSearch) {
        searchAction(etKeyword.getText().toString());
        hideKeyBoard(etKeyword);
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
     * @param keyWord
     *            搜索关健字
     */
    public void searchAction(String keyWord) {

    }
    
    /**
     * 返回到第一个fragment
     */
    public void topbar_backAction() {

        // Puts element 0 of the shared fragment list into mainFragmentLayout, whatever fragment is
        // there now. It is not added to the back stack, and an empty list throws
        // IndexOutOfBoundsException.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.mainFragmentLayout, EpointAndroidApplication.fragmentList.get(0));
        transaction.commit();
    }
    /**
     * 切换fragement
     */
    public void switchContent(Fragment from, Fragment to) {
        // Does nothing when from and to are the same instance. The first switch to a fragment adds
        // it, and later switches only show it again, so its views and state persist. The outgoing
        // fragment is hidden, never removed.
        if (from != to) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (!to.isAdded()) { // 先判断是否被add过
                transaction.hide(from).add(R.id.mainFragmentLayout, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
        }
    }
    
    /**
     * 隐藏虚拟键盘
     *
     * @param et
     *            目标隐藏目标
     */
    public void hideKeyBoard(EditText et) {
        // Needs the fragment to be attached, since the system service is fetched through
        // getActivity().
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }
    
    public Object getTaskData(Object obj) {
        List<Object> result = (List<Object>) obj;
        return result.get(2);// flag, msg, obj
    }

    /**
     * Same contract as the activity version: flag "0" toasts any non-empty message and returns
     * false, and any other flag returns true. The toast uses the host activity as its context.
     */
    public boolean checkTaskMsg(Object obj) {
        List<Object> result = (List<Object>) obj;
        String flag = (String) result.get(0);// flag标记，1成功 ，0失败
        String msg = result.get(1).toString();
        if (flag.equals("0")) {
            // 有msg就输出
            if (msg.length() > 0) {

                    ToastUtil.toastShort(getActivity(), msg);

            }
            return false;
        } else {
            return true;
        }

    }
    
    public HashMap<String, Object> getTaskParams() {
        // Reads the pass map of the host activity, not of the fragment.
        return ApplicationUtils.getPassMap(getActivity());
    }

	/**
	 * Empty, and Fragment has no such callback, so it runs only when called explicitly.
	 */
	public void onBackPressed() {
		
	}
}
