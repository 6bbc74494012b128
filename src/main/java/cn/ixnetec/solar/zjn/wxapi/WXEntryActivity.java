/*
 * Has two roles. Started by the app with start=open, it registers with the WeChat SDK, sends a
 * snsapi_userinfo auth request and finishes at once. Started again by WeChat, it hands the intent
 * to the SDK, which calls onResp; a successful auth response leaves the code and a success flag in
 * static fields of LoginActivity, and the activity finishes either way.
 */
package cn.ixnetec.solar.zjn.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.ixnetec.solar.zjn.CCApplication;
import cn.ixnetec.solar.zjn.activity.LoginActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录: start=open 时发送授权请求; 微信返回授权结果后交给 LoginActivity (onResume 继续登录)
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both branches below use this api instance, so it is created and registered before the
        // branch.
        api = WXAPIFactory.createWXAPI(this, CCApplication.WX_API_ID, false);
        api.registerApp(CCApplication.WX_API_ID);
        if ("open".equals(getIntent().getStringExtra("start"))) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "zjn_wx_login";
            Log.e("微信登录", "sendReq: " + api.sendReq(req));
            finish();
        } else {
            api.handleIntent(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this delivery rather than the
        // first one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Cancelled, denied or non-auth responses leave the LoginActivity fields untouched, so an
        // earlier WX_CODE can remain set.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            LoginActivity.WX_CODE = ((SendAuth.Resp) resp).code;
            LoginActivity.IS_WX_LOGIN_SUCCESS = true;
        }
        finish();
    }
}
