/*
 * Base class for objects injected into a WebView; JavaScript can call its toString.
 */
package cn.ixnetec.solar.zjn.view;

import android.webkit.JavascriptInterface;

/**
 * 注入WebView的js对象基类
 */

public class JsObject {
    @Override
    @JavascriptInterface
    public String toString() {
        return "injectedObject";
    }
}
