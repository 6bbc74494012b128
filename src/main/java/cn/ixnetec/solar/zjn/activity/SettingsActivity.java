/*
 * Shows the settings screen with the current language, the app version checked against a server
 * list, and rows for language, about page and update. onCreate reads the resource key names, then
 * initView fills the language label and requests the setting_get key/value list, which it keeps in
 * versionMap. The click handlers read that map later, so they find it empty until the request has
 * succeeded. onResume rewrites the lang setting from the active locale each time the screen shows.
 */
package cn.ixnetec.solar.zjn.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixnetec.solar.zjn.CCApplication;
import cn.ixnetec.solar.zjn.R;
import cn.ixnetec.solar.zjn.network.ZAPI;
import cn.ixnetec.solar.zjn.utils.CCUtils;
import cn.ixnetec.solar.zjn.utils.Settings;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_settings)
public class SettingsActivity extends CCActivity {

    @ViewInject(R.id.appversion)
    private TextView version;
    @ViewInject(R.id.applang)
    private TextView lang;
    @ViewInject(R.id.item_lang)
    private View item_lang;
    @ViewInject(R.id.chooselang)
    private TextView item_lang_choose;
    @ViewInject(R.id.item_update)
    private View item_update;
    @ViewInject(R.id.item_about)
    private View item_about;


    /**
     * These three keys are read from string resources in onCreate and used to look up entries in
     * versionMap, while ABOUT_US_URL is a literal prefix that is joined with the language code.
     */
    private String APP_ANDROID_CURRENT_VERSION_NAME = "";
    private String APP_ANDROID_CURRENT_VERSION_CODE = "";
    private String APP_ANDROID_UPDATE_URL = "";
    private String ABOUT_US_URL = "ABOUT_US_URL";

    Map<String, String> versionMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        APP_ANDROID_CURRENT_VERSION_NAME = getString(R.string.APP_ANDROID_CURRENT_VERSION_NAME);
        APP_ANDROID_CURRENT_VERSION_CODE = getString(R.string.APP_ANDROID_CURRENT_VERSION_CODE);
        APP_ANDROID_UPDATE_URL = getString(R.string.APP_ANDROID_UPDATE_URL);
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the zh and en languages overwrite the stored lang. For any other locale, both the
        // setting and the label keep what initView set.
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            Settings.setConfig("lang", "zh_CN");
            item_lang_choose.setText(getResources().getString(R.string.chinese));
        }
        if ("en".equals(language)) {
            Settings.setConfig("lang", "en_US");
            item_lang_choose.setText(getResources().getString(R.string.english));
        }
    }

    private void initView() {
        String langConfig = Settings.getLangConfig();
        if ("zh_CN".equalsIgnoreCase(langConfig)) {
            item_lang_choose.setText(getResources().getString(R.string.chinese));
        } else {
            item_lang_choose.setText(getResources().getString(R.string.english));
        }
        // Emptied before the request so entries from an earlier load don't remain. Any key the
        // server omits is then absent.
        versionMap.clear();
        final int versionCode = Settings.applicationVersionCode();
        final String versionName = Settings.applicationVersionName();

        ZAPI.get("setting_get", new ZAPI.ZRequestParams(), new ZAPI.ZCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The response is expected to be a JSON array of objects with key and value
                    // fields. A parse error stops the loop but keeps the entries already added.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        versionMap.put(jsonObject.getString("key"), jsonObject.getString("value"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Compares the local version code with the server's. For example, local 12 against
                // server 13 shows the newer-version text followed by the server's version name,
                // while 13 against 13 shows the local name.
                if (versionCode < Integer.valueOf(versionMap.get(APP_ANDROID_CURRENT_VERSION_CODE))) {
                    version.setText(getString(R.string.find_the_latest_version).concat(versionMap.get(APP_ANDROID_CURRENT_VERSION_NAME)));
                } else {
                    version.setText(versionName);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                version.setText(versionName);

            }
        });
    }

    @Event(R.id.item_lang)
    private void onClickLang(View v) {
        Intent intent = new Intent();
        intent.setClass(this, SettingLangActivity.class);
        startActivity(intent);
    }

    @Event(R.id.item_about)
    private void onClickAbout(View v) {
        String langConfig = Settings.getLangConfig();
        Intent intent = new Intent();
        // The map key is the prefix plus the stored language, for example ABOUT_US_URL_zh_CN or
        // ABOUT_US_URL_en_US. The resulting page opens in the activity named by a string resource,
        // with sharing turned off.
        intent.putExtra("url", CCApplication.getWrapTokenUrl(versionMap.get(ABOUT_US_URL + "_" + langConfig)));
        intent.putExtra("is_share", "false");
        intent.setClassName(this, getString(R.string.CIRCLE_BUTTON_URL_ACTIVITY));
        startActivity(intent);
    }

    @Event(R.id.item_update)
    private void onClickVersion(View v) {
        if (CCApplication.isNetworkStatus()) {
            // When initView showed the local name and it equals the server's name, the app is
            // treated as current. After a newer version was found, the label carries extra text,
            // so this test fails and the update link opens instead.
            if (version.getText().equals(versionMap.get(APP_ANDROID_CURRENT_VERSION_NAME))) {
                Toast.makeText(this, getString(R.string.is_latest_version), Toast.LENGTH_SHORT).show();
            } else {
                // The link opens only if the server list has loaded. With no network, tapping does
                // nothing.
                if (CCUtils.isNotNull(versionMap) && versionMap.size() > 0) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(versionMap.get(APP_ANDROID_UPDATE_URL));
                    intent.setData(content_url);
                    startActivity(intent);
                }
            }
        }
    }

}
