/*
 * Shows the recommended content list for the circle modules. The list itself is handled by
 * ContentListInstances, while this fragment adds the module label bar, pull-down refresh and
 * load-more on scroll. Module labels are built from the database after a module_list request
 * stores the server's list, and clicking one sets the list's module id, clears the list and
 * reloads it. Tapping a content row opens a web-view activity with the preview URL for that item.
 */
package cn.ixnetec.solar.zjn.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixnetec.solar.zjn.CCApplication;
import cn.ixnetec.solar.zjn.R;
import cn.ixnetec.solar.zjn.database.ZDB;
import cn.ixnetec.solar.zjn.database.dto.ContentDTO;
import cn.ixnetec.solar.zjn.database.dto.ModuleDTO;
import cn.ixnetec.solar.zjn.network.ZAPI;
import cn.ixnetec.solar.zjn.utils.CCUtils;
import cn.ixnetec.solar.zjn.view.contentview.ContentListInstances;
import cn.ixnetec.solar.zjn.view.scrollview.CCScrollView;
import cn.ixnetec.solar.zjn.view.scrollview.CCScrollViewListener;
import cn.ixnetec.solar.zjn.view.scrollview.PullDownElasticImp;
import cn.ixnetec.solar.zjn.view.scrollview.PullDownScrollView;

import java.util.LinkedList;
import java.util.List;

/**
 * description:推荐界面
 */
public class RecommendFragment extends Fragment implements PullDownScrollView.RefreshListener {
    private List<TextView> labelList;
    private int moduleId;
    private List<ModuleDTO> ms;

    private PullDownScrollView mPullDownScrollView;

    private View viewFragment;

    private ContentListInstances contentList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(getClass().getName(), "onCreateView");
        if (CCUtils.isNotNull(viewFragment)) {
            return viewFragment;
        }
        viewFragment = inflater.inflate(R.layout.fragment_recommend, container, false);

        // moduleId starts at 0 and is passed to contentList only when a module label is clicked;
        // nothing here hands it to the list before that.
        moduleId = 0;

        View contentView = viewFragment.findViewById(R.id.activity_content_list);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each clicked row must carry its ContentDTO as the view tag, since the cast fails
                // for any other tag. The id goes out both as quote_id and inside the preview URL's
                // i parameter, which is passed through CCApplication.getWrapTokenUrl.
                ContentDTO dto = (ContentDTO) v.getTag();
                Log.e("Intent dto", dto + "");
                Intent intent = new Intent();
                intent.putExtra("quote_id", dto.getId());
                intent.putExtra("url", CCApplication.getWrapTokenUrl("https://app.content-host.example/index.php/ZAPI/"
                        + "content_preview" + "?i=" + dto.getId()));
                intent.putExtra("is_share", dto.getIs_share());
                intent.putExtra("is_comment", dto.getIs_comment());
                intent.setClassName(getActivity(), getString(R.string.CIRCLE_BUTTON_URL_ACTIVITY));
                startActivity(intent);
            }
        };

        // The shared content-list layout includes a banner that this screen hides.
        viewFragment.findViewById(R.id.common_view_banner).setVisibility(View.GONE);
        // The recommend flag, the null type and the click listener are set before init(), so they
        // are in place when it shows the stored rows.
        contentList = new ContentListInstances(contentView);
        contentList.setTo_recommend("true");
        contentList.setType(null);
        contentList.setOnClickListener(onClickListener);
        contentList.init();



        CCScrollView sv = (CCScrollView) viewFragment.findViewById(R.id.ContentListScrollView);
        sv.setScrollViewListener(new CCScrollViewListener() {
            @Override
            public void onScrollChanged(CCScrollView scrollView, int x, int y, int oldx, int oldy) {
            }

            @Override
            public void onScrollDown(CCScrollView scrollView, int x, int y, int oldx, int oldy) {
                Log.e(getClass().getName(), "onScrollDown()");
                // Reaching the bottom of the scroll view asks the list for its next page.
                contentList.onNext();
            }
        });

        mPullDownScrollView = (PullDownScrollView) viewFragment.findViewById(R.id.refresh_root);
        mPullDownScrollView.setRefreshListener(this);
        mPullDownScrollView.setPullDownElastic(new PullDownElasticImp(getActivity()));

        viewFragment.findViewById(R.id.content_list_title_view).setVisibility(View.VISIBLE);
        TextView title = (TextView) viewFragment.findViewById(R.id.content_list_title);
        title.setText(getString(R.string.recommend));

        // Labels appear only after module_list succeeds; with no network or a failed request the
        // title bar stays as the layout defines it and no labels exist.
        setModuleSelectLoadData(viewFragment);

        return viewFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(getClass().getName(), "onResume");
    }

    @Override
    public void onStop() {
        Log.e(getClass().getName(), "onStop");
        super.onStop();
    }
