/*
 * Hosts a four-page ViewPager whose pages and bottom tab indicators share one index order: mTabs
 * holds the fragments and mTabIndicator the tab views, so page i always pairs with indicator i.
 * onCreate finds the views, builds the fragments and adapter, attaches them, and finally asks the
 * server for the latest version. Tab clicks and page scrolls both go through setIconAlpha, which
 * swaps an indicator between its grey and blue icon and text colour. currentPosition records which
 * indicator is lit so the next scroll can dim it. Back presses ask for confirmation before ending
 * the process.
 */
package cn.ixnetec.solar.zjn.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixnetec.solar.zjn.R;
import cn.ixnetec.solar.zjn.network.ZAPI;
import cn.ixnetec.solar.zjn.utils.CCUtils;
import cn.ixnetec.solar.zjn.utils.Settings;
import cn.ixnetec.solar.zjn.view.ContentViewPager;
import cn.ixnetec.solar.zjn.view.PerimeterFragment;
import cn.ixnetec.solar.zjn.view.ProfileFragment;
import cn.ixnetec.solar.zjn.view.RecommendFragment;
import cn.ixnetec.solar.zjn.view.WelcomeFragment;
import cn.ixnetec.solar.zjn.view.dialog.CustomAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Switches between its pages both by swiping and by tapping the indicator views, keeping the lit
 * indicator in step with the page shown.
 */
