/*
 * A vertical LinearLayout that adds pull-to-refresh over its last child. setPullDownElastic must
 * be called first to insert the header at index 0; until then, and while a refresh runs, touches
 * pass through. The intercept handler records where a touch starts and takes over once the finger
 * has moved down past the touch slop while the content is at its top; onTouchEvent then grows the
 * header with the drag and on release starts a refresh or hides it. finishRefresh must follow
 * onRefresh before new pulls are accepted.
 */
package cn.ixnetec.solar.zjn.view.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 下拉刷新: 内容滚动到顶部时继续下拉, 头部超过其高度后松开即调用 RefreshListener.onRefresh,
 * 刷新完成后由 finishRefresh 收起头部
 */
public class PullDownScrollView extends LinearLayout {

    public interface RefreshListener {
        void onRefresh(PullDownScrollView view);
    }

    private RefreshListener refreshListener;
    private PullDownElasticImp elastic;
    private float startY;
    private boolean isRefreshing = false;
    /**
     * System distance a finger must move before it counts as a drag, so small jitters do not open
     * the header.
     */
    private final int touchSlop;

    public PullDownScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setPullDownElastic(PullDownElasticImp elastic) {
        this.elastic = elastic;
        View header = elastic.getElasticLayout();
        header.setVisibility(View.GONE);
        // Inserted at index 0 with zero height so the content stays the last child, which
        // content() relies on.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    private View content() {
        // The scrolled content is taken to be the last child; a scrollY of 0 means it is at its
        // top.
        return getChildAt(getChildCount() - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (elastic == null || isRefreshing) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // startY was set by the down event, so this compares total downward travel: with a
            // 24px slop, a 30px move while the content sits at its top starts the pull.
            return ev.getY() - startY > touchSlop && content().getScrollY() == 0;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (elastic == null || isRefreshing) {
            return false;
        }
        View header = elastic.getElasticLayout();
        // Half the finger travel becomes header height, giving a resisting feel: a 300px drag
        // gives a 150px header. It is computed before the switch but not used on ACTION_DOWN.
        int pulled = (int) ((ev.getY() - startY) / 2);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                header.setVisibility(pulled > 0 ? View.VISIBLE : View.GONE);
                setHeaderHeight(Math.max(pulled, 0));
                elastic.changeElasticState(false, "");
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A refresh starts only when released at or beyond the full header height; with a
                // 180px header the finger must have travelled 360px. Without a listener the header
                // just hides.
                if (pulled >= elastic.getElasticHeight() && refreshListener != null) {
                    isRefreshing = true;
                    // The header snaps to its full height, and isRefreshing blocks further touches
                    // until finishRefresh.
                    setHeaderHeight(elastic.getElasticHeight());
                    elastic.changeElasticState(true, "");
                    refreshListener.onRefresh(this);
                } else {
                    // Only visibility is reset; the next move sets the height again.
                    header.setVisibility(View.GONE);
                }
                return true;
        }
        return false;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = elastic.getElasticLayout().getLayoutParams();
        params.height = height;
        elastic.getElasticLayout().setLayoutParams(params);
    }

    /**
     * 刷新完成, 收起头部
     *
     * @param text 提示文字, 例如上次刷新时间
     */
    public void finishRefresh(String text) {
        isRefreshing = false;
        elastic.changeElasticState(false, text);
        // The height stays at its full value here; the next pull resets it from the drag distance.
        elastic.getElasticLayout().setVisibility(View.GONE);
    }
}
