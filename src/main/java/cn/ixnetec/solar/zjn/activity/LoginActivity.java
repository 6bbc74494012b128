/*
 * Lets a user sign in with an account and password, through QQ, or through WX, and reports the
 * outcome to the caller with setResult before finishing. Every path shows the shared hud spinner
 * and ends by posting credentials through ZAPI. When the returned token is neither "guest" nor
 * empty, it is stored with CCApplication.setToken, ACTIVITY_RESULT_SUCCESS is set, and the
 * activity finishes after a 2000 ms dismiss delay. QQ results come back through onActivityResult
 * into loginListener, which chains into setOAuthQQ. WX login starts WXEntryActivity, and onResume
 * then reads the static flag and code to run getWXAccessToken, then getWXUserInfo, then
 * setOAuthWX, storing each step in ZDB.
 */
package cn.ixnetec.solar.zjn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.ixnetec.solar.zjn.CCApplication;
import cn.ixnetec.solar.zjn.R;
import cn.ixnetec.solar.zjn.database.ZDB;
import cn.ixnetec.solar.zjn.database.dto.GotoValueDTO;
import cn.ixnetec.solar.zjn.database.dto.TokenDTO;
import cn.ixnetec.solar.zjn.database.dto.UserOAuthForQQDTO;
import cn.ixnetec.solar.zjn.database.dto.UserOAuthForWXDTO;
import cn.ixnetec.solar.zjn.network.ZAPI;
import cn.ixnetec.solar.zjn.oauth.BaseUIListener;
import cn.ixnetec.solar.zjn.utils.CCUtils;
import cn.ixnetec.solar.zjn.view.loadingview.ProgressCallback;
import cn.ixnetec.solar.zjn.wxapi.WXEntryActivity;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.xutils.x;

/**
 * 登录
 *
 */
public class LoginActivity extends CCActivity implements View.OnClickListener {
    /**
     * Result code returned to the caller once a non-guest token has been stored.
     */
    public static final int ACTIVITY_RESULT_SUCCESS = 100;
    /**
     * Result code set when account login is rejected or fails on the network.
     */
    public static final int ACTIVITY_RESULT_FAILURE = 200;
    /**
     * Static, so it outlives any one instance of this activity; onResume only acts on it when it
     * is already true before this activity resumes.
     */
    public static boolean IS_WX_LOGIN_SUCCESS = false;
    /**
     * Authorization code handed to getWXAccessToken; if it is still null, the request URL is built
     * with the text "null".
     */
    public static String WX_CODE = null;

    private EditText username;
    private EditText password;
    private Button submit;

    private View loginForWeixin;
    private View loginForQQ;

    /**
     * Used by account login to save the entered credentials after a successful sign-in.
     */
    private ZDB db = new ZDB();
    /**
     * Replaced each time a login starts; callbacks dismiss whichever hud is current when they run.
     */
    private KProgressHUD hud;
    /**
     * Static record of the stored QQ login, read back from ZDB and then filled with profile data
     * inside the user info callback.
     */
    private static UserOAuthForQQDTO qqdto;
    private String wxstate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        //设置activity视图内容为activity_login
        username = (EditText) findViewById(R.id.username);
        //在activity_login中查找该控件的id
        password = (EditText) findViewById(R.id.password);
        //在activity_login中查找该控件的id
        submit = (Button) findViewById(R.id.submit);
        //在activity_login中查找该控件的id
        loginForWeixin = findViewById(R.id.login_for_weixin);
        //在activity_login中查找该控件的id
        loginForQQ = findViewById(R.id.login_for_qq);
        //在activity_login中查找该控件的id

