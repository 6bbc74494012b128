/*
 * Lists quotes in a ListView, showing locally stored rows first and then refreshing them from the
 * server. initList reads a page from ZDB, requests "quote_get_list" for the page held in
 * pageIndex, merges the response into ZDB and rebuilds the rows through setList. Tapping a row
 * opens the detail screen read-only with that QuoteDTO, and the create control opens it editable
 * with no data. When the detail screen returns with any result other than RESULT_CANCELED,
 * initList runs again.
 */
package cn.ixnetec.solar.zjn.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixnetec.solar.zjn.R;
import cn.ixnetec.solar.zjn.database.ZDB;
import cn.ixnetec.solar.zjn.database.dto.QuoteDTO;
import cn.ixnetec.solar.zjn.network.ZAPI;
import cn.ixnetec.solar.zjn.utils.CCUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 报价列表页，用于获取报价列表以及新建报价
 */
@ContentView(R.layout.activity_quote)
public class QuoteActivity extends CCActivity {

    @ViewInject(R.id.GobackIcon)
    private View backIcon;
    @ViewInject(R.id.GobackText)
    private View backText;
    @ViewInject(R.id.list_order)
    private ListView orderList;
    @ViewInject(R.id.Create)
    private View create;

    /**
     * 数据集
     */
    private List<QuoteDTO> list;
    /**
     * Display rows built from list, one map per quote, keyed by the layout field names order_time,
     * order_status and order_title. setList replaces this list each time it runs.
     */
    private List<Map<String, String>> items;

    /**
     * Maps status codes "0" to "3" to localized labels for the status column. It is filled once at
     * class load, so x.app() must already return the application by then.
     */
    private static Map<String, String> status = new HashMap<>();

    static {
        status.put("0", x.app().getString(R.string.processing));
        status.put("1", x.app().getString(R.string.canceled));
        status.put("2", x.app().getString(R.string.completed));
        status.put("3", x.app().getString(R.string.stop_it));
    }

    ZDB db = new ZDB();

    /**
     * Recreated on every setList call and never updated in place.
     */
    private ListViewAdapter listViewAdapter;

    private Integer[] imgeIDs = {R.id.order_time, R.id.order_status, R.id.order_title};

    /**
     * 数据集页数
     */
    private int pageIndex = 0;

