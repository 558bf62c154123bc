/*
 * Stacks a header, a content view supplied by the subclass and a footer in a vertical
 * LinearLayout, and turns vertical drags into pull-to-refresh and pull-to-load-more.
 * onInterceptTouchEvent uses the drag direction and the subclass's isReadyForPullDown and
 * isReadyForPullUp to decide whether to take over the gesture. onTouchEvent then moves the header
 * by half the drag distance or shows the footer. On release it either starts a refresh through the
 * listener or resets. A started refresh stays active and blocks new pulls until the owner calls
 * onPullDownRefreshComplete or onPullUpRefreshComplete.
 */
package com.quaralia.mobileframe.view.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaralia.mobileframe.R;

/**
 * 下拉刷新、上拉加载更多控件的基类：头部（下拉刷新）+ 可刷新的View + 底部（加载更多）
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * 刷新的监听接口
     */
    public interface OnRefreshListener<V extends View> {
        /**
         * 下拉松手后刷新
         */
        void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

        /**
         * 上拉松手后加载更多
         */
        void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
    }

    /** 拉动的阻尼系数 */
    private static final float OFFSET_RADIO = 2.0f;
    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private OnRefreshListener<T> mRefreshListener;
    private T mRefreshableView;
    private View mHeaderLayout;
    private View mFooterLayout;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private ImageView mHeaderArrow;
    private ProgressBar mHeaderProgress;
    private TextView mFooterHint;
    private ProgressBar mFooterProgress;
    /**
     * The header's measured natural height; the header is hidden at a top margin of minus this
     * value, and it is also the pull-down threshold.
     */
    private int mHeaderHeight;
    /**
     * The minimum movement in pixels before a drag counts as a pull.
     */
    private int mTouchSlop;
    /**
     * The Y position of the last ACTION_DOWN seen by either touch method; every drag distance is
     * measured from it.
     */
    private float mDownY;
    /**
     * Which pull the current touch sequence belongs to; it is set while intercepting and cleared
     * on release or cancel.
     */
    private int mPullMode = PULL_NONE;
    /**
     * Tracks the arrow's current direction so the flip animation runs only when the threshold is
     * crossed.
     */
    private boolean mArrowUp = false;
    /**
     * Pull-up loading stays off until setPullLoadEnabled(true) is called.
     */
    private boolean mPullLoadEnabled = false;
    private boolean mHasMoreData = true;
    /**
     * While either refreshing flag is set, onInterceptTouchEvent takes no new pull.
     */
    private boolean mPullDownRefreshing = false;
    private boolean mPullUpRefreshing = false;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        LayoutInflater inflater = LayoutInflater.from(context);
        mHeaderLayout = inflater.inflate(R.layout.ead_common_pull_to_refresh_header, this, false);
        mHeaderHint = (TextView) mHeaderLayout.findViewById(R.id.pull_to_refresh_header_hint_textview);
        mHeaderTime = (TextView) mHeaderLayout.findViewById(R.id.pull_to_refresh_header_time);
        mHeaderArrow = (ImageView) mHeaderLayout.findViewById(R.id.pull_to_refresh_header_arrow);
        mHeaderProgress = (ProgressBar) mHeaderLayout.findViewById(R.id.pull_to_refresh_header_progressbar);
        mFooterLayout = inflater.inflate(R.layout.ead_common_pull_to_load_footer, this, false);
        mFooterHint = (TextView) mFooterLayout.findViewById(R.id.pull_to_load_footer_hint_textview);
        mFooterProgress = (ProgressBar) mFooterLayout.findViewById(R.id.pull_to_load_footer_progressbar);
        // This call runs inside the base constructor, before the subclass's own constructor body
        // and field initialisers, so an override may rely only on its arguments.
        mRefreshableView = createRefreshableView(context, attrs);

        addView(mHeaderLayout);
        // A height of 0 with a weight of 1 makes the content fill whatever space the header and
        // footer leave.
        addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(mFooterLayout);
        mFooterLayout.setVisibility(View.GONE);

        // 头部默认隐藏在顶部之上
        mHeaderLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The header is measured unconstrained because nothing has been laid out yet; the result
        // fixes both the hidden offset and the pull threshold.
        mHeaderHeight = mHeaderLayout.getMeasuredHeight();
        resetHeader();
    }

    /**
     * 创建可以刷新的View
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * 是否已滑到顶部，可以下拉刷新
     */
    protected abstract boolean isReadyForPullDown();

    /**
     * 是否已滑到底部，可以上拉加载
     */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setPullLoadEnabled(boolean enabled) {
        mPullLoadEnabled = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mRefreshListener = listener;
    }

    /**
     * 是否还有更多数据，没有时上拉只提示不再加载
     */
    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
    }

    /**
     * 设置最后更新的时间文本
     */
    public void setLastUpdatedLabel(CharSequence label) {
        mHeaderTime.setText(label);
    }

    /**
     * 下拉刷新结束
     */
    public void onPullDownRefreshComplete() {
        // Does nothing unless a pull-down refresh is running.
        if (mPullDownRefreshing) {
            mPullDownRefreshing = false;
            resetHeader();
        }
    }

    /**
     * 上拉加载结束
     */
    public void onPullUpRefreshComplete() {
        // Does nothing unless a load-more is running; ending one hides the footer.
        if (mPullUpRefreshing) {
            mPullUpRefreshing = false;
            mFooterLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Each new touch resets the pull mode, so a previous gesture cannot carry over.
            mDownY = ev.getY();
            mPullMode = PULL_NONE;
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = ev.getY() - mDownY;
            // While a refresh is in progress the child view keeps every move event.
            if (mPullDownRefreshing || mPullUpRefreshing) {
                break;
            }
            // The pull-down check comes first: a downward drag beyond the slop, with the content
            // at its top, is taken. For example, with a slop of 16, a finger 20 px below the down
            // point starts a pull.
            if (dy > mTouchSlop && isReadyForPullDown()) {
                mPullMode = PULL_DOWN;
                // Returning true takes the rest of the gesture away from the child; later events
                // arrive at onTouchEvent.
                return true;
            }
            // An upward drag is taken only when load-more is enabled and the content is at its
            // bottom.
            if (-dy > mTouchSlop && mPullLoadEnabled && isReadyForPullUp()) {
                mPullMode = PULL_UP;
                return true;
            }
            break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // dy is computed for every action but is only meaningful after a down event; ACTION_DOWN
        // resets mDownY instead.
        float dy = ev.getY() - mDownY;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Reached when no child consumed the down event; returning true keeps the move and up
            // events coming here.
            mDownY = ev.getY();
            return true;
        case MotionEvent.ACTION_MOVE:
            if (mPullMode == PULL_DOWN) {
                pullHeader(dy);
            } else if (mPullMode == PULL_UP) {
                // While dragging, the footer only shows a hint, which depends on whether more data
                // exists; loading starts on release.
                showFooter(mHasMoreData ? "松开后加载更多" : "没有更多数据了", false);
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            boolean up = ev.getAction() == MotionEvent.ACTION_UP;
            if (mPullMode == PULL_DOWN) {
                // A refresh starts only on a real release past the threshold. With a 60 px header
                // the finger must travel at least 120 px, because of OFFSET_RADIO. A cancel always
                // resets the header.
                if (up && dy / OFFSET_RADIO >= mHeaderHeight) {
                    startPullDownRefresh();
                } else {
                    resetHeader();
                }
            } else if (mPullMode == PULL_UP) {
                // Loading more needs a release, more data and an upward drag still beyond the
                // slop; otherwise the footer is hidden.
                if (up && mHasMoreData && -dy > mTouchSlop) {
                    startPullUpRefresh();
                } else {
                    mFooterLayout.setVisibility(View.GONE);
                }
            }
            mPullMode = PULL_NONE;
            return true;
        }
        return false;
    }

    /**
     * 随手指拉出头部，超过头部高度时提示松开刷新
     */
    private void pullHeader(float dy) {
        // The top margin moves from minus the header height towards zero as the finger moves. For
        // example, dy 80 with a 60 px header gives a margin of 40 - 60 = -20, so 40 px of the
        // header is visible.
        setHeaderTopMargin((int) (dy / OFFSET_RADIO) - mHeaderHeight);
        boolean arrowUp = dy / OFFSET_RADIO >= mHeaderHeight;
        // The hint text and the arrow animation change only when the threshold is crossed, not on
        // every move.
        if (arrowUp != mArrowUp) {
            mArrowUp = arrowUp;
            mHeaderHint.setText(arrowUp ? "松开后刷新" : "下拉可以刷新");
            mHeaderArrow.startAnimation(AnimationUtils.loadAnimation(getContext(),
                    arrowUp ? R.anim.pull_arrow_up : R.anim.pull_arrow_down));
        }
    }

    private void startPullDownRefresh() {
        mPullDownRefreshing = true;
        // A margin of 0 keeps the whole header visible while loading.
        setHeaderTopMargin(0);
        mHeaderArrow.clearAnimation();
        mHeaderArrow.setVisibility(View.INVISIBLE);
        mHeaderProgress.setVisibility(View.VISIBLE);
        mHeaderHint.setText("正在加载...");
        // The refreshing flag is set before the listener runs, so a listener that finishes at once
        // and calls onPullDownRefreshComplete still clears it.
        if (mRefreshListener != null) {
            mRefreshListener.onPullDownToRefresh(this);
        }
    }

    private void startPullUpRefresh() {
        mPullUpRefreshing = true;
        showFooter("正在加载...", true);
        if (mRefreshListener != null) {
            mRefreshListener.onPullUpToRefresh(this);
        }
    }

    private void resetHeader() {
        mArrowUp = false;
        // A margin of minus the full height pushes the header above the top edge.
        setHeaderTopMargin(-mHeaderHeight);
        mHeaderArrow.clearAnimation();
        mHeaderArrow.setVisibility(View.VISIBLE);
        mHeaderProgress.setVisibility(View.GONE);
        mHeaderHint.setText("下拉可以刷新");
    }

    private void showFooter(String hint, boolean loading) {
        mFooterHint.setText(hint);
        mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        mFooterLayout.setVisibility(View.VISIBLE);
    }

    private void setHeaderTopMargin(int topMargin) {
        // The header was added to this LinearLayout, so its params are LinearLayout.LayoutParams;
        // setting them again requests a new layout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderLayout.getLayoutParams();
        lp.topMargin = topMargin;
        mHeaderLayout.setLayoutParams(lp);
    }
}
