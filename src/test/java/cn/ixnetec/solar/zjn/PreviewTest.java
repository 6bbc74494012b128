/*
 * Robolectric tests of the content preview screen (ContentUrlActivity), the image viewer it opens
 * and the fallbacks of ContentDetailActivity's web client. Each test builds an activity from an
 * intent and then clicks its views or calls its JavaScript bridge "CC" through the js helper. It
 * then checks the WebView shadow's last loaded URL, the intents the activity started, its result,
 * or the request names the server recorded. Login, the waits and the network switch come from the
 * AppTest base class, which also holds the shared server that the tests read.
 */
package cn.ixnetec.solar.zjn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixnetec.solar.zjn.activity.ContentDetailActivity;
import cn.ixnetec.solar.zjn.activity.ContentUrlActivity;
import cn.ixnetec.solar.zjn.activity.TouchImageActivity;
import cn.ixnetec.solar.zjn.database.ZDB;
import cn.ixnetec.solar.zjn.database.dto.CollectDTO;
import cn.ixnetec.solar.zjn.database.dto.NavigationDTO;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PreviewTest extends AppTest {

    private static final String PREVIEW = "https://app.newsportal.example/index.php/ZAPI/content_preview?i=104";

    /**
     * setup() runs the activity through create, start and resume, so the WebView has loaded by the
     * time it is returned. The "is_share" and "is_comment" extras are strings, not booleans, and
     * the first test expects them to show the share and collect icons and the comment bar.
     */
    private static ContentUrlActivity preview() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentUrlActivity.class)
                .putExtra("quote_id", 104)
                .putExtra("url", CCApplication.getWrapTokenUrl(PREVIEW))
                .putExtra("is_share", "true")
                .putExtra("is_comment", "true");
        return Robolectric.buildActivity(ContentUrlActivity.class, intent).setup().get();
    }

    /**
     * Gives the resource id the drawable was built from, so a test can tell which of the two
     * collect icons is showing.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void previewSharesCollectsAndPublishesComments() {
        // Signs in first, so the collect and comment calls below are made for a user and not for a
        // guest.
        login("demo", "demo123");
        ContentUrlActivity page = preview();
        WebView web = page.findViewById(R.id.ContentUrlWebView);
        // The activity appends the language parameter to the wrapped URL, "&l=en_US" under the
        // default language. Sharing is expected to send this same full URL.
        String url = CCApplication.getWrapTokenUrl(PREVIEW) + "&l=en_US";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        page.findViewById(R.id.ShareIcon).performClick();
        // Sharing starts a chooser, and the URL is carried as EXTRA_TEXT of the intent wrapped in
        // its EXTRA_INTENT.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(url, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        ImageView collect = page.findViewById(R.id.CollectIcon);
        collect.performClick();
        // The collect state is checked in the local ZDB table first. Idling afterwards lets the
        // icon swap be applied before the drawable is read.
        waitFor(() -> new ZDB().containsByIntColumn(CollectDTO.class, "content_id", 104));
        idleFor(2000);
        assertEquals(R.drawable.icon_collect_eb4f38, icon(collect));
        // A second click undoes the collect. The row leaves the table, the icon goes back to the
        // white one and a collect_update_cancel call must reach the server.
        collect.performClick();
        waitFor(() -> !new ZDB().containsByIntColumn(CollectDTO.class, "content_id", 104));
        idleFor(2000);
        assertEquals(R.drawable.icon_collect_ffffff, icon(collect));
        assertTrue(server.requests.contains("collect_update_cancel"));

        assertEquals(View.VISIBLE, page.findViewById(R.id.activity_content_url_bottom).getVisibility());
        EditText comment = page.findViewById(R.id.comment);
        // Publishing with an empty comment box must send no comment_data_insert.
        page.findViewById(R.id.publish).performClick();
        assertFalse(server.requests.contains("comment_data_insert"));
        comment.setText("Clear and useful");
        page.findViewById(R.id.publish).performClick();
        waitFor(() -> server.requests.contains("comment_data_insert"));
        // After the insert the page is told to load "javascript:CC_AppendComment();". The page
        // then fetches the new comment through the bridge method of the same name, so that
        // method's string must contain the typed text, and the box is cleared.
        pump(300);
        idleFor(2000);
        assertEquals("javascript:CC_AppendComment();", shadowOf(web).getLastLoadedUrl());
        Object cc = shadowOf(web).getJavascriptInterface("CC");
        assertTrue(((String) js(cc, "CC_AppendComment")).contains("Clear and useful"));
        assertEquals("", comment.getText().toString());
    }

    @Test
    public void guestPreviewWithoutUrlShowsTheLocalPageOnly() {
        // Built with no intent and without login, so there is no URL. Only the local asset page
        // (with a trailing "#") loads, and share, collect and the comment bar all stay gone.
        ContentUrlActivity page = Robolectric.buildActivity(ContentUrlActivity.class).setup().get();
        assertEquals("file:///android_asset/ContentDetail.html#", shadowOf((WebView) page.findViewById(R.id.ContentUrlWebView)).getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(R.id.ShareIcon).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.CollectIcon).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.activity_content_url_bottom).getVisibility());
    }

    @Test
    public void pageScriptReloadsReturnsAValueAndCloses() {
        ContentUrlActivity page = preview();
        WebView web = page.findViewById(R.id.ContentUrlWebView);
        Object cc = shadowOf(web).getJavascriptInterface("CC");
        // Loads a different page first, to show that Reload returns to the activity's own wrapped
        // URL and not to the last URL loaded.
        web.loadUrl("http://elsewhere.example/");
        js(cc, "Reload");
        idleFor(10);
        assertEquals(CCApplication.getWrapTokenUrl(PREVIEW) + "&l=en_US", shadowOf(web).getLastLoadedUrl());

        // The JSON becomes a NavigationDTO: {"id":7} gives getId() == 7. It is set as the activity
        // result under the code BAIDU_MAP_LOCATION.
        js(cc, "CC_SET_RETURN_VALUE", "{\"id\":7}");
        assertEquals(ContentUrlActivity.BAIDU_MAP_LOCATION, shadowOf(page).getResultCode());
        assertEquals(7, ((NavigationDTO) shadowOf(page).getResultIntent().getSerializableExtra("dto")).getId());
        js(cc, "CC_CLOSE_ACTIVITY");
        assertTrue(page.isFinishing());
    }

    @Test
    public void tappedImageOpensTheViewerOnThatImage() {
        ContentUrlActivity page = preview();
        Object cc = shadowOf((WebView) page.findViewById(R.id.ContentUrlWebView)).getJavascriptInterface("CC");
        // The cast to Object makes the array a single vararg element. Without it, String[] would
        // be taken as the Object[] of the varargs and passed as three separate arguments.
        js(cc, "setImgUrls", (Object) new String[]{"https://server.example/a.png", "https://server.example/b.png", "https://server.example/c.png"});
        // The index arrives as the string "1". The viewer opens on position 1 of 3, and its
        // counter is one-based, so it shows "2/3".
        js(cc, "openImage", "1");
        Intent intent = shadowOf(page).getNextStartedActivity();

        TouchImageActivity viewer = start(intent);
        ViewPager pager = viewer.findViewById(R.id.touch_image_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        View shown = null;
        // The pager's children are only the pages it has built, and a child's index need not match
        // its page position, so the loop searches them by counter text.
        for (int i = 0; i < pager.getChildCount(); i++) {
            String counter = ((TextView) pager.getChildAt(i).findViewById(R.id.textView)).getText().toString();
            shown = counter.equals("2/3") ? pager.getChildAt(i) : shown;
        }
        assertTrue(shown != null);
    }

    @Test
    public void webPageViewerFallsBackToLocalPagesAndWalksBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentDetailActivity.class).putExtra("url", "https://server.example/index.php/ZAPI/about?l=en_US");
        ContentDetailActivity detail = Robolectric.buildActivity(ContentDetailActivity.class, intent).setup().get();
        WebView web = detail.findViewById(R.id.ContentUrlWebView);
        assertEquals("https://server.example/index.php/ZAPI/about?l=en_US", shadowOf(web).getLastLoadedUrl());

        // The proxy makes a request whose isForMainFrame is false and whose other methods all
        // return null. It stands for a failed sub-resource of the page, not for the page itself.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame") ? false : null);
        // An error on a sub-resource must leave the loaded page as it is.
        shadowOf(web).getWebViewClient().onReceivedError(web, image, null);
        assertEquals("https://server.example/index.php/ZAPI/about?l=en_US", shadowOf(web).getLastLoadedUrl());
        // An error reported for the page's own URL replaces it with the local 404 page.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "failed", "https://server.example/index.php/ZAPI/about?l=en_US");
        assertEquals("file:///android_asset/404.html", shadowOf(web).getLastLoadedUrl());

        // While the network is off, following a link loads the local wifi page instead of the
        // link. Once the network is back, the same link loads normally.
        network(false);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://server.example/next");
        assertEquals("file:///android_asset/wifi.html", shadowOf(web).getLastLoadedUrl());
        network(true);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://server.example/next");
        assertEquals("https://server.example/next", shadowOf(web).getLastLoadedUrl());

        // Two history entries let the first back click call goBack once and keep the activity
        // open. After that there is no earlier entry, so the second click finishes the activity.
        shadowOf(web).pushEntryToHistory("https://server.example/index.php/ZAPI/about?l=en_US");
        shadowOf(web).pushEntryToHistory("https://server.example/next");
        detail.findViewById(R.id.GobackIcon).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(detail.isFinishing());
        detail.findViewById(R.id.GobackIcon).performClick();
        assertTrue(detail.isFinishing());
    }
}