    /**
     * Page number used when reading from ZDB, while pageIndex is the page number sent to the
     * server as d. Only pageIndex is reset in onActivityResult.
     */
    private int currentPageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Loading starts before the listeners are attached, so cached rows may appear at once
        // while the request is still running.
        initList();
        /**
         * 新建报价事件监听
         */
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // A null "data" extra puts the detail screen in create mode.
                bundle.putSerializable("data", null);
                bundle.putBoolean("enabled", true);
                intent.putExtras(bundle);
                intent.setClassName(QuoteActivity.this, getString(R.string.QUOTE_DETAIL_ACTIVITY));
                // Request code 0 is used for both create and view, because onActivityResult checks
                // only the result code.
                startActivityForResult(intent, 0);
            }
        });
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED reloads the list from the first page.
        // QuoteDetailActivity sets 1 as its default result, so returning from it reloads even when
        // nothing was submitted.
        if (resultCode != RESULT_CANCELED) {
            pageIndex = 0;
            initList();
        }
    }

    /**
     * Shows the cached page first, only if it has rows, then fetches from the server. Example: on
     * first load both counters are 0, so it reads cached page 0, sends d=0, re-reads page 0 after
     * storing and leaves both counters at 1. On a reload from onActivityResult, pageIndex is 0 and
     * currentPageIndex is 1, so it sends d=0, re-reads cached page 1 and leaves the counters at 1
     * and 2.
     */
    private void initList() {
        list = db.fecthQuote(currentPageIndex);
        if (CCUtils.isNotNull(list) && list.size() > 0) {
            setList();
        }
        ZAPI.ZRequestParams zparam = new ZAPI.ZRequestParams();
        zparam.put("d", pageIndex);
        ZAPI.get("quote_get_list", zparam, new ZAPI.ZCallback() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                // The response is parsed as a QuoteDTO array and merged into ZDB. The rows shown
                // are then read back from ZDB, not taken directly from the response.
                db.updateQuote(CCUtils.formJson(data, QuoteDTO[].class));
                list = db.fecthQuote(currentPageIndex);
                Log.e("获取成功 > Quote List Size", "" + list.size());
                // Both counters advance on every success. A reload after a detail screen returns
                // sends d=0 again.
                pageIndex++;
                currentPageIndex++;
                setList();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Failures are only logged; any cached rows already on screen stay there.
                Log.e(getClass().getName(), "onError()" + ex.getMessage());
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }

    /**
     * Turns list into display maps and installs a new adapter and click listener. list must be
     * non-null here, because its size is logged before anything else.
     */
    private void setList() {
        Log.e("Quote List Size", list.size() + "");
        items = new LinkedList<>();
        for (QuoteDTO p : list) {
            Log.e("Quote", p.toString());
            Map<String, String> item = new LinkedHashMap<>();
            item.put("order_time", p.getCreate_time());
            item.put("order_status", p.getStatus());
            item.put("order_title", p.getProduct_name());
            items.add(item);
        }
        listViewAdapter = new ListViewAdapter(this, items);
        // Removes the ListView's current child views before the new adapter is installed.
        orderList.removeViews(0, orderList.getChildCount());
        orderList.setAdapter(listViewAdapter);
        orderList.setOnItemClickListener(
                /**
                 * 用于选择点击行
                 *
                 */
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The row position comes from the ListItemView tag, which getView
                        // refreshes whenever a view is reused. It indexes list as it stands at
                        // click time.
                        ListViewAdapter.ListItemView listItemView = (ListViewAdapter.ListItemView) view.getTag();
                        QuoteDTO dto = list.get(listItemView.position);
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", dto);
                        // Existing quotes always open read-only.
                        bundle.putBoolean("enabled", false);
                        intent.putExtras(bundle);
                        intent.setClassName(QuoteActivity.this, getString(R.string.QUOTE_DETAIL_ACTIVITY));
                        startActivityForResult(intent, 0);
                    }
                });
    }

    /**
     * Adapter over the display maps. getView reuses convertView and keeps a ListItemView holder in
     * the view's tag, so the click handler can recover the row position from the clicked view.
     */
    public class ListViewAdapter extends BaseAdapter {
        /***
         * 上下文
         */
        private Context context;
        /***
         * 列表数据
         */
        private List<Map<String, String>> items;
        /***
         * 列表容器
         */
        private LayoutInflater listContainer;
        /***
         * 选中状态判断
         */
        private boolean hasChecked[];

        @Override
        public int getCount() {
            return items.size();
        }

        public ListViewAdapter(Context context, List<Map<String, String>> items) {
            this.context = context;
            listContainer = LayoutInflater.from(context);
            this.items = items;
            hasChecked = new boolean[getCount()];
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItemView listItemView;
            // A row is inflated only when no recycled view is supplied; its three text views are
            // looked up once and kept in the holder.
            if (convertView == null) {
                listItemView = new ListItemView();
                convertView = listContainer.inflate(R.layout.common_view_quote_list_item, null);

                listItemView.order_time = (TextView) convertView.findViewById(R.id.order_time);
                listItemView.order_status = (TextView) convertView.findViewById(R.id.order_status);
                listItemView.order_title = (TextView) convertView.findViewById(R.id.order_title);

                listItemView.position = position;
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
                // recycled rows must point at the item they now show
                listItemView.position = position;
            }
            Map<String, String> item = items.get(position);
            listItemView.order_time.setText(item.get("order_time"));
            // The status column shows the localized label for the stored code. A code not in the
            // map gives null, which TextView shows as empty text.
            listItemView.order_status.setText(status.get(item.get("order_status")));
            listItemView.order_title.setText(item.get("order_title"));
            return convertView;
        }

        /***
         * 用于列表管理
         */
        public final class ListItemView {
            /***
             * 订单时间
             */
            public TextView order_time;
            /***
             * 订单状态
             */
            public TextView order_status;
            /***
             * 订单标题
             */
            public TextView order_title;
            /***
             * 每项位置
             */
            public int position;
        }
    }

}
