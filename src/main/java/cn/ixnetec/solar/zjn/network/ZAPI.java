/*
 * Sends HTTP requests to the server's ZAPI endpoints through xUtils and relays each outcome to a
 * caller-supplied ZCallback. Callers pass one of the path constants, which is appended to
 * HTTP_HOST, together with a ZRequestParams map. get sends the map as query parameters and post
 * sends it as form body fields; both add the session token from CCApplication except for the
 * account-login path. A second get overload takes a full URL and adds neither token nor
 * parameters. Every xUtils callback is logged under this class name and then forwarded unchanged
 * to the matching ZCallback method.
 */
package cn.ixnetec.solar.zjn.network;

import android.util.Log;

import cn.ixnetec.solar.zjn.CCApplication;

import java.util.LinkedHashMap;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class ZAPI {
    //======================================SERVER ADDRESS==========================================
    public static final String HTTP_BASE = "https://server.example/";
    //========================================API PATH REQUEST======================================
    public static final String MCATEGORY_LIST = "mcategory_list";
    /**
     * Each value below is only a path segment; it becomes a full address only when get or post
     * joins it to HTTP_HOST.
     */
    public static final String MODULE_LIST = "module_list";
    public static final String CONTENT_LIST = "content_list";
    public static final String CONTENT_BY_ID = "content_by_id";
    public static final String COMMENT_DATA_LIST = "comment_data_list";
    public static final String COMMENT_DATA_INSERT = "comment_data_insert";

    public static final String COLLECT_DATA_INSERT = "collect_data_insert";
    public static final String COLLECT_GET_LIST = "collect_get_list";
    public static final String COLLECT_UPDATE_CANCEL = "collect_update_cancel";
    public static final String VALID_TOKEN = "valid_token";
    public static final String LOGIN_BY_ACCOUNT = "login_by_account";
    public static final String LOGIN_BY_OAUTH_QQ = "login_by_oauth_qq";
    public static final String LOGIN_BY_OAUTH_WX = "login_by_oauth_wx";
    public static final String CONTENT_PREVIEW = "content_preview";
    public static final String ENJOYLIFE_GET_LIST = "enjoylife_get_list";

    public static final String ORDER_GET_LIST = "order_get_list";
    public static final String ORDER_DATA_INSERT = "order_data_insert";
    public static final String ORDER_UPDATE_STATUS_CANCEL = "order_update_status_cancel";

    public static final String QUOTE_DATA_INSERT = "quote_data_insert";
    public static final String QUOTE_GET_LIST = "quote_get_list";

    public static final String SLOG = "slog";
    public static final String MEDIA = "media";

    /**
     * The path sent with this constant is setting_get, whatever the constant's name suggests.
     */
    public static final String APP_ANDROID_VERSION = "setting_get";
    public static final String DEVICE = "device";
    public static final String UPDATE_PASSWORD = "update_password";
    public static final String USER_INFO = "user_info";
    public static final String GOTO_VALUE = "goto_value";
    //============================================APIS==============================================
    public static final String HTTP_HOST_TRUE = HTTP_BASE + "index.php/ZAPI/";
    /**
     * Both host constants hold the same address, so the rewrite in CCUtils.imageBind, which runs
     * only when they differ, is skipped.
     */
    public static final String HTTP_HOST = HTTP_BASE + "index.php/ZAPI/";
    //========================================HELPER FUNCTION=======================================
    public static class ZCallback {
        /**
         * A plain class with empty bodies rather than an interface, so callers override only the
         * outcomes they need and the rest are silently ignored.
         */
        public void onSuccess(final String response) {
        }

        public void onError(final Throwable ex, final boolean isOnCallback) {
        }

        public void onCancelled(final Callback.CancelledException cex) {
        }

        public void onFinished() {
        }
    }

    /**
     * A LinkedHashMap keeps insertion order, so parameters are added to the request in the order
     * the caller put them; putting the same key twice keeps one entry holding the later value.
     */
    public static class ZRequestParams extends LinkedHashMap<String, Object> {
    }

    /**
     * Builds HTTP_HOST + api, so MODULE_LIST gives HTTP_BASE + "index.php/ZAPI/module_list", adds
     * the token unless the path is LOGIN_BY_ACCOUNT, then appends the map as query parameters and
     * starts an asynchronous GET; the method returns at once and results arrive only through
     * zcallback.
     */
    public static void get(final String api, final ZRequestParams zparam, final ZCallback zcallback) {
        RequestParams params = new RequestParams(HTTP_HOST + api);
        if(!LOGIN_BY_ACCOUNT.equals(api)){
            params.addQueryStringParameter("token", CCApplication.getToken().getToken());
        }
        for (final String key : zparam.keySet()) {
            // Each value becomes text by string concatenation, so a null value is sent as the text
            // "null" and the number 3 is sent as "3".
            params.addQueryStringParameter(key, zparam.get(key) + "");
        }
        // only the address is logged so the token stays out of the log
        Log.e(ZAPI.class.getName(), "Get Url: " + params.getUri());
        // xUtils ends every request with onFinished after the outcome callback, so work that must
        // run whatever the outcome, such as hiding a progress view, belongs in the caller's
        // onFinished.
        org.xutils.x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Log.e(ZAPI.class.getName(), "onSuccess: " + api + " >>> " + response);
                // The whole response body is logged before it is handed on, so large payloads
                // appear in full in the log.
                zcallback.onSuccess(response);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(ZAPI.class.getName(), "onError: " + api + " >>> " + ex.getMessage());
                zcallback.onError(ex, isOnCallback);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.e(ZAPI.class.getName(), "onCancelled: " + api + cex.getMessage());
                zcallback.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                Log.e(ZAPI.class.getName(), "onFinished: " + api);
                zcallback.onFinished();
            }
        });
    }

    /**
     * Requests the absolute URL exactly as given: no HTTP_HOST prefix, token or extra parameters
     * are added, so it suits addresses that are already complete.
     */
    public static void get(final String url, final ZCallback zcallback) {
        RequestParams params = new RequestParams(url);
        Log.e(ZAPI.class.getName(), "Get Url: " + params.toString());
        org.xutils.x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Log.e(ZAPI.class.getName(), "onSuccess: " + url + " >>> " + response);
                zcallback.onSuccess(response);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(ZAPI.class.getName(), "onError: " + url + " >>> " + ex.getMessage());
                zcallback.onError(ex, isOnCallback);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.e(ZAPI.class.getName(), "onCancelled: " + url + cex.getMessage());
                zcallback.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                Log.e(ZAPI.class.getName(), "onFinished: " + url);
                zcallback.onFinished();
            }
        });
    }

    /**
     * Follows the same flow as the query-string get, but as a POST, with the token and every map
     * entry written as form body parameters instead of into the address.
     */
    public static void post(final String api, final ZRequestParams zparam, final ZCallback zcallback) {
        RequestParams params = new RequestParams(HTTP_HOST + api);
        params.setMethod(HttpMethod.POST);
        if(!LOGIN_BY_ACCOUNT.equals(api)){
            params.addBodyParameter("token", CCApplication.getToken().getToken());
        }
        for (final String key : zparam.keySet()) {
            params.addBodyParameter(key, zparam.get(key) + "");
        }
        // only the address is logged so the token and other body values stay out of the log
        Log.e(ZAPI.class.getName(), "Post Url: " + params.getUri());
        org.xutils.x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // Carriage-return/line-feed pairs are replaced with ", " only in the logged copy,
                // keeping the entry on one line; the callback still receives the unaltered body.
                Log.e(ZAPI.class.getName(), "onSuccess: " + api + " >>> " + response.replaceAll("\r\n", ", "));
                zcallback.onSuccess(response);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Every stack frame is concatenated with no separator, so the whole trace lands in
                // one log entry next to the message.
                String error = "";
                StackTraceElement[] ste = ex.getStackTrace();
                for (StackTraceElement e: ste) {
                    error += e.toString();
                }
                Log.e(ZAPI.class.getName(), "onError: " + api + " >>> " + ex.getMessage() + " : " + error);
                zcallback.onError(ex, isOnCallback);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.e(ZAPI.class.getName(), "onCancelled: " + api + cex.getMessage());
                zcallback.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                Log.e(ZAPI.class.getName(), "onFinished: " + api);
                zcallback.onFinished();
            }
        });
    }
}
