/*
 * Shows the user's comments in a list, filling it first from rows stored through ZDB and then
 * replacing it with the "comment_data_list" response from ZAPI, which is also written back to
 * storage. The commentList field always backs the adapter that is currently set, so the item click
 * handler can map a row position to the right CommentDTO. Tapping a row opens the content preview
 * page for that comment's quote_id, with sharing and commenting turned off, in the activity named
 * by CIRCLE_BUTTON_URL_ACTIVITY.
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
import cn.ixnetec.solar.zjn.database.dto.CommentDTO;
import cn.ixnetec.solar.zjn.network.ZAPI;
import cn.ixnetec.solar.zjn.utils.CCUtils;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_comment)
public class CommentActivity extends CCActivity {

    @ViewInject(R.id.GobackIcon)
    private View backIcon;
    @ViewInject(R.id.GobackText)
    private View backText;
    @ViewInject(R.id.list_comment)
    private ListView commentListView;
    List<CommentDTO> commentList;
    ZDB db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binds the @ViewInject fields; it must run before initList, which touches
        // commentListView, or that field would still be null.
        x.view().inject(this);

        db = new ZDB();
        initList();
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    // 评论列表：先显示本地缓存，再从服务器刷新
    private void initList() {
        commentList = db.fecthComment();
        // With no stored rows no adapter is set, so the list stays empty until the server answers.
        if (commentList.size() > 0) {
            commentListView.setAdapter(new MyListAdapter(this.commentList));
        }
        ZAPI.get(
                "comment_data_list", new ZAPI.ZRequestParams(),
                new ZAPI.ZCallback() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        if (CCUtils.isNotEmpty(response)) {
                            // The JSON array is parsed into CommentDTO entries and shown at once,
                            // before storage is touched.
                            commentList = CCUtils.formJson(response, CommentDTO[].class);
                            commentListView.setAdapter(new MyListAdapter(commentList));
                            db.updateComment(commentList);
                            // After saving, the list is read back from storage and shown again, so
                            // the screen reflects what ZDB now holds; if that read returns
                            // nothing, the parsed server list stays on screen.
                            if (db.fecthComment().size() > 0) {
                                commentList = db.fecthComment();
                                commentListView.setAdapter(new MyListAdapter(commentList));
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        // A failed request only shows a short toast; whatever list is already
                        // shown stays.
                        Toast.makeText(CommentActivity.this, "Error", Toast.LENGTH_SHORT).show();
                    }
                }
        );
        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the field rather than the adapter; both hold the same list because
                // every setAdapter call is paired with an assignment to commentList.
                CommentDTO comment = commentList.get(position);

                Intent intent = new Intent();

                intent.putExtra("quote_id", comment.getQuote_id());
                // The preview address carries the quote id as the i query parameter, so quote_id
                // 42 gives ".../content_preview?i=42", which getWrapTokenUrl then wraps.
                intent.putExtra("url", CCApplication.getWrapTokenUrl("https://app.newsportal.example/index.php/ZAPI/"
                        + "content_preview".concat("?i=").concat("" + comment.getQuote_id())));
                intent.putExtra("is_share", false);
                intent.putExtra("is_comment", false);

                // The target activity is resolved by class name from a string resource rather than
                // a class literal.
                intent.setClassName(CommentActivity.this, getString(R.string.CIRCLE_BUTTON_URL_ACTIVITY));

                startActivity(intent);
            }
        });
    }


    /**
     * Adapter over a fixed list; a new instance is created whenever the data changes instead of
     * notifying an existing one.
     */
    private class MyListAdapter extends BaseAdapter {
        private List<CommentDTO> commentList;

        public MyListAdapter(List<CommentDTO> commentList) {

            this.commentList = commentList;
        }

        @Override
        public int getCount() {
            return commentList.size();
        }

        @Override
        public Object getItem(int position) {
            return commentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as the id, so ids hold only while this adapter's list is
            // unchanged.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are reused through convertView, so both text fields are set on every call
                // to overwrite values left from a previous row.
                convertView = getLayoutInflater().inflate(R.layout.common_view_comment_list_item, null);
            }
            TextView comment_time = (TextView) convertView.findViewById(R.id.comment_time);
            TextView comment_content = (TextView) convertView.findViewById(R.id.comment_content);

            CommentDTO comment = commentList.get(position);

            comment_time.setText(comment.getCreate_time());
            comment_content.setText(comment.getContent());

            return convertView;
        }
    }

}
