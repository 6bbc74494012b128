/*
 * Checks how content lists are shown, both in the main screen's recommend tab and in the
 * per-module list screen. Tests first edit server.data, adding copies of stored contents under new
 * ids and times. They then build the screen and wait until rows() reads the expected ids from the
 * tags of the list's child views. Paging is triggered by scrolling to the bottom and refresh by
 * synthetic drags, while calls() counts requests by API name to check what each gesture sent.
 * Clicking a row is checked through the Intent the screen starts.
 */
package cn.ixnetec.solar.zjn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ixnetec.solar.zjn.activity.ContentListActivity;
import cn.ixnetec.solar.zjn.activity.MainActivity;
import cn.ixnetec.solar.zjn.database.dto.ContentDTO;
import cn.ixnetec.solar.zjn.view.RecommendFragment;
import cn.ixnetec.solar.zjn.view.scrollview.CCScrollView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class ContentTest extends AppTest {

    /** The ids of the rows the list shows, top to bottom. */
    private static List<Integer> rows(View root) {
        // Only children tagged with a ContentDTO are counted; any other child is skipped.
        ViewGroup list = root.findViewById(R.id.ContentListLinearLayout);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getTag() instanceof ContentDTO) {
                ids.add(((ContentDTO) list.getChildAt(i).getTag()).getId());
            }
        }
        return ids;
    }

    /** Adds to the server a copy of a content under another id and time. */
    private static void addContent(int copyOf, int id, String createTime) {
        JsonArray contents = server.data.getAsJsonArray("contents");
        // Takes the first content whose id equals copyOf; get() throws if there is none. deepCopy
        // leaves the original row unchanged when id and create_time are overwritten.
        JsonObject row = contents.asList().stream().map(JsonElement::getAsJsonObject)
                .filter(content -> content.get("id").getAsInt() == copyOf).findFirst().get().deepCopy();
        row.addProperty("id", id);
        row.addProperty("create_time", createTime);
        // Appended to the live server data, so it appears in answers given after this call.
        contents.add(row);
    }

    private static long calls(String api) {
        // requests holds one API name per request, so three content_list requests give 3.
        return server.requests.stream().filter(api::equals).count();
    }

    private static void drag(View view, float from, float to) {
        // All events share one timestamp. Moves step 20 px from from + 20, so a drag from 10 to
        // 400 sends moves at 30, 50, …, 390 and then the up at 400.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, from, 0));
        for (float y = from + 20; y <= to; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, to, 0));
    }

    @Test
    @Config(qualifiers = "w320dp-h320dp")
    public void recommendTabListsPagesRefreshesAndFiltersByModule() {
        // Twenty newer copies of content 105, one minute apart, fill the first page of 20 rows;
        // the older rows are left for the next page.
        for (int i = 1; i <= 20; i++) {
            addContent(105, 200 + i, String.format("2026-12-10 09:%02d:00", i));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.id_indicator_two).performClick();
        View recommend = tab(main, RecommendFragment.class);
        ViewGroup labels = recommend.findViewById(R.id.recommend_title_list_view);
        // Waits for both the first page of 20 rows and the 5 module labels.
        waitFor(() -> rows(recommend).size() == 20 && labels.getChildCount() == 5);

        CCScrollView scroll = recommend.findViewById(R.id.ContentListScrollView);
        // Baseline taken before paging, so the check after the refresh counts the page load as
        // well.
        long loads = calls("content_list");
        // Scrolling past the end loads the next page; its five rows end the list, newest first.
        scroll.scrollTo(0, 100000);
        waitFor(() -> rows(recommend).size() == 25);
        assertEquals(List.of(107, 105, 104, 103, 101), rows(recommend).subList(20, 25));

        // A pull while offline asks nothing; one after the network is back asks again.
        View header = ((ViewGroup) recommend.findViewById(R.id.refresh_root)).getChildAt(0);
        scroll.scrollTo(0, 0);
        network(false);
        drag(recommend.findViewById(R.id.refresh_root), 10, 400);
        // Lets the offline pull's delayed tasks finish before the network comes back.
        idleFor(2000);
        network(true);
        drag(recommend.findViewById(R.id.refresh_root), 10, 400);
        assertEquals(View.VISIBLE, header.getVisibility());
        idleFor(2000);
        assertEquals(View.GONE, header.getVisibility());
        // Two more calls: one for the second page and one for the online pull; the offline pull
        // added none.
        waitFor(() -> calls("content_list") == loads + 2);

        TextView label = (TextView) labels.getChildAt(0);
        assertEquals("Solar news", label.getText().toString());
        // Clicking the first label filters the list to that module, leaving 107, 104 and 101.
        label.performClick();
        waitFor(() -> rows(recommend).equals(List.of(107, 104, 101)));

        ((ViewGroup) recommend.findViewById(R.id.ContentListLinearLayout)).getChildAt(1).performClick();
        // The second row, 104, opens a preview whose URL carries the id and the guest token.
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(104, preview.getIntExtra("quote_id", 0));
        assertEquals("https://app.content-host.example/index.php/ZAPI/content_preview?i=104&token=guest", preview.getStringExtra("url"));
    }

    @Test
    public void moduleContentListShowsTitleBannerAndList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup grid = main.findViewById(R.id.CircleButtonLinearLayout);
        waitFor(() -> grid.getChildCount() > 0);

        // moduleId picks the module whose title, banner and list the screen shows.
        Intent intent = new Intent(main, ContentListActivity.class).putExtra("moduleId", 101);
        ContentListActivity list = Robolectric.buildActivity(ContentListActivity.class, intent).setup().get();
        View root = list.getWindow().getDecorView();
        assertEquals("Solar news", text(root, R.id.content_list_title));
        // Waits until both the two rows and the banner title are filled.
        waitFor(() -> rows(root).size() == 2 && !text(root, R.id.tv_title).isEmpty());
        assertEquals(List.of(107, 104), rows(root));
        assertEquals("New subsidy policy for distributed PV", text(root, R.id.tv_title));

        ((ViewGroup) root.findViewById(R.id.ContentListLinearLayout)).getChildAt(0).performClick();
        Intent preview = shadowOf(list).getNextStartedActivity();
        assertEquals(107, preview.getIntExtra("quote_id", 0));
        // The share flag is passed as a string, not as a boolean.
        assertEquals("true", preview.getStringExtra("is_share"));

        // A newer row goes above the one stored row.
        Intent installations = new Intent(main, ContentListActivity.class).putExtra("moduleId", 105);
        View stored = Robolectric.buildActivity(ContentListActivity.class, installations).setup().get().getWindow().getDecorView();
        waitFor(() -> rows(stored).equals(List.of(106)));
        // Content 123 is a copy of 106 with a newer time, known only to the server; a second
        // screen for module 105 then lists 123 above 106.
        addContent(106, 123, "2026-12-10 09:00:00");
        View merged = Robolectric.buildActivity(ContentListActivity.class, installations).setup().get().getWindow().getDecorView();
        waitFor(() -> rows(merged).size() == 2);
        assertEquals(List.of(123, 106), rows(merged));
    }
}
