/*
 * Holds process-wide state in static fields: the network flag, the QQ SDK instance, and cached
 * copies of the login token and user info loaded from ZDB. onCreate must run before any helper
 * that touches mTencent or x.app(). getToken and getUserinfo reload from the database when their
 * cache is null. setToken writes through to the database, while setUserinfo changes only memory.
 * clearLogout clears the database first and then reloads.
 */
package cn.ixnetec.solar.zjn;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import cn.ixnetec.solar.zjn.database.ZDB;
import cn.ixnetec.solar.zjn.database.dto.TokenDTO;
import cn.ixnetec.solar.zjn.database.dto.UserInfoDTO;
import cn.ixnetec.solar.zjn.receiver.CCNetworkReceiver;
import cn.ixnetec.solar.zjn.utils.Settings;

import com.tencent.tauth.Tencent;

import org.xutils.x;

/**
 * 应用入口: xUtils, 网络状态, QQ, 登录令牌和语言
 */
public class CCApplication extends Application {
    // 部署时填写开放平台和地图的应用密钥
    public static final String QQ_API_ID = "QQ_API_ID";
    public static final String WX_API_ID = "WX_API_ID";
    public static final String WX_API_KEY = "WX_API_KEY";
    public static final String BAIDU_AK = "BAIDU_AK";

    public static boolean NETWORK_STATUS = false;
    public static Tencent mTencent;

    private static TokenDTO token;
    private static UserInfoDTO userinfo;

    @Override
    public void onCreate() {
        super.onCreate();
        // xUtils is initialised first because the database, view injection and the x.app() call in
        // clearLogout rely on it.
        x.Ext.init(this);

        String lang = Settings.getConfig("lang");
        if (lang != null) {
            Settings.setApplicationDisplayLanguage(lang);
        }

        CCNetworkReceiver.setNetworkStatus(this);
        registerReceiver(new CCNetworkReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        mTencent = Tencent.createInstance(QQ_API_ID, this);
        initToken();
    }

    public static boolean isNetworkStatus() {
        return NETWORK_STATUS;
    }

    /**
     * 从数据库读取令牌和用户信息, 没有时为游客
     */
    public static void initToken() {
        ZDB db = new ZDB();
        token = db.fecthToken();
        userinfo = db.fecthUserinfo();
    }

    public static TokenDTO getToken() {
        if (token == null) {
            initToken();
        }
        return token;
    }

    public static void setToken(TokenDTO dto) {
        new ZDB().updateToken(dto);
        token = dto;
    }

    public static UserInfoDTO getUserinfo() {
        if (userinfo == null) {
            userinfo = new ZDB().fecthUserinfo();
        }
        return userinfo;
    }

    public static void setUserinfo(UserInfoDTO dto) {
        userinfo = dto;
    }

    public static boolean isLogin() {
        // Example: a stored token "Guest" counts as not logged in, and any other value counts as
        // logged in.
        return !"guest".equalsIgnoreCase(getToken().getToken());
    }

    public static boolean isNotLogin() {
        return !isLogin();
    }

    /**
     * 退出登录: 清除数据库中的登录信息和QQ会话, 回到游客
     */
    public static void clearLogout() {
        new ZDB().clearLogout();
        mTencent.logout(x.app());
        initToken();
    }

    /**
     * 在地址后加上令牌参数
     */
    public static String getWrapTokenUrl(String url) {
        if (url == null) {
            return null;
        }
        // Example: "h/a" becomes "h/a?token=T", and "h/a?i=5" becomes "h/a?i=5&token=T".
        return url + (url.indexOf("?") == -1 ? "?" : "&") + "token=" + getToken().getToken();
    }

    public static void initOpenidAndToken(String accessToken, String expires, String openId) {
        mTencent.setAccessToken(accessToken, expires);
        mTencent.setOpenId(openId);
    }
}
