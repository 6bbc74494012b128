/*
 * Adapts the QQ SDK's IUiListener callbacks: a completed response is cast to JSONObject and handed
 * to doComplete, which by default only logs it, while errors and cancels are just logged under a
 * tag built from scope.
 */
package cn.ixnetec.solar.zjn.oauth;

import android.content.Context;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ 回调基类, 成功时把 JSON 交给 doComplete
 */
public class BaseUIListener implements IUiListener {
    private String scope = "all";

    public BaseUIListener() {
    }

    /**
     * The context is not kept; only scope is stored, and it serves solely as part of the log tag.
     */
    public BaseUIListener(Context context, String scope) {
        this.scope = scope;
    }

    @Override
    public void onComplete(Object response) {
        // A response that is not a JSONObject makes this cast throw ClassCastException.
        doComplete((JSONObject) response);
    }

    public void doComplete(JSONObject values) {
        Log.e("QQ " + scope, "" + values);
    }

    @Override
    public void onError(UiError error) {
        Log.e("QQ " + scope, "onError: " + error.errorMessage);
    }

    @Override
    public void onCancel() {
        Log.e("QQ " + scope, "onCancel");
    }
}
