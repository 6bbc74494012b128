/*
 * Checks the home tab and what its parts open: the banner carousel, the module grid, the more
 * screen, and the tips and weather card. launch() builds MainActivity, keeps it in main for tap(),
 * and waits until the grid and the banner title are filled from the server. cell() searches a view
 * tree for the view tagged with the named ModuleDTO. tap() clicks a view and returns the Intent it
 * started, waiting because some clicks start their screen only after a server answer. Some tests
 * change server.data or stop the server between launches to see what the app shows from what it
 * stored.
 */
package cn.ixnetec.solar.zjn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.ixnetec.solar.zjn.activity.CircleMoreActivity;
import cn.ixnetec.solar.zjn.activity.MainActivity;
import cn.ixnetec.solar.zjn.database.ZDB;
import cn.ixnetec.solar.zjn.database.dto.ContentDTO;
import cn.ixnetec.solar.zjn.database.dto.ModuleDTO;
import cn.ixnetec.solar.zjn.view.WelcomeFragment;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {

    /**
     * Set by launch(); tap() and the later checks read the Intents this activity started.
     */
    private MainActivity main;

    /** Launches the app and returns the home tab once the server has answered. */
    private View launch() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = tab(main, WelcomeFragment.class);
        ViewGroup grid = home.findViewById(R.id.CircleButtonLinearLayout);
        View shown = home;
        // Both the grid cells and the banner title come from server answers, so tests start from a
        // filled screen.
        waitFor(() -> grid.getChildCount() > 0 && !text(shown, R.id.tv_title).isEmpty());
        return home;
    }

    /** The grid cell that shows this module. */
    private static View cell(View root, String name) {
        // Searches depth first, the root before its children, and returns the first match. It
        // returns null when no view carries the tag, which tests use to assert that a module is
        // absent.
        if (root.getTag() instanceof ModuleDTO && name.equals(((ModuleDTO) root.getTag()).getName())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = cell(((ViewGroup) root).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Intent tap(Activity activity, View view) {
        view.performClick();
        // peek leaves the Intent queued so that get can then remove and return it. The wait covers
        // screens that are started only after a server answer.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void bannerShowsHomeCarouselAdvancesAndOpensThePreview() {
        View home = launch();
        ViewPager pager = home.findViewById(R.id.vp);
        // Three banner pages, with one dot for each.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.v_dot)).getChildCount());
        assertEquals("Cleaning and maintaining PV modules", text(home, R.id.tv_title));
        assertEquals("12月3日", text(home, R.id.tv_top_left));
        assertEquals("Installations", text(home, R.id.tv_topic_from));
        // The topic text is the title cut to its first 20 characters.
        assertEquals("Cleaning and maintai", text(home, R.id.tv_topic));

        // The carousel advances by itself; waitFor idles the looper until page 1 shows, and its
        // dot is then the focused one.
        waitFor(() -> pager.getCurrentItem() == 1);
        assertEquals("Rooftop PV installation guide", text(home, R.id.tv_title));
        View dot = ((ViewGroup) home.findViewById(R.id.v_dot)).getChildAt(1);
        assertEquals(R.drawable.dot_focused, shadowOf(dot.getBackground()).getCreatedFromResId());

        // Pages are matched by their ContentDTO tag, because a ViewPager's child order need not
        // follow item positions.
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getTag() instanceof ContentDTO
                    && ((ContentDTO) pager.getChildAt(i).getTag()).getId() == 102) {
                page = pager.getChildAt(i);
            }
        }
        Intent preview = tap(main, page);
        assertEquals("cn.ixnetec.solar.zjn.activity.ContentUrlActivity", preview.getComponent().getClassName());
        assertEquals(102, preview.getIntExtra("quote_id", 0));
        assertEquals("https://app.portal.example/index.php/ZAPI/content_preview?i=102&token=guest", preview.getStringExtra("url"));
        // The comment flag is passed as a string.
        assertEquals("true", preview.getStringExtra("is_comment"));
    }

    @Test
    public void gridOpensListModulesInAppPreviewsAndTheMoreScreen() {
        View grid = launch().findViewById(R.id.CircleButtonLinearLayout);

        // A list module opens ContentListActivity with its module id.
        Intent list = tap(main, cell(grid, "Solar news"));
        assertEquals("cn.ixnetec.solar.zjn.activity.ContentListActivity", list.getComponent().getClassName());
        assertEquals(101, list.getIntExtra("moduleId", 0));

        // A single-content module opens its preview directly, and the content is already in the
        // local database by the time the Intent is seen.
        Intent preview = tap(main, cell(grid, "Policies"));
        assertEquals(106, preview.getIntExtra("quote_id", 0));
        assertEquals("true", preview.getStringExtra("is_comment"));
        assertEquals("https://server.example/index.php/ZAPI/content_preview?i=106&token=guest", preview.getStringExtra("url"));
        assertTrue(new ZDB().containsById(ContentDTO.class, 106));

        // The more button is found by its tag, since it carries no ModuleDTO.
        Intent more = tap(main, grid.findViewWithTag("2-3-BTN"));
        assertEquals("cn.ixnetec.solar.zjn.activity.CircleMoreActivity", more.getComponent().getClassName());
    }

    @Test
    public void loginOnlyModuleIsDeniedToGuests() {
        // As a guest, a module that needs login shows a denial toast and starts nothing.
        cell(launch().findViewById(R.id.CircleButtonLinearLayout), "Station monitor").performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void linkModuleGetsTheGotoValueIdWhenLoggedIn() {
        // Logging in before launch makes CCApplication hold a token, which the link module puts
        // into its URL along with its ID value.
        login("demo", "demo123");
        View grid = launch().findViewById(R.id.CircleButtonLinearLayout);
        Intent link = tap(main, cell(grid, "Station monitor"));
        // A link carries quote_id 0; the default of -1 would show that the extra is missing.
        assertEquals(0, link.getIntExtra("quote_id", -1));
        assertEquals("false", link.getStringExtra("is_comment"));
        assertEquals("http://monitor.example/station/index.html?token=" + CCApplication.getToken().getToken() + "&ID=1001",
                link.getStringExtra("url"));
    }

    @Test
    public void moreScreenShowsEachCategoryWithItsModules() {
        CircleMoreActivity more = Robolectric.buildActivity(CircleMoreActivity.class).setup().get();
        ViewGroup categories = more.findViewById(R.id.circle_more_list);
        // Waits until both categories are built and filled; Policies belongs to the second only.
        waitFor(() -> categories.getChildCount() == 2 && cell(categories.getChildAt(1), "Policies") != null
                && cell(categories.getChildAt(0), "Installations") != null);
        assertEquals("Home solar", text(categories.getChildAt(0), R.id.circle_more_name));
        assertEquals("Services", text(categories.getChildAt(1), R.id.circle_more_name));
        assertNull(cell(categories.getChildAt(0), "Policies"));

        Intent list = tap(more, cell(categories.getChildAt(0), "Products"));
        assertEquals(102, list.getIntExtra("moduleId", 0));
        more.findViewById(R.id.GobackIcon).performClick();
        // The back icon finishes the screen.
        assertTrue(more.isFinishing());
    }

    @Test
    public void enjoyLifeAndWeatherShowStoredThenServerData() {
        View card = launch().findViewById(R.id.common_view_enjoylife);
        ListView enjoyLife = card.findViewById(R.id.enjoylife_listview);
        // Waits for both the tips adapter and the weather address text.
        waitFor(() -> enjoyLife.getAdapter() != null && !text(card, R.id.enjoylife_textview_left_address).isEmpty());
        assertEquals("Beijing", text(card, R.id.enjoylife_textview_left_address));
        assertEquals("Sunny", text(card, R.id.enjoylife_textview_left_weather));
        assertEquals("5 ~ -4℃", text(card, R.id.enjoylife_textview_left_temperature));
        assertEquals("Air quality: 75", text(card, R.id.enjoylife_textview_left_pm25));
        assertEquals("2026-12-16 published", text(card, R.id.enjoylife_textview_left_date));

        // Position 1 opens that tip's URL in a screen that shows a share icon.
        enjoyLife.performItemClick(null, 1, 1);
        Intent entry = shadowOf(main).getNextStartedActivity();
        assertEquals("http://tips.example/en", entry.getStringExtra("url"));
        assertEquals(View.VISIBLE, start(entry).findViewById(R.id.ShareIcon).getVisibility());

        // Empties the server's tips and maps the local address to another city key, giving it a
        // copy of the first city's weather.
        server.data.add("enjoylife", new JsonArray());
        server.data.getAsJsonObject("addresses").addProperty("127.0.0.1", "德州");
        server.data.getAsJsonObject("weather").add("德州", server.data.getAsJsonObject("weather").get("北京"));
        // Request count taken before the second launch, so the wait only looks at that launch's
        // requests.
        int asked = server.requests.size();
        MainActivity emptied = Robolectric.buildActivity(MainActivity.class).setup().get();
        View card2 = emptied.findViewById(R.id.common_view_enjoylife);
        waitFor(() -> text(card2, R.id.enjoylife_textview_left_address).equals("Dezhou")
                && server.requests.subList(asked, server.requests.size()).contains("enjoylife_get_list"));
        // pump lets the empty tips answer arrive; the click after it still opens the stored tip,
        // so an empty answer leaves the stored list in place.
        pump(300);
        ListView shown = card2.findViewById(R.id.enjoylife_listview);
        shown.performItemClick(null, 1, 1);
        assertEquals("http://tips.example/en", shadowOf(emptied).getNextStartedActivity().getStringExtra("url"));

        // With the server stopped, a third launch shows the two stored tips and the last city at
        // once, without waiting.
        server.stop();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView stored = again.findViewById(R.id.enjoylife_listview);
        assertEquals(2, stored.getAdapter().getCount());
        assertEquals("Dezhou", text(again.findViewById(R.id.common_view_enjoylife), R.id.enjoylife_textview_left_address));
    }
}
