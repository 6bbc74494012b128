/*
 * Shows one web page, taken from the "url" intent extra, in a WebView with JavaScript on, a
 * progress bar and back handling. Its WebViewClient swaps any non-asset page for the bundled
 * wifi.html when CCApplication reports no network, and for 404.html when a load fails while the
 * network is up. Asset pages are exempt from both checks, so the fallback pages themselves load
 * without being redirected again. Back presses, the back icon and the back text first walk the
 * WebView's history and only then close the activity.
 */
package cn.ixnetec.solar.zjn.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.ixnetec.solar.zjn.CCApplication;
import cn.ixnetec.solar.zjn.R;
import cn.ixnetec.solar.zjn.view.JsObject;

public class ContentDetailActivity extends CCActivity {

    private String url;
    private WebView wView;
    private View backIcon;
    private View backText;
    private View shareIcon;
    private ProgressBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_content_url);

        // This value is both the first page loaded at the end of onCreate and the address the
        // error handlers test for the asset prefix.
        url = getIntent().getStringExtra("url");

        wView = (WebView) findViewById(R.id.ContentUrlWebView);
        bar = (ProgressBar) findViewById(R.id.ContentUrlWebViewProgressBar);
        backIcon = findViewById(R.id.GobackIcon);
        backText = findViewById(R.id.GobackText);
        shareIcon = findViewById(R.id.ShareIcon);

        WebSettings webSettings = wView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Exposes an object to page scripts under the name CC; its reload override only logs.
        wView.addJavascriptInterface(new JsObject() {
            public void reload() {
                Log.e("addJavascriptInterface", "reload()");
            }
        }, "CC");

        wView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("WebViewClient。shouldOverrideUrlLoading()", url);

                // 无网络时，非本地页面改为显示本地提示页
                if (!url.startsWith("file:///android_asset/")
                    && !CCApplication.isNetworkStatus()) {
                    view.loadUrl("file:///android_asset/wifi.html");
                }
                else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                Log.e("WebView", "onPageStarted: " + url);
                // Repeats the offline check on page start because loads begun with loadUrl,
                // including the first one, do not pass through shouldOverrideUrlLoading.
                if (!url.startsWith("file:///android_asset/")
                    && !CCApplication.isNetworkStatus()) {
                    view.loadUrl("file:///android_asset/wifi.html");
                }
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.e("WebView", "onReceivedError");

                // Only main-frame failures switch to 404.html, so a failing image or script leaves
                // the page in place; the asset test here is on the field url, the page first
                // opened, not on the failing request.
                if (request.isForMainFrame() && !url.startsWith("file:///android_asset/")
                    && CCApplication.isNetworkStatus()) {
                    view.loadUrl("file:///android_asset/404.html");
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e("WebView", "onReceivedError: " + errorCode);

                if (!url.startsWith("file:///android_asset/")
                    && CCApplication.isNetworkStatus()) {
                    view.loadUrl("file:///android_asset/404.html");
                }
            }
        });

        wView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it again, so it reappears when
                // the next page starts loading.
                if (newProgress == 100) {
                    bar.setVisibility(View.INVISIBLE);
                }
                else {
                    if (View.INVISIBLE == bar.getVisibility()) {
                        bar.setVisibility(View.VISIBLE);
                    }
                    bar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        wView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back moves through WebView history when possible; returning false otherwise
                // leaves the key to the activity, which then closes normally.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (wView.canGoBack()) {
                        wView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the hardware back key: history first, finish only once no earlier
                // page remains.
                if (wView.canGoBack()) {
                    wView.goBack();
                }
                else {
                    finish();
                }
            }
        });

        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wView.canGoBack()) {
                    wView.goBack();
                }
                else {
                    finish();
                }
            }
        });

        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        wView.loadUrl(url);
    }
}
