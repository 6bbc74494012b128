/*
 * Lists contents for one module: a banner and a content list, built by BannerInstances and
 * ContentListInstances over the same root view and filtered by the moduleId intent extra. Both
 * share one click listener that reads the tapped ContentDTO from the view tag and opens its
 * preview page with the item's share and comment flags. Scrolling in the CCScrollView advances the
 * list through onNext, and pulling down refreshes the list after a fixed delay.
 */
package cn.ixnetec.solar.zjn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.ixnetec.solar.zjn.CCApplication;
import cn.ixnetec.solar.zjn.R;
import cn.ixnetec.solar.zjn.database.ZDB;
import cn.ixnetec.solar.zjn.database.dto.ContentDTO;
import cn.ixnetec.solar.zjn.database.dto.ModuleDTO;
import cn.ixnetec.solar.zjn.view.banner.BannerInstances;
import cn.ixnetec.solar.zjn.view.contentview.ContentListInstances;
import cn.ixnetec.solar.zjn.view.scrollview.CCScrollView;
import cn.ixnetec.solar.zjn.view.scrollview.CCScrollViewListener;
import cn.ixnetec.solar.zjn.view.scrollview.PullDownElasticImp;
import cn.ixnetec.solar.zjn.view.scrollview.PullDownScrollView;

public class ContentListActivity extends CCActivity implements PullDownScrollView.RefreshListener {

    private int moduleId;
    private BannerInstances banner;
    private ContentListInstances contentList;
    private PullDownScrollView mPullDownScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_content_list);

        // Defaults to 0 when the extra is missing; then no title bar is shown, and 0 is still
        // passed to the banner and the list.
        moduleId = getIntent().getIntExtra("moduleId", 0);

        View contentView = findViewById(R.id.activity_content_list);

        if (moduleId > 0) {
            findViewById(R.id.content_list_title_view).setVisibility(View.VISIBLE);
            TextView title = (TextView) findViewById(R.id.content_list_title);
            ZDB db = new ZDB();
            // Looks up the module row by its id column; the title shows that row's name.
            ModuleDTO m = db.fecthByColumn(ModuleDTO.class, "id", moduleId);
            title.setText(m.getName());
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on banner and list items carrying their ContentDTO as the view tag.
                ContentDTO dto = (ContentDTO) v.getTag();

                Log.e("Intent dto", "" + dto);

                Intent intent = new Intent();

                intent.putExtra("quote_id", dto.getId());
                intent.putExtra("url", CCApplication.getWrapTokenUrl("https://app.newsportal.example/index.php/ZAPI/"
                        + "content_preview".concat("?i=").concat("" + dto.getId())));
                intent.putExtra("is_share", dto.getIs_share());
                intent.putExtra("is_comment", dto.getIs_comment());

                intent.setClassName(ContentListActivity.this, getString(R.string.CIRCLE_BUTTON_URL_ACTIVITY));

                startActivity(intent);
            }
        };
        banner = new BannerInstances(contentView);
        banner.setModuleId(moduleId);
        // The banner is initialised and started before the click listener is attached.
        banner.init();
        banner.onStart();
        banner.onClick(onClickListener);

        contentList = new ContentListInstances(contentView);
        contentList.setModuleId(moduleId);
        contentList.setOnClickListener(onClickListener);
        // The list gets its module and listener before init, unlike the banner, which receives its
        // listener last.
        contentList.init();

        CCScrollView sv = (CCScrollView) findViewById(R.id.ContentListScrollView);
        sv.setScrollViewListener(new CCScrollViewListener() {
            @Override
            public void onScrollChanged(CCScrollView scrollView, int x, int y, int oldx, int oldy) {

            }

            @Override
            public void onScrollDown(CCScrollView scrollView, int x, int y, int oldx, int oldy) {
                Log.e(getClass().getName(), "onScrollDown()");
                // Each onScrollDown event advances only the content list; the banner is not
                // involved.
                contentList.onNext();
            }
        });

        mPullDownScrollView = (PullDownScrollView) findViewById(R.id.refresh_root);

        //设置监听
        mPullDownScrollView.setRefreshListener(this);
        //设置参数
        mPullDownScrollView.setPullDownElastic(new PullDownElasticImp(this));

    }

    @Override
    public void onRefresh(PullDownScrollView view) {
        Log.e(getClass().getName(), "onRefresh()");

        // The Handler is bound to the looper of the thread calling onRefresh, so the list refresh
        // and finishRefresh run there 2000 ms later, keeping the pull-down indicator up for at
        // least two seconds.
        new Handler().postDelayed(
            new Runnable() {
                @Override
                public void run() {
                    contentList.onRefresh();
                    mPullDownScrollView.finishRefresh("");
                }
            }
            , 2000);
    }
}
