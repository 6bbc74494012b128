/*
 * A ViewPager that ignores all touch input until setScanScroll(true) is called. Both touch
 * handlers return false while the flag is off, so pages change only through calls made in code.
 */
package cn.ixnetec.solar.zjn.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 主界面的分页, 只有 setScanScroll(true) 时才能切换 (由底部标签控制), 手势不能滑动
 */
public class ContentViewPager extends ViewPager {
    private boolean isCanScroll = false;

    public ContentViewPager(Context context) {
        super(context);
    }

    public ContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With the flag off, super is never reached, so the pager never starts tracking a drag or
        // takes events from its children.
        return isCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isCanScroll && super.onTouchEvent(ev);
    }
}
