package cn.ixnetec.solar.zjn.activity;

import android.app.Activity;

/**
 * 所有界面的基类
 */
public class CCActivity extends Activity {
}
