/*
 * Builds the pull-to-refresh header in code: a centered horizontal row holding a progress spinner
 * and a text label, with a trigger height fixed at 60dp. PullDownScrollView inserts this layout,
 * resizes it while dragging and calls changeElasticState to switch between the pulling and
 * refreshing look.
 */
package cn.ixnetec.solar.zjn.view.scrollview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新的头部: 提示文字和刷新时的进度圈
 */
public class PullDownElasticImp {
    private final LinearLayout layout;
    private final ProgressBar progressBar;
    private final TextView tips;
    private final int elasticHeight;

    public PullDownElasticImp(Context context) {
        layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        tips = new TextView(context);
        layout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(tips, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // 60dp converted to pixels and truncated: at density 3.0 this gives 180px, and at density
        // 1.5 it gives 90px.
        elasticHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public View getElasticLayout() {
        return layout;
    }

    public int getElasticHeight() {
        return elasticHeight;
    }

    /**
     * @param refreshing 正在刷新时显示进度圈, 否则只显示提示
     */
    public void changeElasticState(boolean refreshing, String text) {
        progressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        tips.setText(text);
    }
}
