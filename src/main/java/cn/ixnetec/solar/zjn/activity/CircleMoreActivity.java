/*
 * Shows every module category as a titled block of circle buttons. The blocks are built first from
 * the local table and again after mcategory_list is fetched and saved, which only happens when the
 * app flag says the network is up. Each block has its own CircleMoreInstances, but all blocks
 * share the one CircleClickListeners made in onCreate.
 */
package cn.ixnetec.solar.zjn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixnetec.solar.zjn.CCApplication;
import cn.ixnetec.solar.zjn.R;
import cn.ixnetec.solar.zjn.database.ZDB;
import cn.ixnetec.solar.zjn.database.dto.McategoryDTO;
import cn.ixnetec.solar.zjn.network.ZAPI;
import cn.ixnetec.solar.zjn.utils.CCUtils;
import cn.ixnetec.solar.zjn.view.circlebtn.CircleClickListeners;
import cn.ixnetec.solar.zjn.view.circlebtn.CircleMoreInstances;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 【更多】界面: 按模块大类显示所有模块, 先显示本地缓存, 再从服务器刷新
 */
@ContentView(R.layout.activity_circle_more)
public class CircleMoreActivity extends CCActivity {

    @ViewInject(R.id.GobackIcon)
    private View backIcon;
    @ViewInject(R.id.GobackText)
    private View backText;
    @ViewInject(R.id.circle_more_list)
    private LinearLayout categoryList;
    private ZDB db = new ZDB();
    private CircleClickListeners clicks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields, which stay null until this runs, so it must come before
        // any listener or list setup.
        x.view().inject(this);
        clicks = new CircleClickListeners(this);

        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        backIcon.setOnClickListener(back);
        backText.setOnClickListener(back);

        setCategories(db.fecthMcategory());
        if (CCApplication.isNetworkStatus()) {
            ZAPI.get("mcategory_list", new ZAPI.ZRequestParams(), new ZAPI.ZCallback() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    // The reply is written to the table and read back rather than shown directly,
                    // so the screen always matches what the cache holds.
                    db.updateMcategory(CCUtils.formJson(result, McategoryDTO[].class));
                    setCategories(db.fecthMcategory());
                }
            });
        }
    }

    private void setCategories(List<McategoryDTO> categories) {
        // Clearing first makes the second call, after the server refresh, replace the blocks
        // instead of adding a duplicate set.
        categoryList.removeAllViews();
        if (CCUtils.isNull(categories)) {
            return;
        }
        for (McategoryDTO category : categories) {
            // Inflating against categoryList without attaching gives the item the list's layout
            // parameters; the item is added explicitly on the next line.
            View item = getLayoutInflater().inflate(R.layout.common_view_circle_more_item, categoryList, false);
            ((TextView) item.findViewById(R.id.circle_more_name)).setText(category.getName());
            categoryList.addView(item);

            CircleMoreInstances circle = new CircleMoreInstances(item);
            circle.setMoreMode(false);
            circle.onListTypeClick(clicks.onListTypeClick);
            circle.onUrlTypeClick(clicks.onUrlTypeClick);
            circle.init(category.getId());
        }
    }
}
