/*
 * Base Android activity offering a title bar, two content areas (a plain one and a scrolling one),
 * a blocking loading dialog and default completion callbacks for both task styles. None of the
 * view fields or the inflater are assigned here; they must be supplied through the setters before
 * the add methods or refresh callbacks run, or those calls throw NullPointerException. A typical
 * flow shows the dialog or top progress bar, starts a task, and lets refreshUI or refreshMain hide
 * both when the result arrives on the main thread.
 */
package com.quaralia.androidmobile.core.superview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class EpointPhoneActivity extends Activity implements EpointActivityBase, EpointActivityBase5,
        OnClickListener, OnItemClickListener, OnItemLongClickListener {

    /**
     * Null until the first showDialogMiddle call, which creates it; later calls reuse the same
     * instance.
     */
    public ProgressDialog mpDialog;

    // 动态内容添加区
    private ViewGroup llContent;
    private ViewGroup scContent;

    // 顶部菜单
    private RelativeLayout rlTopBar;

    // 标题
    private TextView tvTitle;
    // 左上角菜单
    private ImageButton ivLeft;
    // 右上角菜单
    private ImageButton ivRight;
    // 顶部进度
    private ProgressBar pbGress;
    // 右上角文字菜单
    private Button btRight;
    // 布局渲染器
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Subclasses should call this before their own setContentView, because Android rejects
        // requestWindowFeature once content has been set.
        super.onCreate(savedInstanceState);

        // 设置无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

    }

    /**
     * 添加主内容
     * 
     * @param layoutcontent
     */
    public void addContentViewAndTitle(int layoutcontent, String title) {
        // Inflating with a null root discards the layout root's XML layout params, so the
        // MATCH_PARENT params applied in the View overload take their place.
        View output = inflater.inflate(layoutcontent, null);

        addContentViewAndTitle(output, title);

    }

    public void addContentViewAndTitle(View layoutcontent, String title) {
        // Each call appends another child rather than replacing the old one, and calling both add
        // variants leaves both containers gone, since each hides the other.
        scContent.setVisibility(View.GONE);
        llContent.addView(layoutcontent,
                new android.view.ViewGroup.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        // The title is parsed as HTML, so "<b>Home</b>" shows a bold "Home" and entities are
        // decoded.
        tvTitle.setText(Html.fromHtml(title));
    }

    /**
     * 添加带有ScrollView的主内容
     * 
     * @param layoutcontent
     */
    public void addScrollContentViewAndTitle(int layoutcontent, String title) {
        View output = inflater.inflate(layoutcontent, null);
        addScrollContentViewAndTitle(output, title);
    }

    public void addScrollContentViewAndTitle(View layoutcontent, String title) {
        llContent.setVisibility(View.GONE);
        scContent.addView(layoutcontent, new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        tvTitle.setText(Html.fromHtml(title));
    }

    public void hideTopBar() {
        rlTopBar.setVisibility(View.GONE);
    }

    public void showTopProgressBar() {
        pbGress.setVisibility(View.VISIBLE);
    }

    public Context getContext() {
        return this;
    }

    @Override
    public void onClick(View v) {
        // Uses a reference comparison, so only the left image button closes the screen; clicks
        // from other views do nothing unless a subclass overrides this.
        if (v == ivLeft) {
            this.finish();
        }
    }

    // 数据正在加载
    public void showDialogMiddle(String thint) {
        // Null and "" both fall back to the default text, but a blank string such as " " is shown
        // as-is.
        if (thint == null) {
            thint = "";
        }
        if (thint.equals("")) {
            thint = "正在加载数据...";
        }
        // 已有对话框时复用，避免旧对话框无法关闭
        if (mpDialog == null) {
            mpDialog = new ProgressDialog(this);
        }
        mpDialog.setMessage(thint);
        mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog cannot be cancelled, so the back key does not close it; only hideDialogMiddle
        // does.
        mpDialog.setCancelable(false);
        mpDialog.show();
    }

    // 取消正在加载提示
    public void hideDialogMiddle() {
        // Does nothing when the dialog was never created or is already hidden, so repeated calls
        // are harmless; the instance is kept for reuse.
        if (mpDialog != null && mpDialog.isShowing()) {
            mpDialog.dismiss();
        }
    }

    public ViewGroup getLlContent() {
        return llContent;
    }

    public void setLlContent(ViewGroup llContent) {
        this.llContent = llContent;
    }

    public ViewGroup getScContent() {
        return scContent;
    }

    public void setScContent(ViewGroup scContent) {
        this.scContent = scContent;
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public void setTvTitle(TextView tvTitle) {
        this.tvTitle = tvTitle;
    }

    public ImageButton getIvLeft() {
        return ivLeft;
    }

    public void setIvLeft(ImageButton ivLeft) {
        this.ivLeft = ivLeft;
    }

    public ImageButton getIvRight() {
        return ivRight;
    }

    public void setIvRight(ImageButton ivRight) {
        this.ivRight = ivRight;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public RelativeLayout getRlTopBar() {
        return rlTopBar;
    }

    public void setRlTopBar(RelativeLayout rlTopBar) {
        this.rlTopBar = rlTopBar;
    }

    public ProgressBar getPbGress() {
        return pbGress;
    }

    public void setPbGress(ProgressBar pbGress) {
        this.pbGress = pbGress;
    }

    public Button getBtRight() {
        return btRight;
    }

    public void setBtRight(Button btRight) {
        this.btRight = btRight;
    }

    /**************************************************************
     * 刷新方法
     * 
     * @param obj
     *************************************************************/
    @Deprecated
    public void refreshUI(long taskId, Object obj) {
        // Needs pbGress to be set. An override that skips super leaves the progress bar and dialog
        // on screen.
        pbGress.setVisibility(View.GONE);
        hideDialogMiddle();

    }

    /**************************************************************
     * 基类实现，此方法必须在子类实现
     **************************************************************/
    public void refreshMain(int TaskId, Object obj) {
        // Logs with the class name as tag; TaskId 3 logs "TASKID：3".
        Log.i(getClass().getName(), "TASKID：" + TaskId);
        pbGress.setVisibility(View.GONE);
        hideDialogMiddle();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Returning false leaves the long click unconsumed.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    }

}
