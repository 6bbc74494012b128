/*
 * A ScrollView whose automatic scroll toward a focused child can be turned off; the flag starts as
 * true, so it behaves as a plain ScrollView until told otherwise.
 */
package cn.ixnetec.solar.zjn.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * setScanScroll(false): 子控件获得焦点时不自动滚动到该控件
 */
public class CustomScrollView extends ScrollView {
    private boolean isScanScroll = true;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean isScanScroll) {
        this.isScanScroll = isScanScroll;
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // Returning 0 means no scroll offset is needed to reveal the child rect, so focus changes
        // leave the position where it is.
        return isScanScroll ? super.computeScrollDeltaToGetChildRectOnScreen(rect) : 0;
    }
}
