package cn.ixnetec.solar.zjn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.TextView;

import cn.ixnetec.solar.zjn.activity.MainActivity;
import cn.ixnetec.solar.zjn.view.ContentViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTest {

    private static final int[] TABS = {R.id.id_indicator_one, R.id.id_indicator_two, R.id.id_indicator_three, R.id.id_indicator_four};
    private static final int[] TEXTS = {R.id.id_indicator_one_text, R.id.id_indicator_two_text, R.id.id_indicator_three_text, R.id.id_indicator_four_text};

    @Test
    public void launchShowsFourTabsAndSwitchesByIndicator() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CCApplication);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContentViewPager pager = main.findViewById(R.id.id_viewpager);
        assertEquals(4, pager.getAdapter().getCount());

        for (int tab = 3; tab >= 0; tab--) {
            main.findViewById(TABS[tab]).performClick();
            assertEquals(tab, pager.getCurrentItem());
            for (int i = 0; i < 4; i++) {
                int color = ((TextView) main.findViewById(TEXTS[i])).getCurrentTextColor();
                assertEquals(i == tab ? Color.parseColor("#56abe4") : Color.parseColor("#cdcdcd"), color);
            }
        }
    }
}
