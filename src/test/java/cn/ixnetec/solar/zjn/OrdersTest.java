/*
 * Checks the logged-in list screens: orders, quotes, favourites and the user's own comments;
 * @Before logs in first. Create and detail screens are started for a result. openForResult builds
 * the started activity from its Intent, and finishInto hands that screen's result back to the list
 * once it finishes, which is what makes the list reload. The order and quote tests both end with
 * failedSubmitEndsTheProgress, which stops the server and checks that a failed submit closes the
 * progress dialog while the form stays open.
 */
package cn.ixnetec.solar.zjn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.ixnetec.solar.zjn.activity.CollectActivity;
import cn.ixnetec.solar.zjn.activity.CommentActivity;
import cn.ixnetec.solar.zjn.activity.OrderActivity;
import cn.ixnetec.solar.zjn.activity.QuoteActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class OrdersTest extends AppTest {

    @Before
    public void logIn() {
        login("demo", "demo123");
    }

    private static View row(ListView list, int position) {
        // populateItems lays out the adapter's rows, so getChildAt returns a row with current
        // data. It is run on every lookup so that rows follow adapter changes.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    private static String rowText(ListView list, int position, int id) {
        return text(row(list, position), id);
    }

    /** Runs the screen an activity started for its result. */
    private static <T extends Activity> T openForResult(Activity from) {
        // Takes and removes the latest Intent started for a result.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        return start(intent);
    }

    /** Hands the finished detail screen's result back to the list. */
    private static void finishInto(Activity detail, Activity list) {
        // The detail screen finishes itself after a server answer, so this waits. receiveResult
        // then delivers the result to the list as onActivityResult would.
        waitFor(detail::isFinishing);
        shadowOf(list).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
    }

    /** Submits a new entry while the server is down: the progress dialog goes once the request fails. */
    private static void failedSubmitEndsTheProgress(Activity list) {
        list.findViewById(R.id.Create).performClick();
        Activity create = openForResult(list);
        // Stopped only after the create screen is open, so that only the submit fails.
        server.stop();
        create.findViewById(R.id.submit).performClick();
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        // Each round moves the looper clock on by 500 ms so the progress dialog's delayed steps
        // run, and stops once the dialog is gone.
        waitFor(() -> {
            idleFor(500);
            return !hud.isShowing();
        });
        assertFalse(create.isFinishing());
    }

    @Test
    public void ordersAreListedCreatedAndCancelled() {
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        ListView list = orders.findViewById(R.id.list_order);
        // Starts with the one order on the server.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("Completed", rowText(list, 0, R.id.order_status));
        assertEquals("ZJN20261201001", rowText(list, 0, R.id.order_sn));

        orders.findViewById(R.id.Create).performClick();
        Activity create = openForResult(orders);
        assertEquals("New order", text(create.getWindow().getDecorView(), R.id.TitleText));
        // A new order has no cancel button.
        assertEquals(View.GONE, create.findViewById(R.id.cancel).getVisibility());
        ((EditText) create.findViewById(R.id.company_name)).setText("Sunrise Farm");
        ((EditText) create.findViewById(R.id.product_name)).setText("8kW rooftop system");
        create.findViewById(R.id.submit).performClick();
        // Once the insert is sent, pump lets the answer arrive and idleFor runs the delayed tasks,
        // so the create screen can finish and pass its result on.
        waitFor(() -> server.requests.contains("order_data_insert"));
        pump(300);
        idleFor(2000);
        finishInto(create, orders);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The new order is first in the list and shows as processing.
        assertEquals("8kW rooftop system", rowText(list, 0, R.id.order_title));
        assertEquals("Processing", rowText(list, 0, R.id.order_status));

        list.performItemClick(row(list, 0), 0, 0);
        Activity view = openForResult(orders);
        // An existing order opens read-only, with cancel in place of submit.
        assertFalse(view.findViewById(R.id.company_name).isEnabled());
        assertEquals(View.GONE, view.findViewById(R.id.submit).getVisibility());
        view.findViewById(R.id.cancel).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Confirming the cancel finishes the detail screen; the reloaded list then shows the order
        // as Canceled.
        confirm.findViewById(R.id.dialog_positive).performClick();
        finishInto(view, orders);
        waitFor(() -> "Canceled".equals(rowText(list, 0, R.id.order_status)));

        // Row 1, the completed order, offers no cancel button.
        list.performItemClick(row(list, 1), 1, 1);
        Activity done = openForResult(orders);
        assertEquals(View.GONE, done.findViewById(R.id.cancel).getVisibility());
        failedSubmitEndsTheProgress(orders);
    }

    @Test
    public void quotesAreListedCreatedAndShowTheirPrice() {
        QuoteActivity quotes = Robolectric.buildActivity(QuoteActivity.class).setup().get();
        ListView list = quotes.findViewById(R.id.list_order);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        quotes.findViewById(R.id.Create).performClick();
        Activity create = openForResult(quotes);
        // A new quote hides the price field.
        assertEquals(View.GONE, create.findViewById(R.id.product_price_view).getVisibility());
        ((EditText) create.findViewById(R.id.product_name)).setText("Battery pack");
        create.findViewById(R.id.submit).performClick();
        waitFor(() -> server.requests.contains("quote_data_insert"));
        pump(300);
        idleFor(2000);
        finishInto(create, quotes);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Battery pack", rowText(list, 0, R.id.order_title));

        list.performItemClick(row(list, 0), 0, 0);
        Activity view = openForResult(quotes);
        assertEquals(View.VISIBLE, view.findViewById(R.id.product_price_view).getVisibility());
        assertEquals("Not quoted yet", ((EditText) view.findViewById(R.id.product_price)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.submit).getVisibility());
        // Sets every quote on the server to status 2, so the reload after going back shows
        // Completed.
        for (JsonElement quote : server.data.getAsJsonArray("quotes")) {
            quote.getAsJsonObject().addProperty("status", "2");
        }
        view.findViewById(R.id.GobackIcon).performClick();
        finishInto(view, quotes);
        waitFor(() -> "Completed".equals(rowText(list, 0, R.id.order_status)));
        failedSubmitEndsTheProgress(quotes);
    }

    @Test
    public void favouritesShowStoredThenServerListAndOpenThePreview() {
        // A favourite whose serialize_json_str is "null" but which has content_id 104 is added on
        // the server.
        JsonObject unsaved = new JsonObject();
        unsaved.addProperty("id", 2);
        unsaved.addProperty("username", "demo");
        unsaved.addProperty("content_id", 104);
        unsaved.addProperty("serialize_json_str", "null");
        unsaved.addProperty("create_time", "2026-12-01 11:00:00");
        server.data.getAsJsonArray("collects").add(unsaved);
        CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
        ListView list = collect.findViewById(R.id.list_collect);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("屋顶光伏安装指南", rowText(list, 0, R.id.collect_title));
        // The added favourite shows an empty title, yet clicking it opens content 104 through its
        // content_id.
        assertEquals("", rowText(list, 1, R.id.collect_title));
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals(104, shadowOf(collect).getNextStartedActivity().getIntExtra("quote_id", 0));
        list.performItemClick(row(list, 0), 0, 0);
        Intent preview = shadowOf(collect).getNextStartedActivity();
        // Row 0 opens with quote_id 2, and its URL is the preview address for id 2 followed by a
        // token.
        assertEquals(2, preview.getIntExtra("quote_id", 0));
        assertTrue(preview.getStringExtra("url").startsWith("https://server.example/index.php/ZAPI/content_preview?i=2&token="));
        collect.findViewById(R.id.GobackText).performClick();
        assertTrue(collect.isFinishing());

        // With the server stopped, a new screen shows both favourites at once from storage.
        server.stop();
        CollectActivity stored = Robolectric.buildActivity(CollectActivity.class).setup().get();
        assertEquals(2, ((ListView) stored.findViewById(R.id.list_collect)).getAdapter().getCount());
    }

    @Test
    public void myCommentsAreListedAndOpenThePreview() {
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class).setup().get();
        ListView list = comments.findViewById(R.id.list_comment);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("很有用的政策解读", rowText(list, 0, R.id.comment_content));
        assertEquals("2026-12-02 10:00:00", rowText(list, 0, R.id.comment_time));
        list.performItemClick(row(list, 0), 0, 0);
        Intent preview = shadowOf(comments).getNextStartedActivity();
        assertEquals(1, preview.getIntExtra("quote_id", 0));
        // The expected URL is built with CCApplication.getWrapTokenUrl, so its token part matches
        // the logged-in user.
        assertEquals(CCApplication.getWrapTokenUrl("https://app.newsportal.example/index.php/ZAPI/content_preview?i=1"), preview.getStringExtra("url"));
    }
}
