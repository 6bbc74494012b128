/*
 * Runs as a JUnit test so that Robolectric supplies the Android runtime. NATIVE graphics mode
 * makes drawing produce real pixels, and the qualifiers fix the screen at 360 by 760 dp at mdpi.
 * The test waits until every part of the home tab has loaded, then prints each part and draws the
 * whole window into a bitmap.
 */
package cn.ixnetec.solar.zjn;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixnetec.solar.zjn.activity.MainActivity;
import cn.ixnetec.solar.zjn.view.WelcomeFragment;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: launches the app as Android would (CCApplication, then MainActivity) against
 * the server stand-in, prints what the main screen shows and saves it as target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-mdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws IOException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = tab(main, WelcomeFragment.class);
        ViewGroup grid = home.findViewById(R.id.CircleButtonLinearLayout);
        ListView enjoyLife = home.findViewById(R.id.enjoylife_listview);
        // The grid, the enjoy-life list, the banner title and the weather arrive separately, so
        // all four are awaited. Printing earlier would show blanks.
        waitFor(() -> grid.getChildCount() > 0 && enjoyLife.getAdapter() != null
                && !text(home, R.id.tv_title).isEmpty() && !text(home, R.id.enjoylife_textview_left_temperature).isEmpty());

        View screen = main.getWindow().getDecorView();
        System.out.println("Tabs: " + text(screen, R.id.id_indicator_one_text) + " | " + text(screen, R.id.id_indicator_two_text)
                + " | " + text(screen, R.id.id_indicator_three_text) + " | " + text(screen, R.id.id_indicator_four_text));
        System.out.println("Banner: " + text(home, R.id.tv_title) + " (" + text(home, R.id.tv_top_left) + ")");
        StringBuilder modules = new StringBuilder();
        // Gathers the grid's labels in depth-first order.
        collectTexts(grid, modules);
        System.out.println("Grid:" + modules);
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < enjoyLife.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row for each position, so rows
            // outside the visible part of the list are printed too.
            entries.append(" [").append(text(enjoyLife.getAdapter().getView(i, null, enjoyLife), R.id.enjoylife_list_item_title)).append(']');
        }
        System.out.println("Enjoy life:" + entries);
        System.out.println("Weather: " + text(home, R.id.enjoylife_textview_left_address) + " "
                + text(home, R.id.enjoylife_textview_left_temperature) + " " + text(home, R.id.enjoylife_textview_left_weather)
                + " " + text(home, R.id.enjoylife_textview_left_pm25) + " " + text(home, R.id.enjoylife_textview_left_date));

        // At mdpi one dp is one pixel, so the picture's size in pixels equals the window's size in
        // dp.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory. If the target folder doesn't exist,
        // FileOutputStream throws and the test fails.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main-screen.png");
    }

    /**
     * Only non-empty TextViews add text, and groups are walked child by child. Any other view, and
     * an empty TextView, adds nothing.
     */
    private static void collectTexts(View view, StringBuilder into) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
