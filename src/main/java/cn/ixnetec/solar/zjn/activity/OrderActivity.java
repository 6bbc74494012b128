/*
 * Shows the user's orders in a list backed by a local database: initList first shows the cached
 * page from ZDB, then asks the server for "order_get_list", stores the reply, reads the page again
 * and rebuilds the list through setList. Both the create button and a tapped row open the order
 * detail screen, whose class name comes from a string resource, passing the order or null under
 * "data" and whether it may be edited under "enabled". Any non-cancelled return from that screen
 * runs initList again.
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
import cn.ixnetec.solar.zjn.database.dto.OrderDTO;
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
 * xUtils binds this layout and the fields marked with ViewInject once x.view().inject runs in
 * onCreate.
 */
@ContentView(R.layout.activity_order)
public class OrderActivity extends CCActivity {
    @ViewInject(R.id.list_order)
    private ListView orderList;
    @ViewInject(R.id.GobackIcon)
    private View backIcon;
    @ViewInject(R.id.GobackText)
    private View backText;
    @ViewInject(R.id.Create)
    private View create;

    private List<OrderDTO> list;
    private List<Map<String, String>> items;

    /**
     * Maps the order status codes "0" to "3" to display labels; a code outside these gets no
     * label. It is filled when the class loads, so the xUtils application object must already be
     * initialised by then.
     */
    private static Map<String, String> status = new HashMap<String, String>();

    static {
        status.put("0", x.app().getString(R.string.processing));
        status.put("1", x.app().getString(R.string.canceled));
        status.put("2", x.app().getString(R.string.completed));
        status.put("3", x.app().getString(R.string.stop_it));
    }

    ZDB db = new ZDB();
    private ListViewAdapter listViewAdapter;
    private Integer[] imgeIDs = { R.id.order_time, R.id.order_status, R.id.order_title, R.id.order_sn };
    private int pageIndex = 0; // 获取数据时参数
    private int currentPageIndex = 0; // 读取数据时参数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any injected view is used; the listeners below need create, backIcon and
        // backText to be set.
        x.view().inject(this);

        initList();

        // 创建订单
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // No order is passed and editing is enabled, unlike row clicks, which pass the
                // tapped order with editing disabled.
                bundle.putSerializable("data", null);
                bundle.putBoolean("enabled", true);
                intent.putExtras(bundle);
                intent.setClassName(OrderActivity.this, getString(R.string.ORDER_DETAIL_ACTIVITY));
                // Request code 0 is shared with row clicks; onActivityResult looks only at the
                // result code.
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

        // Any result other than RESULT_CANCELED reloads the list from the first page, so a
        // cancelled order comes back with its new status.
        if (resultCode != RESULT_CANCELED) {
            // Only the request index is reset; currentPageIndex keeps its value, so the database
            // read in initList uses it as it stands.
            pageIndex = 0;
            initList();
        }
    }

    /**
     * Shows cached rows at once when the database has any, then refreshes from the server.
     * Example: on the first call both indices are 0, so page 0 is read from the database and "d"
     * is sent as 0; after a successful reply both become 1.
     */
    private void initList() {
        // 从数据库读取
        list = db.fecthOrder(currentPageIndex);

        if (CCUtils.isNotNull(list) && list.size() > 0) {
            setList();
        }

        ZAPI.ZRequestParams zparam = new ZAPI.ZRequestParams();
        zparam.put("d", pageIndex);

        ZAPI.get("order_get_list", zparam, new ZAPI.ZCallback() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // The parsed orders are saved before re-reading, so the rows shown always come
                // from the database rather than straight from the reply.
                db.updateOrder(CCUtils.formJson(result, OrderDTO[].class));
                list = db.fecthOrder(currentPageIndex);
                Log.e("获取成功 > Order List Size", "" + list.size());
                // Both indices advance only on success; onError just logs, leaving them unchanged
                // for the next call.
                pageIndex++;
                currentPageIndex++;

                setList();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e(getClass().getName(), "onError()" + ex.getMessage());
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }

    /**
     * Turns each OrderDTO into a map with the keys getView reads, in the same order as list, so
     * row n refers to list.get(n). A fresh adapter replaces the old one on every call.
     */
    private void setList() {
        Log.e("Order List Size", "" + list.size());
        items = new LinkedList<Map<String, String>>();
        for (OrderDTO dto : list) {
            Log.e("Order", dto.toString());
            // 轮询，使产品入集合
            Map<String, String> item = new LinkedHashMap<String, String>();
            item.put("order_time", dto.getCreate_time());
            item.put("order_status", dto.getStatus());
            item.put("order_sn", dto.getSn());
            item.put("order_title", dto.getProduct_name());
            items.add(item);
        }

        // 添加Item到ListView,构造适配器
        listViewAdapter = new ListViewAdapter(this, items);// 创建适配器
        // Clears the rows already attached before the new adapter is set.
        orderList.removeViews(0, orderList.getChildCount());
        orderList.setAdapter(listViewAdapter); // 设置适配器
        // 添加点击
        orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index comes from the row's holder and list is read at click time, so after a
                // reload the same index points into the newly read orders.
                ListViewAdapter.ListItemView listItemView = (ListViewAdapter.ListItemView) view.getTag();
                OrderDTO dto = list.get(listItemView.position);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", dto);
                bundle.putBoolean("enabled", false);
                intent.putExtras(bundle);
                intent.setClassName(OrderActivity.this, getString(R.string.ORDER_DETAIL_ACTIVITY));
                startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * View-holder adapter: each row view is inflated once, its four TextViews are cached in a
     * ListItemView tag, and the tag is reused when the list recycles the view.
     */
    public class ListViewAdapter extends BaseAdapter {
        private List<Map<String, String>> items;
        private boolean[] hasChecked;
        private LayoutInflater listContainer;
        private Context context;

        public ListViewAdapter(Context context, List<Map<String, String>> items) {
            this.context = context;
            this.listContainer = LayoutInflater.from(this.context);
            this.items = items;
            this.hasChecked = new boolean[getCount()];
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItemView listItemView;

            if (convertView == null) {
                listItemView = new ListItemView();
                convertView = listContainer.inflate(R.layout.common_view_order_list_item, null);

                listItemView.order_time = (TextView) convertView.findViewById(R.id.order_time);
                listItemView.order_status = (TextView) convertView.findViewById(R.id.order_status);
                listItemView.order_sn = (TextView) convertView.findViewById(R.id.order_sn);
                listItemView.order_title = (TextView) convertView.findViewById(R.id.order_title);
                // 设置控件集到convertView
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }
            // 复用的视图也要记录当前位置
            listItemView.position = position;

            Map<String, String> item = items.get(position);

            listItemView.order_time.setText(item.get("order_time"));
            // The status text is looked up in the static status map, so the raw code itself is
            // never shown.
            listItemView.order_status.setText(status.get(item.get("order_status")));
            listItemView.order_sn.setText(item.get("order_sn"));
            listItemView.order_title.setText(item.get("order_title"));

            return convertView;
        }

        /**
         * Holds one row's views plus the index of the item it currently shows, which the item
         * click listener reads.
         */
        public final class ListItemView {
            public TextView order_time;
            public TextView order_status;
            public TextView order_sn;
            public TextView order_title;
            public int position;
        }
    }
}
