/*
 * Robolectric tests of the settings screen, the language choice, the map tab's "CCMAP" JavaScript
 * bridge and the app's offline behaviour, run on the AppTest base class. serverVersion edits the
 * server's in-memory settings in place, so only activities built after it see the newer version.
 * The tests also change state that lives beyond one screen: the saved language config, the
 * location shadow and the network flag. The offline test turns the network flag back on at its
 * end.
 */
package cn.ixnetec.solar.zjn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.ixnetec.solar.zjn.activity.ContentListActivity;
import cn.ixnetec.solar.zjn.activity.ContentUrlActivity;
import cn.ixnetec.solar.zjn.activity.MainActivity;
import cn.ixnetec.solar.zjn.activity.SettingLangActivity;
import cn.ixnetec.solar.zjn.activity.SettingsActivity;
import cn.ixnetec.solar.zjn.utils.Settings;
import cn.ixnetec.solar.zjn.view.PerimeterFragment;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

    /**
     * Rewrites the "value" of the two version entries of the server's "settings" array in place.
     * Other entries are untouched, and if a key is absent nothing is added.
     */
    private static void serverVersion(String code, String name) {
        for (JsonElement setting : server.data.getAsJsonArray("settings")) {
            String key = setting.getAsJsonObject().get("key").getAsString();
            if (key.equals("APP_ANDROID_CURRENT_VERSION_CODE")) {
                setting.getAsJsonObject().addProperty("value", code);
            } else if (key.equals("APP_ANDROID_CURRENT_VERSION_NAME")) {
                setting.getAsJsonObject().addProperty("value", name);
            }
        }
    }

    @Test
    public void settingsShowTheVersionAndOpenUpdateAboutAndLanguage() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View screen = settings.getWindow().getDecorView();
        // Waits for both the setting_get call and the "1.0" version text. The check on the update
        // button below depends on the server's settings having arrived.
        waitFor(() -> server.requests.contains("setting_get") && text(screen, R.id.appversion).equals("1.0"));
        settings.findViewById(R.id.item_update).performClick();
        // The server's version equals the app's, so the update item only shows the "latest
        // version" toast.
        assertEquals(settings.getString(R.string.is_latest_version), ShadowToast.getTextOfLatestToast());

        pump(400); // xUtils drops a second click that comes within 300 ms
        settings.findViewById(R.id.item_about).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        // Nobody is signed in, so the about URL carries the guest token after the language
        // parameter.
        assertEquals("https://server.example/index.php/ZAPI/about?l=en_US&token=guest", about.getStringExtra("url"));
        pump(400);
        settings.findViewById(R.id.item_lang).performClick();
        assertEquals(SettingLangActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // Raising the server's version code to "2" with name "1.1" makes a freshly built settings
        // screen show "New version: 1.1". Its update item then opens the apk URL as the intent's
        // data.
        serverVersion("2", "1.1");
        SettingsActivity newer = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        waitFor(() -> text(newer.getWindow().getDecorView(), R.id.appversion).equals("New version: 1.1"));
        pump(400);
        newer.findViewById(R.id.item_update).performClick();
        assertEquals("https://server.example/public/app/zjn.apk", shadowOf(newer).getNextStartedActivity().getDataString());
    }

    @Test
    public void chosenLanguageIsAppliedSavedAndKeptAtTheNextStart() {
        SettingLangActivity lang = Robolectric.buildActivity(SettingLangActivity.class).setup().get();
        // English is the default: its tick is visible and the Chinese one is gone.
        assertEquals(View.VISIBLE, lang.findViewById(R.id.iv_english).getVisibility());
        assertEquals(View.GONE, lang.findViewById(R.id.iv_chinese).getVisibility());

        // Choosing Chinese saves "zh_CN" through Settings and restarts MainActivity. The restarted
        // screen and a new settings screen must both show Chinese text.
        lang.findViewById(R.id.rl_chinese).performClick();
        Intent restart = shadowOf(lang).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("zh_CN", Settings.getLangConfig());
        MainActivity main = start(restart);
        assertEquals("首页", text(main.getWindow().getDecorView(), R.id.id_indicator_one_text));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("中文", text(settings.getWindow().getDecorView(), R.id.chooselang));
        assertEquals("zh_CN", Settings.getLangConfig());

        // Sets the display language back to English but keeps the saved config at "zh_CN", then
        // runs Application.onCreate again. A main screen that comes up in Chinese shows that the
        // saved config is applied at start.
        Settings.setApplicationDisplayLanguage("en_US");
        Settings.setConfig("lang", "zh_CN");
        RuntimeEnvironment.getApplication().onCreate();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("首页", text(again.getWindow().getDecorView(), R.id.id_indicator_one_text));
    }

    @Test
    public void mapTabBridgesLoadingDetailAndLocation() throws InterruptedException {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // Longitude 116.4 and latitude 39.9 are the numbers that the GPS callback must pass on
        // below, in that order.
        here.setLongitude(116.4);
        here.setLatitude(39.9);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.id_indicator_three).performClick();
        // Runs the main looper so the tab switch's fragment work is done before tab() looks up the
        // PerimeterFragment's view.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View map = tab(main, PerimeterFragment.class);
        WebView web = map.findViewById(R.id.MapArea);
        assertEquals("https://portal.example/public/app/maps/baidu2.0/index.html", shadowOf(web).getLastLoadedUrl());
        Object ccmap = shadowOf(web).getJavascriptInterface("CCMAP");

        js(ccmap, "Console", "map ready");
        // Loading is called from another thread, as WebView bridge calls are, so the test can
        // check that the HUD still shows once the main looper has run.
        Thread bridge = new Thread(() -> js(ccmap, "Loading", "true"));
        bridge.start();
        bridge.join();
        idleFor(10);
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        js(ccmap, "Loading", "false");
        idleFor(500);
        assertFalse(hud.isShowing());

        // Detail with id 12 starts a preview of navigation 12. When that preview returns the same
        // id, MainActivity's result handling must make the map load
        // CALLBACK_LOCATION_TO_MARKER(12).
        js(ccmap, "Detail", "{\"id\":12}");
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals("https://portal.example/index.php/ZAPI/navigation_preview?i=12", detail.getStringExtra("url"));
        ContentUrlActivity preview = start(detail);
        js(shadowOf((WebView) preview.findViewById(R.id.ContentUrlWebView)).getJavascriptInterface("CC"), "CC_SET_RETURN_VALUE", "{\"id\":12}");
        shadowOf(main).receiveResult(detail, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertEquals("javascript:CALLBACK_LOCATION_TO_MARKER(12);", shadowOf(web).getLastLoadedUrl());

        // GPSLocation first asks for fine location permission. Only after the grant is delivered
        // does the map receive the last known position, longitude first.
        js(ccmap, "GPSLocation");
        idleFor(10);
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idleFor(10);
        assertEquals("javascript:BAIDU_API_GPS_CALLBACK(116.4, 39.9);", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void offlineTheAppShowsStoredDataAndTheOfflinePage() {
        // The first, online start fills the grid and stores its data. The pump gives that storing
        // time to finish.
        MainActivity online = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ((ViewGroup) online.findViewById(R.id.CircleButtonLinearLayout)).getChildCount() > 0);
        pump(1000);

        network(false);
        assertFalse(CCApplication.isNetworkStatus());
        // Counts the requests made so far, so that only those made while offline are checked
        // below.
        int asked = server.requests.size();
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Offline, the grid must be filled at once from stored data, and no content_list or
        // module_list request may be sent.
        assertTrue(((ViewGroup) offline.findViewById(R.id.CircleButtonLinearLayout)).getChildCount() > 0);
        pump(500);
        for (String request : server.requests.subList(asked, server.requests.size())) {
            assertFalse(request, request.equals("content_list") || request.equals("module_list"));
        }

        ContentListActivity list = Robolectric.buildActivity(ContentListActivity.class,
                new Intent().putExtra("moduleId", 101)).setup().get();
        ViewGroup rows = list.findViewById(R.id.ContentListLinearLayout);
        // Module 101's stored list has two rows, and tapping the first opens content 107.
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(0).performClick();
        assertEquals(107, shadowOf(list).getNextStartedActivity().getIntExtra("quote_id", 0));

        ContentUrlActivity page = Robolectric.buildActivity(ContentUrlActivity.class,
                new Intent().putExtra("url", "https://server.example/index.php/ZAPI/content_preview?i=1")).setup().get();
        WebView web = page.findViewById(R.id.ContentUrlWebView);
        // Offline, the start of a page load is replaced by the local wifi page.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://server.example/index.php/ZAPI/content_preview?i=1", null);
        assertEquals("file:///android_asset/wifi.html", shadowOf(web).getLastLoadedUrl());

        // isNetworkStatus is a static flag of CCApplication, so it is turned back on for the tests
        // that run after this one.
        network(true);
        assertTrue(CCApplication.isNetworkStatus());
    }
}
