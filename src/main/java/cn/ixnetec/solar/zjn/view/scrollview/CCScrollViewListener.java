/*
 * Callbacks from CCScrollView: one for every scroll change, plus a second call when a downward
 * scroll reaches the bottom.
 */
package cn.ixnetec.solar.zjn.view.scrollview;

public interface CCScrollViewListener {
    void onScrollChanged(CCScrollView scrollView, int x, int y, int oldx, int oldy);

    /**
     * 滚动到底部
     */
    void onScrollDown(CCScrollView scrollView, int x, int y, int oldx, int oldy);
}