        submit.setOnClickListener(this);
        //设置监听
        loginForWeixin.setOnClickListener(this);
        //设置监听
        loginForQQ.setOnClickListener(this);
        //设置监听
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view fall through and do nothing.
        switch (v.getId()){
        //与case值相匹配的v.getId(),执行内部指令，否则执行default指令
            case R.id.submit:
                gotoLoginForSystem();
                //登录系统
                break;
            case R.id.login_for_weixin:
                gotoLoginForWeixin();
                //微信登录
                break;
            case R.id.login_for_qq:
                gotoLoginForQQ();
                //QQ登录
                break;
        }
    }

    /**
     * 微信登录返回处理
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the request starts, so a later resume does not send the same
        // WX_CODE a second time.
        if(IS_WX_LOGIN_SUCCESS){
            Log.d("微信登录返回", IS_WX_LOGIN_SUCCESS + "");
            IS_WX_LOGIN_SUCCESS = false;
            getWXAccessToken(WX_CODE);
        }
    }

    /**
     * 系统登录
     */
    private void gotoLoginForSystem() {
        // The hud is shown before the request; every branch of the callback below dismisses it.
        hud = KProgressHUD.create(LoginActivity.this)
        //创建hud
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.show();

        // Copied into final locals so the success callback can save exactly what was sent.
        final String username = this.username.getText().toString();
        final String password = this.password.getText().toString();

        ZAPI.ZRequestParams zparam = new ZAPI.ZRequestParams();
        zparam.put("username", username);
        zparam.put("password", password);
        ZAPI.post("login_by_account", zparam, new ZAPI.ZCallback(){
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                TokenDTO dto = CCUtils.formJsonObject(s, TokenDTO.class);
                // A token counts as valid unless it equals "guest" in any letter case or is empty,
                // so "GUEST" is treated as a failed login.
                if(!"guest".equalsIgnoreCase(dto.getToken()) && !"".equalsIgnoreCase(dto.getToken())){
                    GotoValueDTO gotoValue = new GotoValueDTO();
                    gotoValue.setUsername(username);
                    gotoValue.setPassword(password);
                    // Credentials are saved through updateGotoValue only after the server accepts
                    // them.
                    db.updateGotoValue(gotoValue);

                    CCApplication.setToken(dto);

                    // The result is set before finishing, so it is what the caller receives when
                    // the dismiss callback finishes the activity.
                    LoginActivity.this.setResult(ACTIVITY_RESULT_SUCCESS);
                    // The activity finishes only inside this callback, which runs when the
                    // dismissal scheduled for 2000 ms takes place.
                    CCUtils.scheduleDismiss(hud, 2000, new ProgressCallback() {
                        @Override
                        public void callback() {
                            LoginActivity.this.finish();
                        }
                    });
                }else {
                    // On a rejected token the activity stays open for another try, with FAILURE
                    // recorded in case the user leaves.
                    LoginActivity.this.setResult(ACTIVITY_RESULT_FAILURE);
                    CCUtils.scheduleDismiss(hud);
                    Toast.makeText(getApplicationContext(), getString(R.string.username_password_error), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A network error is handled the same way as rejected credentials.
                LoginActivity.this.setResult(ACTIVITY_RESULT_FAILURE);
                CCUtils.scheduleDismiss(hud);
                Toast.makeText(getApplicationContext(), getString(R.string.username_password_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }

    /**
     * 微信登录
     */
    private void gotoLoginForWeixin() {
        // This hud stays up while WXEntryActivity runs; it is dismissed by the WX token and user
        // info callbacks that onResume triggers.
        hud = KProgressHUD.create(LoginActivity.this)
        //创建hud
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.show();
        Intent in = new Intent();
        //设置新实例
        in.putExtra("start", "open");
        //键值对
        in.setClass(LoginActivity.this, WXEntryActivity.class);
        // Started without a request code, so the return is not seen in onActivityResult; it is
        // detected in onResume through the static flag.
        startActivity(in);
        //启动WXEntryActivity
    }

    /**
     * QQ登录
     */
    private void gotoLoginForQQ(){
        // If the session is still valid, nothing happens and no hud is shown.
        if (!CCApplication.mTencent.isSessionValid()){
            //不再有效时
            hud = KProgressHUD.create(LoginActivity.this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            hud.show();
            // Requests the "all" scope; the SDK reports the result to loginListener via
            // onActivityResult.
            CCApplication.mTencent.login(LoginActivity.this, "all", loginListener);
        }
    }

    /**
     * listener of QQ
     */
    public IUiListener loginListener = new BaseUIListener() {
        @Override
        public void doComplete(JSONObject values) {
            super.doComplete(values);
            Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
            // Stores the token, expiry and openid with CCApplication before setOAuthQQ builds a
            // UserInfo request from mTencent.getQQToken().
            initOpenidAndToken(values);
            // This local shadows the static qqdto; the whole login response is parsed into it and
            // passed on to setOAuthQQ.
            UserOAuthForQQDTO qqdto = CCUtils.formJsonObject(values.toString(), UserOAuthForQQDTO.class);
            setOAuthQQ(qqdto);
        }
    };

    /**
     * 回调函数
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ登录的请求码
        if (requestCode == 11101) {
            Log.d("QQ接受返回数据", resultCode + "");
            // Hands the returned data to the SDK, which calls loginListener with the outcome.
            Tencent.onActivityResultData(requestCode,resultCode,data, loginListener);
        }
    }

    public void initOpenidAndToken(JSONObject jsonObject) {
        // getString throws if any of the three keys is missing, and in that case nothing is passed
        // to CCApplication.
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");

            CCApplication.initOpenidAndToken(token, expires, openId);
        } catch(Exception e) {
        }
    }

    /**
     * 保存第三方登录OAuth之QQ
     * @param token
     */
    public void setOAuthQQ(UserOAuthForQQDTO token) {
        // Local store for this method and its callback, separate from the db field.
        final ZDB db = new ZDB();
        db.updateOAuthQQ(token);
        // Reading the row back means the static qqdto holds what ZDB stored, including the token
        // fields from the login response.
        qqdto = db.fecthOAuthQQ();

        boolean ready = CCApplication.mTencent.isSessionValid() && CCApplication.mTencent.getQQToken().getOpenId() != null;
        if(!ready){
        }

        // The request is built with the application context from x.app() and the SDK's current QQ
        // token.
        UserInfo mInfo = new UserInfo(x.app(), CCApplication.mTencent.getQQToken());
        mInfo.getUserInfo(new BaseUIListener(x.app() ,"get_user_info") {
            @Override
            public void doComplete(JSONObject values) {
                super.doComplete(values);

                // Profile data is parsed into its own DTO and only profile fields are copied, so
                // the stored token fields stay as they are.
                UserOAuthForQQDTO u = CCUtils.formJsonObject(values.toString(), UserOAuthForQQDTO.class);
                qqdto.setIs_lost(u.getIs_lost());
                qqdto.setNickname(u.getNickname());
                qqdto.setGender(u.getGender());
                qqdto.setProvince(u.getProvince());
                qqdto.setCity(u.getCity());
                qqdto.setFigureurl(u.getFigureurl());
                qqdto.setFigureurl_1(u.getFigureurl_1());
                qqdto.setFigureurl_2(u.getFigureurl_2());
                qqdto.setFigureurl_qq_1(u.getFigureurl_qq_1());
                qqdto.setFigureurl_qq_2(u.getFigureurl_qq_2());
                qqdto.setIs_yellow_vip(u.getIs_yellow_vip());
                qqdto.setVip(u.getVip());
                qqdto.setYellow_vip_level(u.getYellow_vip_level());
                qqdto.setLevel(u.getLevel());
                qqdto.setIs_yellow_year_vip(u.getIs_yellow_year_vip());
                // Saved and read back again, so the values posted below are the ones ZDB now
                // holds.
                db.updateOAuthQQ(qqdto);
                qqdto = db.fecthOAuthQQ();

                // The server receives the token fields from login together with the profile fields
                // just merged in.
                ZAPI.ZRequestParams zparam = new ZAPI.ZRequestParams();
                zparam.put("openid", qqdto.getOpenid());
                zparam.put("access_token", qqdto.getAccess_token());
                zparam.put("pay_token", qqdto.getPay_token());
                zparam.put("expires_in", qqdto.getExpires_in());
                zparam.put("pf", qqdto.getPf());
                zparam.put("pfkey", qqdto.getPfkey());
                zparam.put("login_cost", qqdto.getLogin_cost());
                zparam.put("query_authority_cost", qqdto.getQuery_authority_cost());
                zparam.put("authority_cost", qqdto.getAuthority_cost());
                zparam.put("is_lost", qqdto.getIs_lost());
                zparam.put("nickname", qqdto.getNickname());
                zparam.put("gender", qqdto.getGender());
                zparam.put("province", qqdto.getProvince());
                zparam.put("city", qqdto.getCity());
                zparam.put("figureurl", qqdto.getFigureurl());
                zparam.put("figureurl_1", qqdto.getFigureurl_1());
                zparam.put("figureurl_2", qqdto.getFigureurl_2());
                zparam.put("figureurl_qq_1", qqdto.getFigureurl_qq_1());
                zparam.put("figureurl_qq_2", qqdto.getFigureurl_qq_2());
                zparam.put("is_yellow_vip", qqdto.getIs_yellow_vip());
                zparam.put("vip", qqdto.getVip());
                zparam.put("yellow_vip_level", qqdto.getYellow_vip_level());
                zparam.put("level", qqdto.getLevel());
                zparam.put("is_yellow_year_vip", qqdto.getIs_yellow_year_vip());
                ZAPI.post("login_by_oauth_qq", zparam, new ZAPI.ZCallback(){
                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        TokenDTO dto = CCUtils.formJsonObject(s, TokenDTO.class);
                        // Only a real token is acted on; any other response leaves both the hud
                        // and the result as they are.
                        if(!"guest".equalsIgnoreCase(dto.getToken()) && !"".equalsIgnoreCase(dto.getToken())){
                            CCApplication.setToken(dto);

                            LoginActivity.this.setResult(ACTIVITY_RESULT_SUCCESS);
                            CCUtils.scheduleDismiss(hud, 2000, new ProgressCallback() {
                                @Override
                                public void callback() {
                                    LoginActivity.this.finish();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        // On a network error the hud is dismissed after 2000 ms and the activity
                        // stays open.
                        CCUtils.scheduleDismiss(hud, 2000);
                    }

                    @Override
                    public void onFinished() {
                        super.onFinished();
                    }
                });
            }
        });
    }

    /**
     * 保存第三方登录OAuth之WX
     */
    public void setOAuthWX(){
        ZDB db = new ZDB();
        // Reads the record that getWXUserInfo has just merged and saved, so this method must run
        // after it.
        UserOAuthForWXDTO wxdto = db.fecthOAuthWX();
        ZAPI.ZRequestParams zparam = new ZAPI.ZRequestParams();
        zparam.put("access_token", wxdto.getAccess_token());
        zparam.put("expires_in", wxdto.getExpires_in());
        zparam.put("refersh_token", wxdto.getRefersh_token());
        zparam.put("openid", wxdto.getOpenid());
        zparam.put("scope", wxdto.getScope());
        zparam.put("unionid", wxdto.getUnionid());
        zparam.put("nickname", wxdto.getNickname());
        zparam.put("sex", wxdto.getSex());
        zparam.put("language", wxdto.getLanguage());
        zparam.put("country", wxdto.getCountry());
        zparam.put("province", wxdto.getProvince());
        zparam.put("city", wxdto.getCity());
        zparam.put("headimgurl", wxdto.getHeadimgurl());
        // The privilege list is sent as a single string value.
        zparam.put("privilege", wxdto.getPrivilegeToString());
        ZAPI.post("login_by_oauth_wx", zparam, new ZAPI.ZCallback(){
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                TokenDTO dto = CCUtils.formJsonObject(s, TokenDTO.class);
                // The same guest or empty check as account login; any other token leaves the
                // activity as it is.
                if(!"guest".equalsIgnoreCase(dto.getToken()) && !"".equalsIgnoreCase(dto.getToken())){
                    CCApplication.setToken(dto);

                    LoginActivity.this.setResult(ACTIVITY_RESULT_SUCCESS);
                    CCUtils.scheduleDismiss(hud, 2000, new ProgressCallback() {
                        @Override
                        public void callback() {
                            LoginActivity.this.finish();
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CCUtils.scheduleDismiss(hud, 2000);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }

    /**
     * 获取openId,accessToken
     * @param code
     */
    private void getWXAccessToken(String code){
        final ZDB db = new ZDB();
        // The three %s placeholders are filled in order with app id, key and code; for example, a
        // code "abc" ends up as code=abc in the query.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
        url = String.format(url, CCApplication.WX_API_ID, CCApplication.WX_API_KEY, code);

        ZAPI.get(url, new ZAPI.ZCallback() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    // The whole exchange response is stored first, so setOAuthWX can later post
                    // its token fields.
                    UserOAuthForWXDTO dto = CCUtils.formJsonObject(s, UserOAuthForWXDTO.class);
                    db.updateOAuthWX(dto);

                    // Parsed again as raw JSON to get access_token and openid; if either key is
                    // missing, the catch dismisses the hud and the chain stops here.
                    JSONObject accessToken = new JSONObject(s);
                    Log.e("AccessToken", "received");
                    getWXUserInfo(accessToken.getString("access_token"), accessToken.getString("openid"));
                } catch (Exception e) {
                    e.printStackTrace();
                    CCUtils.scheduleDismiss(hud);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CCUtils.scheduleDismiss(hud);
            }
        });
    }

    /**
     * 获取用户个人信息UnionID机制/全局唯一标识
     * @param access_token
     * @param openid
     */
    private void getWXUserInfo(String access_token, String openid){
        final ZDB db = new ZDB();
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s";
        url = String.format(url, access_token, openid);

        ZAPI.get(url, new ZAPI.ZCallback() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    // Starts from the stored record and overwrites only the profile fields,
                    // keeping the token fields saved by getWXAccessToken.
                    UserOAuthForWXDTO wxdto = db.fecthOAuthWX();
                    UserOAuthForWXDTO userInfo = CCUtils.formJsonObject(s, UserOAuthForWXDTO.class);
                    wxdto.setNickname(userInfo.getNickname());
                    wxdto.setSex(userInfo.getSex());
                    wxdto.setLanguage(userInfo.getLanguage());
                    wxdto.setCountry(userInfo.getCountry());
                    wxdto.setProvince(userInfo.getProvince());
                    wxdto.setCity(userInfo.getCity());
                    wxdto.setHeadimgurl(userInfo.getHeadimgurl());
                    wxdto.setPrivilege(userInfo.getPrivilege());
                    db.updateOAuthWX(wxdto);

                    Log.e("UserInfo", s+"");
                    // Runs only after the merged record has been saved, since setOAuthWX reads it
                    // back from ZDB.
                    setOAuthWX();
                } catch (Exception e) {
                    e.printStackTrace();
                    CCUtils.scheduleDismiss(hud);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A failed user info request ends the WX flow with only the hud dismissed.
                CCUtils.scheduleDismiss(hud);
            }
        });
    }

}
