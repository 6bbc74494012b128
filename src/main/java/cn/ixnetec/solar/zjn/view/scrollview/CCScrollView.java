/*
 * A ScrollView that forwards every scroll change to one listener, and also reports onScrollDown
 * when a downward move brings the bottom of its first child into view.
 */
package cn.ixnetec.solar.zjn.view.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 报告滚动位置, 滚动到底部时调用 onScrollDown
 */
public class CCScrollView extends ScrollView {
    private CCScrollViewListener scrollViewListener;

    public CCScrollView(Context context) {
        super(context);
    }

    public CCScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(CCScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // With no listener set, only the normal ScrollView scrolling happens.
        if (scrollViewListener == null) {
            return;
        }
        scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        View child = getChildAt(0);
        // Fires on every downward step that ends at the bottom, not once: with a 600px view over a
        // 1000px child, moving from y 390 to 400 fires because 400 + 600 reaches 1000. Moving up
        // never fires.
        if (child != null && y > oldy && y + getHeight() >= child.getMeasuredHeight()) {
            scrollViewListener.onScrollDown(this, x, y, oldx, oldy);
        }
    }
}
