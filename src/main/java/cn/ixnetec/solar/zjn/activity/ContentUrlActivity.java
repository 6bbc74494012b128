/*
 * Shows one page in a WebView, chosen by the "url" extra, with a title bar, an optional share
 * button, a collect toggle and a comment bar, each shown or hidden by the "quote_id", "is_share"
 * and "is_comment" extras. onCreate reads the extras, finds the views, installs a JavaScript
 * bridge named "CC", the WebView and Chrome clients and the click handlers, and loads the URL last
 * so every listener is in place before the first page event. Page scripts call back through the
 * bridge to reload, close, return a location result and open tapped images. The collect and
 * publish handlers post to ZAPI and share the one hud field, and publish passes its server reply
 * to the page through comment_data_string.
 */
package cn.ixnetec.solar.zjn.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixnetec.solar.zjn.CCApplication;
import cn.ixnetec.solar.zjn.R;
import cn.ixnetec.solar.zjn.database.ZDB;
import cn.ixnetec.solar.zjn.database.dto.CollectDTO;
import cn.ixnetec.solar.zjn.database.dto.ContentDTO;
import cn.ixnetec.solar.zjn.database.dto.NavigationDTO;
import cn.ixnetec.solar.zjn.network.ZAPI;
import cn.ixnetec.solar.zjn.utils.CCUtils;
import cn.ixnetec.solar.zjn.utils.Settings;
import cn.ixnetec.solar.zjn.view.JsObject;
import cn.ixnetec.solar.zjn.view.loadingview.ProgressCallback;

import com.kaopiz.kprogresshud.KProgressHUD;

public class ContentUrlActivity extends CCActivity {

    private WebView wView;
    private ProgressBar bar;
    /**
     * Local store used to find out whether this content is already collected and to fetch the
     * ContentDTO sent along with a collect request.
     */
    ZDB db = new ZDB();
    private String url;
    private Handler handler;
    private View backIcon;
    private View backText;
    private TextView titleText;
    private View shareIcon;
    private ImageView collectIcon;
    private EditText comment;
    private Button publish;
    private KProgressHUD hud;
    /**
     * Stays 0 when the intent has no "quote_id" extra; 0 hides the collect icon and keeps the
     * comment bar hidden.
     */
    private int quote_id;
    private String is_share;
    private String is_comment;
    /**
     * Null until a comment is published successfully; it then holds the raw server reply, which
     * CC.CC_AppendComment hands to the page.
     */
    private String comment_data_string;

    /**
     * Passed as the result code, not as a request code, when the page returns a location through
     * CC_SET_RETURN_VALUE.
     */
    public final static int BAIDU_MAP_LOCATION = 13548;

    /**
     * The Handler is bound to the thread that builds the activity (the main thread), so bridge
     * methods can post WebView work back onto the UI thread.
     */
    public ContentUrlActivity() {
        this.handler = new Handler();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_url);
        // Keeps the keyboard closed on entry even though the comment EditText is in the layout.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Intent intent=this.getIntent();
        // Missing boolean-like extras stay null; the later equalsIgnoreCase("true") checks treat
        // null as false, matching the "false" shown in these logs.
        quote_id=intent.getIntExtra("quote_id", 0);
        url = intent.getStringExtra("url");
        is_share = intent.getStringExtra("is_share");
        is_comment = intent.getStringExtra("is_comment");

        Log.e("Intent quote_id", "" + quote_id);
        Log.e("Intent url", "" + url);
        Log.e("Intent is_share", is_share==null?"false":is_share);
        Log.e("Intent is_comment", is_comment==null?"false":is_comment);


        wView = (WebView) this.findViewById(R.id.ContentUrlWebView);
        bar=(ProgressBar)this.findViewById(R.id.ContentUrlWebViewProgressBar);
        backIcon = this.findViewById(R.id.GobackIcon);
        backText = this.findViewById(R.id.GobackText);
        titleText = (TextView) this.findViewById(R.id.TitleText);
        shareIcon = this.findViewById(R.id.ShareIcon);
        collectIcon = (ImageView)this.findViewById(R.id.CollectIcon);
        comment = (EditText)this.findViewById(R.id.comment);
        publish = (Button)this.findViewById(R.id.publish);

