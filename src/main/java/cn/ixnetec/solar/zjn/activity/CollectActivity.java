/*
 * Lists the user's favourites, showing cached rows at once and replacing them after
 * collect_get_list succeeds. A tapped item opens in the activity named by
 * CIRCLE_BUTTON_URL_ACTIVITY. The adapter and the click listener both index collectList, so each
 * refresh swaps the list and sets a new adapter together to keep positions aligned. Titles and the
 * share and comment flags come from the ContentDTO JSON saved inside each CollectDTO.
 */
package cn.ixnetec.solar.zjn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixnetec.solar.zjn.CCApplication;
import cn.ixnetec.solar.zjn.R;
import cn.ixnetec.solar.zjn.database.ZDB;
import cn.ixnetec.solar.zjn.database.dto.CollectDTO;
import cn.ixnetec.solar.zjn.database.dto.ContentDTO;
import cn.ixnetec.solar.zjn.network.ZAPI;
import cn.ixnetec.solar.zjn.utils.CCUtils;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的收藏: 先显示本地缓存, 再从服务器刷新
 */
@ContentView(R.layout.activity_collect)
public class CollectActivity extends CCActivity {

    @ViewInject(R.id.GobackIcon)
    private View backIcon;
    @ViewInject(R.id.GobackText)
    private View backText;
    @ViewInject(R.id.list_collect)
    private ListView collectListView;
    /**
     * Replaced as a whole on each refresh; always holds the latest result of db.fecthCollect.
     */
    List<CollectDTO> collectList;
    ZDB db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        x.view().inject(this);

        db = new ZDB();
        initList();
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        backIcon.setOnClickListener(back);
        backText.setOnClickListener(back);
    }

    private void initList() {
        collectList = db.fecthCollect();
        collectListView.setAdapter(new MyListAdapter());
        // Unlike the category screen, this request is sent without checking
        // CCApplication.isNetworkStatus; a failure only shows a short toast and leaves the cached
        // list on screen.
        ZAPI.get(
                "collect_get_list", new ZAPI.ZRequestParams(),
                new ZAPI.ZCallback() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        // An empty reply skips the database update and keeps the current list.
                        if (CCUtils.isNotEmpty(response)) {
                            db.updateCollect(CCUtils.formJson(response, CollectDTO[].class));
                            collectList = db.fecthCollect();
                            collectListView.setAdapter(new MyListAdapter());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        Toast.makeText(CollectActivity.this, "Error", Toast.LENGTH_SHORT).show();
                    }
                }
        );
        collectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CollectDTO collect = collectList.get(position);
                ContentDTO content = content(collect);

                Intent intent = new Intent();
                intent.putExtra("quote_id", collect.getContent_id());
                // Example: content_id 42 gives HTTP_HOST + CONTENT_PREVIEW + "?i=42"; because that
                // already contains "?", getWrapTokenUrl adds "&token=" and then the token.
                intent.putExtra("url", CCApplication.getWrapTokenUrl(ZAPI.HTTP_HOST
                        + ZAPI.CONTENT_PREVIEW.concat("?i=").concat("" + collect.getContent_id())));
                // When no content was saved, these two extras are null, taken from the empty
                // ContentDTO.
                intent.putExtra("is_share", content.getIs_share());
                intent.putExtra("is_comment", content.getIs_comment());

                intent.setClassName(CollectActivity.this, getString(R.string.CIRCLE_BUTTON_URL_ACTIVITY));

                startActivity(intent);
            }
        });
    }

    /**
     * 收藏时保存的内容, 未保存("null")时为空内容
     */
    private ContentDTO content(CollectDTO collect) {
        String json = collect.getSerialize_json_str();
        // Example: an empty string or the text "null" yields an empty ContentDTO, so callers can
        // read getTitle and the flags without a null check. A parse that returns null is handled
        // the same way.
        ContentDTO content = CCUtils.isEmpty(json) || "null".equals(json) ? null : CCUtils.formJsonObject(json, ContentDTO.class);
        return content == null ? new ContentDTO() : content;
    }

    private class MyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return collectList.size();
        }

        @Override
        public Object getItem(int position) {
            return collectList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is reused when the list hands back a convertView; only new rows are inflated.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.common_view_collect_list_item, null);
            }
            // Both text fields are refreshed on every bind, and the title is parsed from the saved
            // JSON each time through content().
            CollectDTO collect = collectList.get(position);
            ((TextView) convertView.findViewById(R.id.collect_time)).setText(collect.getCreate_time());
            ((TextView) convertView.findViewById(R.id.collect_title)).setText(content(collect).getTitle());
            return convertView;
        }
    }
}
