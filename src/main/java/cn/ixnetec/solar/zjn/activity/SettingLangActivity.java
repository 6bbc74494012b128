/*
 * Lets the user pick Chinese or English as the display language: on open it marks the stored
 * choice with a check image, and tapping a row saves the new language code and relaunches the main
 * screen so the choice takes effect.
 */
package cn.ixnetec.solar.zjn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.ixnetec.solar.zjn.R;
import cn.ixnetec.solar.zjn.utils.Settings;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_setting_lang)
public class SettingLangActivity extends CCActivity {

    @ViewInject(R.id.iv_chinese)
    private ImageView checkChinese;
    @ViewInject(R.id.iv_english)
    private ImageView checkEnglish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection sets the layout, fills the check-image fields and wires the @Event handlers,
        // so it must run before initView touches those views.
        x.view().inject(this);
        initView();

    }
    private void initView(){
        String langConfig = Settings.getLangConfig();
        // Any stored value other than zh_CN, including an unset one, shows English as checked.
        if ("zh_CN".equalsIgnoreCase(langConfig)) {
            checkChinese.setVisibility(View.VISIBLE);
            checkEnglish.setVisibility(View.GONE);
        } else {
            checkChinese.setVisibility(View.GONE);
            checkEnglish.setVisibility(View.VISIBLE);
        }
    }
    private void restart(){
        Intent it = new Intent(this,MainActivity.class);
        // CLEAR_TOP finishes the activities above an existing main screen, so this screen and the
        // settings screen leave the back stack.
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(it);
    }
    @Event(R.id.rl_chinese)
    private void onClickChinese(View v){
        checkChinese.setVisibility(View.VISIBLE);
        checkEnglish.setVisibility(View.GONE);
        Settings.setApplicationDisplayLanguage("zh_CN");
        restart();
    }
    @Event(R.id.rl_english)
    private void onClickEnglish(View v){
        checkChinese.setVisibility(View.GONE);
        checkEnglish.setVisibility(View.VISIBLE);
        Settings.setApplicationDisplayLanguage("en_US");
        restart();
    }

}