@SuppressLint("NewApi")
public class MainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Fragments in page order; the adapter reads straight from this list, so its order must match
     * mTabIndicator.
     */
    private List<Fragment>      mTabs       = new ArrayList<Fragment>();
    private FragmentPagerAdapter mAdapter;
    private String[]            mTitles     = new String[] { "周边" };

    /**
     * Indicator views in the same order as mTabs; index 0 is lit first by initView.
     */
    private List<View>          mTabIndicator = new ArrayList<View>();
    private ContentViewPager    mViewPager;

    /**
     * Index of the indicator currently lit; starts at 0 to match the highlight set in initView.
     */
    private int                 currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.weixin_color));
        }

        setOverflowShowingAlways();
        // initView must run first so mViewPager exists, and initDatas must run before setAdapter
        // because it is what creates mAdapter.
        initView();
        initDatas();
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(this);

        // Started last; its dialog appears later, from the network callback.
        checkUpdate();
    }

    /**
     * Builds the four pages in tab order, each with an empty argument Bundle, and wraps them in a
     * FragmentPagerAdapter that serves them straight from mTabs.
     */
    private void initDatas() {
        WelcomeFragment ohMyHaier_fg = new WelcomeFragment();
        Bundle bundle_ohMyHaier = new Bundle();
        ohMyHaier_fg.setArguments(bundle_ohMyHaier);
        mTabs.add(ohMyHaier_fg);

        RecommendFragment recommend_fg = new RecommendFragment();
        Bundle bundle_recommend = new Bundle();
        recommend_fg.setArguments(bundle_recommend);
        mTabs.add(recommend_fg);

        PerimeterFragment perimeter_fg = new PerimeterFragment();
        Bundle bundle_perimeter = new Bundle();
        perimeter_fg.setArguments(bundle_perimeter);
        mTabs.add(perimeter_fg);

        ProfileFragment profile_fg = new ProfileFragment();
        Bundle bundle_profile = new Bundle();
        profile_fg.setArguments(bundle_profile);
        mTabs.add(profile_fg);

        // Count and items both come from mTabs, so adding a page here also needs a matching
        // indicator in initView.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mTabs.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mTabs.get(position);
            }
        };
    }

    /**
     * Collects the four indicators in page order, routes their clicks to onClick, and lights the
     * first one because page 0 is shown first.
     */
    private void initView() {
        mViewPager = (ContentViewPager) findViewById(R.id.id_viewpager);
        View one = findViewById(R.id.id_indicator_one);
        View two = findViewById(R.id.id_indicator_two);
        View three = findViewById(R.id.id_indicator_three);
        View four = findViewById(R.id.id_indicator_four);
        mTabIndicator.add(one);
        mTabIndicator.add(two);
        mTabIndicator.add(three);
        mTabIndicator.add(four);

        one.setOnClickListener(this);
        two.setOnClickListener(this);
        three.setOnClickListener(this);
        four.setOnClickListener(this);

        setIconAlpha(one, 1.0f);
    }

    /**
     * Runs repeatedly while a page moves, and position is the leftmost visible page, so the
     * highlight follows it: dragging from page 0 toward page 1 keeps position 0 until page 1 is
     * fully in place, then indicator 0 is dimmed and indicator 1 lit.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        setIconAlpha(mTabIndicator.get(currentPosition), 0);
        setIconAlpha(mTabIndicator.get(position), 1);
        currentPosition = position;
    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * Picks the indicator's icon and label by its view id; alpha acts only as a switch, with 0
     * giving the grey icon and colour and any other value the blue ones.
     */
    private void setIconAlpha(View v, float alpha) {
        ImageView image = null;
        TextView textView = null;
        int image_id = 0;
        switch (v.getId()) {
            case R.id.id_indicator_one:
                image = (ImageView) v.findViewById(R.id.id_indicator_one_image);
                textView = (TextView) v.findViewById(R.id.id_indicator_one_text);
                if (alpha == 0) {
                    image_id = R.drawable.icon_homepage_cdcdcd;
                } else {
                    image_id = R.drawable.icon_homepage_56abe4;
                }
                break;
            case R.id.id_indicator_two:
                image = (ImageView) v.findViewById(R.id.id_indicator_two_image);
                textView = (TextView) v.findViewById(R.id.id_indicator_two_text);
                if (alpha == 0) {
                    image_id = R.drawable.icon_recommend_cdcdcd;
                } else {
                    image_id = R.drawable.icon_recommend_56abe4;
                }
                break;
            case R.id.id_indicator_three:
                image = (ImageView) v.findViewById(R.id.id_indicator_three_image);
                textView = (TextView) v.findViewById(R.id.id_indicator_three_text);
                if (alpha == 0) {
                    image_id = R.drawable.icon_perimeter_cdcdcd;
                } else {
                    image_id = R.drawable.icon_perimeter_56abe4;
                }
                break;
            case R.id.id_indicator_four:
                image = (ImageView) v.findViewById(R.id.id_indicator_four_image);
                textView = (TextView) v.findViewById(R.id.id_indicator_four_text);
                if (alpha == 0) {
                    image_id = R.drawable.icon_profile_cdcdcd;
                } else {
                    image_id = R.drawable.icon_profile_56abe4;
                }
                break;
        }

        // image_id stays 0 when v matches none of the four ids, and generated resource ids are
        // positive, so an unknown view is left untouched.
        if (image_id > 0) {
            image.setImageDrawable(getResources().getDrawable(image_id));
            if (alpha == 0) {
                textView.setTextColor(getResources().getColor(R.color.indicator_color_cdcdcd));
            } else {
                textView.setTextColor(getResources().getColor(R.color.indicator_color_56abe4));
            }
        }

    }

 @Override
 public void onPageScrollStateChanged(int state) {

 }

 /**
  * Dims every indicator, lights the tapped one, jumps to its page without animation and records
  * its index so the next onPageScrolled dims the right one.
  */
 @Override
 public void onClick(View v) {
     // setScanScroll is turned on only around the page switch and turned back off at the end of
     // the click.
     mViewPager.setScanScroll(true);

     // Resetting all four first means the previously lit tab needs no tracking here.
     resetOtherTabs();
     switch (v.getId()) {
         case R.id.id_indicator_one:
             setIconAlpha(mTabIndicator.get(0), 1.0f);
             mViewPager.setCurrentItem(0, false);
             currentPosition = 0;
             break;
         case R.id.id_indicator_two:
             setIconAlpha(mTabIndicator.get(1), 1.0f);
             mViewPager.setCurrentItem(1, false);
             currentPosition = 1;
             break;
         case R.id.id_indicator_three:
             setIconAlpha(mTabIndicator.get(2), 1.0f);
             mViewPager.setCurrentItem(2, false);
             currentPosition = 2;
             break;
         case R.id.id_indicator_four:
             setIconAlpha(mTabIndicator.get(3), 1.0f);
             mViewPager.setCurrentItem(3, false);
             currentPosition = 3;
             break;
     }

     mViewPager.setScanScroll(false);
 }

 private void resetOtherTabs() {
     for (int i = 0; i < mTabIndicator.size(); i++) {
         setIconAlpha(mTabIndicator.get(i), 0f);
     }
 }

 /**
  * Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey to false on this
  * instance, so the framework treats the device as having no hardware menu key and shows the
  * overflow menu; any failure, such as the field not existing, is only printed.
  */
 private void setOverflowShowingAlways() {
     try {
         ViewConfiguration config = ViewConfiguration.get(this);
         Field menuKeyField = ViewConfiguration.class
                 .getDeclaredField("sHasPermanentMenuKey");
         menuKeyField.setAccessible(true);
         menuKeyField.setBoolean(config, false);
     } catch (Exception e) {
         e.printStackTrace();
     }
 }

 // 版本检查
 Map<String, String> versionMap = new HashMap<String, String>();
 /**
  * Fetches the server settings as key/value pairs into versionMap, then compares this build's
  * version code with the server's; the lookup keys, including the download URL key, come from
  * string resources. Example: a local code of 5 against a server value of "6" shows the update
  * dialog, while "5" only logs that the version is current.
  */
 private void checkUpdate() {
     final String APP_ANDROID_CURRENT_VERSION_NAME = getString(R.string.APP_ANDROID_CURRENT_VERSION_NAME);
     final String APP_ANDROID_CURRENT_VERSION_CODE = getString(R.string.APP_ANDROID_CURRENT_VERSION_CODE);
     final String APP_ANDROID_UPDATE_URL           = getString(R.string.APP_ANDROID_UPDATE_URL);
     final int versionCode = Settings.applicationVersionCode();

     ZAPI.ZRequestParams params = new ZAPI.ZRequestParams();
     ZAPI.get("setting_get", params, new ZAPI.ZCallback() {
         @Override
         public void onSuccess(String result) {
             try {
                 // Expects a JSON array of objects each holding "key" and "value"; a later
                 // duplicate key overwrites an earlier one, and a parse error stops filling but
                 // keeps the entries already read.
                 JSONArray jsonArray = new JSONArray(result);
                 for (int i = 0; i < jsonArray.length(); i++) {
                     JSONObject jsonObject = jsonArray.getJSONObject(i);
                     versionMap.put(jsonObject.getString("key"), jsonObject.getString("value"));
                 }
             } catch (JSONException e) {
                 e.printStackTrace();
             }

             Log.e("当前版本", ""+Settings.applicationVersionCode());
             Log.e("当前版本", ""+Settings.applicationVersionName());
             Log.e("服务器版本", ""+versionMap.get(APP_ANDROID_CURRENT_VERSION_CODE));
             Log.e("服务器版本", ""+versionMap.get(APP_ANDROID_CURRENT_VERSION_NAME));

             // The server value is parsed as a decimal integer before the comparison.
             if (versionCode < Integer.valueOf(versionMap.get(APP_ANDROID_CURRENT_VERSION_CODE))) {
                 Log.e("发现新版本", "发现新版本");
                 CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(MainActivity.this);
                 builder.setTitle(getString(R.string.update));
                 builder.setMessage(getString(R.string.new_version));
                 builder.setPositiveButton(getString(R.string.goto_download), new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         dialog.dismiss();
                         // Opens the update URL from the map with ACTION_VIEW, letting the system
                         // pick an app such as a browser to handle it.
                         if (CCUtils.isNotNull(versionMap) && versionMap.size() > 0) {
                             Intent intent = new Intent();
                             intent.setAction(Intent.ACTION_VIEW);
                             Uri content_url = Uri.parse(versionMap.get(APP_ANDROID_UPDATE_URL));
                             intent.setData(content_url);
                             startActivity(intent);
                         }
                     }
                 });
                 builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         dialog.dismiss();
                     }
                 });
                 builder.create().show();
             } else {
                 Log.e("已经是最新版本", "！");
             }
         }
     });
 }

 /**
  * Replaces the default back behaviour with a confirmation dialog; confirming kills this process
  * and exits, while cancelling just closes the dialog.
  */
 @Override
 public void onBackPressed() {
     CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
     builder.setTitle(getString(R.string.message));
     builder.setMessage(getString(R.string.message_exit_application));
     builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
             dialog.dismiss();
             android.os.Process.killProcess(android.os.Process.myPid());
             System.exit(0);
         }
     });
     builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
             dialog.dismiss();
         }
     });
     builder.create().show();
 }
}
