/*
 * A WebView subclass with only the two standard constructors, so it behaves as WebView and can be
 * named in layouts.
 */
package cn.ixnetec.solar.zjn.view.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 地图页面使用的 WebView
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