        //如果有评论接口
        if("true".equalsIgnoreCase(is_comment)&&quote_id>0){
            this.findViewById(R.id.activity_content_url_bottom).setVisibility(View.VISIBLE);
            CCUtils.hideSoftInputFromWindow(comment);
        }


        //如果有分享接口
        if("true".equalsIgnoreCase(is_share)){
            shareIcon.setVisibility(View.VISIBLE);
        }else{
            shareIcon.setVisibility(View.GONE);
        }


        //如果有收藏接口
        if(db.containsByIntColumn(CollectDTO.class, "content_id", quote_id)){
            collectIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_collect_eb4f38));
        }

        // Guests, and pages without an id, cannot collect, so the icon is hidden even if it was
        // just set to filled.
        if(quote_id==0 || "guest".equalsIgnoreCase(CCApplication.getToken().getToken()))
            collectIcon.setVisibility(View.GONE);


        wView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        WebSettings wSet = wView.getSettings();
        wSet.setJavaScriptEnabled(true);
        wSet.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The cache mode is picked once here: offline falls back to cached copies, online always
        // fetches fresh; it does not change if connectivity changes later.
        if (!CCApplication.isNetworkStatus())
            wSet.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        else
            wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);

        wSet.setDomStorageEnabled(true); // 开启 DOM storage API 功能
        wSet.setDatabaseEnabled(true);   //开启 database storage API 功能


        // Methods marked @JavascriptInterface are reachable from page script as CC.<name>; WebView
        // calls them on its own background thread, not the UI thread.
        wView.addJavascriptInterface(new JsObject() {

            @JavascriptInterface
            public void Console(String message) {
                Log.e("CC.Console()", message+"<<Console END>>");
            }

            @JavascriptInterface
            public void Reload() {
                Log.e("CC.Reload()", ""+url);
                if(CCApplication.isNetworkStatus()){
                    // Posted through the handler because WebView methods must run on the UI
                    // thread; offline, the call is ignored.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            wView.clearHistory();//清除历史
                            wView.loadUrl(url);
                        }
                    });
                }
            }

            @JavascriptInterface
            public String CC_AppendComment(){
                Log.e("@JavascriptInterface CC.CC_AppendComment()", comment_data_string);
                return  comment_data_string;
            }

            @JavascriptInterface
            public void CC_SET_RETURN_VALUE(String jsonString){
                // Stores the parsed DTO as the activity result; the caller only gets it once the
                // activity finishes, for example through CC_CLOSE_ACTIVITY or the back buttons.
                NavigationDTO dto = CCUtils.formJsonObject(jsonString, NavigationDTO.class);
                Log.e("定位数据", dto+"");
                Bundle bundle = new Bundle();
                bundle.putSerializable("dto", dto);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(BAIDU_MAP_LOCATION, intent); //回传数据
            }

            @JavascriptInterface
            public void CC_CLOSE_ACTIVITY(){
                finish(); //结束当前的activity的生命周期
            }

            // Filled by setImgUrls from the script in addImageClickListner after each page load;
            // null until then.
            private String[] imgUrls;
            @JavascriptInterface
            public void openImage(String img) {
                Intent intent = new Intent();
                intent.putExtra("imgUrls", imgUrls);
                intent.putExtra("clickNumber", img);
                intent.setClass(ContentUrlActivity.this, TouchImageActivity.class);
                ContentUrlActivity.this.startActivity(intent);
            }

            @JavascriptInterface
            public void setImgUrls(String[] array) {
                this.imgUrls = array;
            }

        }, "CC");

        //如果有评论接口(监听键盘)
        if("true".equalsIgnoreCase(is_comment)){
            wView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    CCUtils.hideSoftInputFromWindow(comment);
                    return false;
                }
            });
        }


        wView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("WebView", "shouldOverrideUrlLoading");
                if (url.startsWith("file:///android_asset/") || CCApplication.isNetworkStatus())
                    view.loadUrl(url);
                else
                    view.loadUrl("file:///android_asset/wifi.html");
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url,Bitmap favicon) {
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageStarted(view, url, favicon);
                Log.e("WebView", "onPageStarted: " + url);
                if (!url.startsWith("file:///android_asset/") && !CCApplication.isNetworkStatus())
                    view.loadUrl("file:///android_asset/wifi.html");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageFinished(view, url);
                // Runs after every finished page, so each new page gets its own image click
                // handlers and a fresh list in imgUrls.
                addImageClickListner();
            }



            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.e("WebView", "onReceivedError");
                // Inside the error callbacks url means the activity field, not the failing
                // address: if the activity was opened on a local asset no 404 page is shown, and
                // offline errors are left to the wifi.html logic above. Only main-frame failures
                // count here, so a broken image does not replace the page.
                if (request.isForMainFrame() && !url.startsWith("file:///android_asset/") && CCApplication.isNetworkStatus())
                    view.loadUrl("file:///android_asset/404.html");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e("WebView", "onReceivedError: " + errorCode);
                // Older callback with no request object, so every reported error with a remote
                // start URL while online leads to 404.html.
                if (!url.startsWith("file:///android_asset/") && CCApplication.isNetworkStatus())
                    view.loadUrl("file:///android_asset/404.html");
            }
        });


        wView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleText.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value, for example 35 on the next load,
                // makes it visible again and sets it to 35.
                if(newProgress==100){
                    bar.setVisibility(View.INVISIBLE);
                }else{
                    if(View.INVISIBLE==bar.getVisibility()){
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
                // Back steps through WebView history first; returning false when there is no
                // history lets the activity handle the key and close.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && wView.canGoBack()) {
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
                finish();
            }

        });


        backText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });


        shareIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("分享","1");
                Intent sendIntent = new Intent(Intent.ACTION_SEND, null);
                sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Shares the final url value, including any "&l=en_US" added at the end of
                // onCreate, as plain text.
                sendIntent.putExtra(Intent.EXTRA_TEXT, url); //要发送的内容
                sendIntent.setType("text/plain"); //分享的数据类型
                startActivity(Intent.createChooser(sendIntent, "分享到")); //分享窗口的Title
            }

        });

        collectIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.e("收藏","1");
                // Stored in the shared hud field, so the handlers dismiss whichever HUD was shown
                // last.
                hud = KProgressHUD.create(ContentUrlActivity.this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                hud.show();

                //获取详情数据
                ContentDTO c_dto = db.fecthByColumn(ContentDTO.class, "id", quote_id);
                Log.e("收藏", "DTO: " + c_dto);
                ZAPI.ZRequestParams zparam = new ZAPI.ZRequestParams();
                zparam.put("content_id", quote_id);
                zparam.put("serialize_json_str", CCUtils.toJsonString(c_dto));


                String zapi = "collect_data_insert";
                final ImageView image = (ImageView) v;
                // The current icon picks the API: the filled drawable means collected, so the
                // request cancels; any other drawable inserts.
                if(image.getDrawable().getCurrent().getConstantState().equals(ContentUrlActivity.this.getResources().getDrawable(R.drawable.icon_collect_eb4f38).getConstantState())){
                    zapi = "collect_update_cancel";
                }

                ZAPI.post(zapi, zparam, new ZAPI.ZCallback(){

                    @Override
                    public void onSuccess(String results) {
                        super.onSuccess(results);
                        // The icon is only swapped in the dismiss callback below, so this check
                        // still sees the state from before the request and removes the local row
                        // when cancelling or stores the returned CollectDTO array when inserting.
                        if(image.getDrawable().getCurrent().getConstantState().equals(ContentUrlActivity.this.getResources().getDrawable(R.drawable.icon_collect_eb4f38).getConstantState())){
                            db.removeCollect(0, quote_id, 0);
                        }else{
                            db.updateCollect(CCUtils.formJson(results, CollectDTO[].class));
                        }

                        CCUtils.scheduleDismiss(hud, 2000, new ProgressCallback() {
                            @Override
                            public void callback() {
                                // Flips the icon: filled becomes the plain icon and the reverse,
                                // so it matches the local store updated above.
                                if (image.getDrawable().getCurrent().getConstantState().equals(ContentUrlActivity.this.getResources().getDrawable(R.drawable.icon_collect_eb4f38).getConstantState()))
                                    collectIcon.setImageDrawable(ContentUrlActivity.this.getResources().getDrawable(R.drawable.icon_collect_ffffff));
                                else
                                    collectIcon.setImageDrawable(ContentUrlActivity.this.getResources().getDrawable(R.drawable.icon_collect_eb4f38));

                            }
                        });
                    }


                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        // On failure the icon and local store are left unchanged and only the HUD
                        // is dismissed, with a delay argument of 1000 instead of 2000.
                        CCUtils.scheduleDismiss(hud, 1000);
                    }
                });
            }

        });

        publish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final String value = comment.getEditableText().toString();
                // Empty input sends nothing and shows no HUD.
                if(!CCUtils.isEmpty(value)){
                    hud = KProgressHUD.create(ContentUrlActivity.this)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                    hud.show();

                    ZAPI.ZRequestParams zparam = new ZAPI.ZRequestParams();
                    zparam.put("quote_id", quote_id);
                    zparam.put("content", value);
                    // The comment is linked to the content by quote_id; type is always 1 from this
                    // screen.
                    zparam.put("type", 1);
                    ZAPI.post("comment_data_insert", zparam, new ZAPI.ZCallback(){

                        @Override
                        public void onSuccess(String results) {
                            super.onSuccess(results);
                            // Saved before the page script runs, so a page call to
                            // CC.CC_AppendComment after the javascript: URL below reads this
                            // reply.
                            comment_data_string = results;
                            Log.e("javascript:CC_AppendComment(%s);", comment_data_string);
                            CCUtils.scheduleDismiss(hud, 2000, new ProgressCallback() {
                                @Override
                                public void callback() {
                                    // The input is cleared only on success; after an error the
                                    // typed text stays for another try.
                                    comment.setText("");
                                    wView.loadUrl("javascript:CC_AppendComment();");
                                }
                            });
                        }


                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            super.onError(ex, isOnCallback);
                            CCUtils.scheduleDismiss(hud, 1000);
                        }
                    });
                }
            }

        });

        // With no "url" extra the bundled ContentDetail.html page is shown.
        if(null == url) url = "file:///android_asset/ContentDetail.html#";
        if(!"http://app.example/index.php/ZAPI/".equals("http://app.example/index.php/ZAPI/"))
            url = url.replace("http://app.example/index.php/ZAPI/", "http://app.example/index.php/ZAPI/");
        // Preview pages get an English flag when the app language is not zh_CN, for example
        // ".../ZAPI/content_preview?id=5" becomes ".../ZAPI/content_preview?id=5&l=en_US"; the "&"
        // expects a query string to be present already.
        if(url.indexOf("/index.php/ZAPI/content_preview") != -1 && !"zh_CN".equals(Settings.getLangConfig()))
            url += "&l=en_US";
        Log.e("目标地址", url);
        wView.loadUrl(url);
    }

    private void wViewStop() {
        wView.onPause();
    }

    @Override
    protected void onPause() {
        // The WebView is paused before the activity's own onPause, and resumed after
        // super.onResume, so page timers and media stop while the screen is hidden.
        wViewStop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wView.onResume();
    }

    /**
     * Posted to the handler because it is called from the WebView client callback and must run its
     * loadUrl on the UI thread.
     */
    private void addImageClickListner() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The injected script collects every img src in page order, gives the list to
                // CC.setImgUrls, and binds each image's click to CC.openImage with the first index
                // whose src matches; if images 0 and 3 share a src, tapping image 3 opens index 0.
                wView.loadUrl("javascript:(function() {" +
                        "   var imgs = document.getElementsByTagName('img');" +
                        "   var imgUrls = new Array(imgs.length);" +
                        "   for (var i = 0; i < imgs.length; i++) {" +
                        "       var img = imgs[i];" +
                        "       imgUrls[i] = img.src;" +
                        "       img.onclick = function() {" +
                        "           for (var j = 0; j < imgs.length; j++) {" +
                        "               if(this.src == imgs[j].src){" +
                        "                   CC.openImage(j);" +
                        "                   break;" +
                        "               }" +
                        "           }" +
                        "       }" +
                        "   }" +
                        "   CC.setImgUrls(imgUrls);" +
                        "})();");
            }
        });
    }
}
