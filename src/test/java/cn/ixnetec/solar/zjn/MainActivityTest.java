/*
 * Checks the main screen's shell: the four tab indicators, the update check driven by the server's
 * version setting, and the exit dialog on back. serverVersionCode edits the server's settings
 * before the activity is built, because the check is made at launch. Dialogs are found through
 * ShadowDialog.getLatestDialog.
 */
package cn.ixnetec.solar.zjn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import cn.ixnetec.solar.zjn.activity.MainActivity;
import cn.ixnetec.solar.zjn.view.ContentViewPager;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {

    /**
     * TABS and TEXTS line up by index: each indicator and its label belong to the same page.
     */
    private static final int[] TABS = {R.id.id_indicator_one, R.id.id_indicator_two, R.id.id_indicator_three, R.id.id_indicator_four};
    private static final int[] TEXTS = {R.id.id_indicator_one_text, R.id.id_indicator_two_text, R.id.id_indicator_three_text, R.id.id_indicator_four_text};

    @Test
    public void launchShowsFourTabsAndSwitchesByIndicator() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CCApplication);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContentViewPager pager = main.findViewById(R.id.id_viewpager);
        assertEquals(4, pager.getAdapter().getCount());

        // Going from the last tab down to the first makes every click a change of page, since the
        // pager starts on page 0.
        for (int tab = 3; tab >= 0; tab--) {
            main.findViewById(TABS[tab]).performClick();
            assertEquals(tab, pager.getCurrentItem());
            for (int i = 0; i < 4; i++) {
                int color = ((TextView) main.findViewById(TEXTS[i])).getCurrentTextColor();
                // Only the selected tab's label is blue; the others are grey.
                assertEquals(i == tab ? Color.parseColor("#56abe4") : Color.parseColor("#cdcdcd"), color);
            }
        }
    }

    private static void serverVersionCode(String code) {
        for (JsonElement setting : server.data.getAsJsonArray("settings")) {
            if ("APP_ANDROID_CURRENT_VERSION_CODE".equals(setting.getAsJsonObject().get("key").getAsString())) {
                // Every setting with this key gets the value, stored as a string.
                setting.getAsJsonObject().addProperty("value", code);
            }
        }
    }

    @Test
    public void higherServerVersionShowsUpdateDialogThatOpensTheDownload() {
        // Set before the activity is built, because the version is requested at launch.
        serverVersionCode("2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.new_version), text(dialog.getWindow().getDecorView(), R.id.dialog_message));

        dialog.findViewById(R.id.dialog_positive).performClick();
        // The positive button closes the dialog and opens the APK's URL with ACTION_VIEW.
        assertFalse(dialog.isShowing());
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://server.example/public/app/zjn.apk", download.getDataString());
    }

    @Test
    public void equalServerVersionShowsNoDialog() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the setting request, then 500 ms more so its answer is handled before
        // asserting that no dialog appeared.
        waitFor(() -> server.requests.contains("setting_get"));
        pump(500);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backAsksToExitAndCancelStays() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.message_exit_application), text(dialog.getWindow().getDecorView(), R.id.dialog_message));
        // The negative button closes the dialog and leaves the activity running.
        dialog.findViewById(R.id.dialog_negative).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
    }
}