// =============================================================下拉刷新实现
    @Override
    public void onRefresh(PullDownScrollView view) {
        Log.e(getClass().getName(), "onRefresh()");
        // The Handler posts to the thread that called onRefresh, and the 2000 ms delay keeps the
        // pull-down indicator up for two seconds before the list reloads and finishRefresh closes
        // it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                contentList.onRefresh();
                // 在刷新成功后更新显示的数据或是更新上次刷新时间，调用该方法
                mPullDownScrollView.finishRefresh("上次刷新时间:12:23");
            }
        }, 2000);
    }

    /**
     * 查询网络获取模块列表
     *
     * @param viewFragment viewFragment
     */
    private void setModuleSelectLoadData(final View viewFragment) {
        final ZDB db = new ZDB();
        if (CCApplication.isNetworkStatus()) {
            ZAPI.ZRequestParams zparam = new ZAPI.ZRequestParams();
            // Only modules of type circle are requested.
            zparam.put("type", "circle");
            ZAPI.get("module_list", zparam, new ZAPI.ZCallback() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    // The parsed array replaces the stored modules first; setModuleSelect then
                    // reads them back with fecthModule(false), so the labels reflect the database
                    // rather than the raw response.
                    db.updateModule(CCUtils.formJson(response, ModuleDTO[].class));
                    setModuleSelect(viewFragment);
                }
            });
        }
    }

    /**
     * 设置模块条目
     *
     * @param viewFragment viewFragment
     */
    private void setModuleSelect(View viewFragment) {
        // A fresh list replaces the old one on each rebuild, so the colour reset below touches
        // only the current labels.
        labelList = new LinkedList<>();

        viewFragment.findViewById(R.id.recommend_title_view).setVisibility(View.VISIBLE);

        LinearLayout labels = (LinearLayout) viewFragment.findViewById(R.id.recommend_title_list_view);

        // Existing labels are removed first so a repeated rebuild does not duplicate them.
        while (labels.getChildCount() > 0) {
            labels.removeViewAt(0);
        }

        ZDB db = new ZDB();
        ms = db.fecthModule(false);

        // A null or empty module list leaves the bar visible but empty.
        if (CCUtils.isNotNull(ms) && ms.size() > 0) {
            for (ModuleDTO m : ms) {
                TextView label = new TextView(viewFragment.getContext());
                label.setText(m.getName());
                label.setTag(m);
                label.setTextColor(Color.GRAY);
                label.setPadding(20, 0, 20, 0);
                label.setGravity(Gravity.CENTER_VERTICAL);
                labels.addView(label,
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.MATCH_PARENT));

                label.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Single selection: every label is reset to gray, then the clicked one
                        // turns white.
                        setModuleSelectTextColorGray();
                        ((TextView) v).setTextColor(Color.WHITE);

                        ModuleDTO m = (ModuleDTO) v.getTag();
                        moduleId = m.getId();
                        contentList.setModuleId(moduleId);
                        // The list is cleared before refreshing so rows from the previously
                        // selected module are not mixed with the new module's results.
                        contentList.clearList();
                        contentList.onRefresh();
                    }
                });

                labelList.add(label);
            }
        }
    }

    /**
     * 修改模块的文字颜色
     */
    private void setModuleSelectTextColorGray() {
        for (TextView t : labelList) {
            t.setTextColor(Color.GRAY);
        }
    }
}
