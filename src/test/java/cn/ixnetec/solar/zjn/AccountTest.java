/*
 * Robolectric tests for the account flows: guest profile, password login, wrong password, QQ and
 * WeChat login, the user information screen with logout, and password change. Each test drives
 * real activities through clicks, then checks the started intents, the toasts and dialogs shown,
 * the login state held by CCApplication and what ZDB has stored. Server replies arrive
 * asynchronously, so results are awaited with waitFor before they are asserted.
 */
package cn.ixnetec.solar.zjn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.ixnetec.solar.zjn.activity.LoginActivity;
import cn.ixnetec.solar.zjn.activity.MainActivity;
import cn.ixnetec.solar.zjn.activity.UpdatePasswordActivity;
import cn.ixnetec.solar.zjn.activity.UserInfomationActivity;
import cn.ixnetec.solar.zjn.database.ZDB;
import cn.ixnetec.solar.zjn.database.dto.UserOAuthForWXDTO;
import cn.ixnetec.solar.zjn.utils.CCUtils;
import cn.ixnetec.solar.zjn.view.ProfileFragment;
import cn.ixnetec.solar.zjn.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    private MainActivity main;

    /** Launches the app and opens the profile tab. */
    private View profile() {
        // A new MainActivity is built on every call and replaces main, so later next(main) calls
        // read intents from the newest one.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.id_indicator_four).performClick();
        // Running the main looper lets the tab switch and fragment transaction finish before the
        // profile view is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return tab(main, ProfileFragment.class);
    }

    private static Intent next(Activity activity) {
        // Each call removes the next queued started intent, so calls must follow the order of the
        // clicks that started them.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void guestProfileShowsLoginAndSettingsOnly() {
        View profile = profile();
        // Without a login the profile shows the guest account name and offers the login entry.
        assertEquals("guest", text(profile, R.id.profile_login_name));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_gotologin).getVisibility());
        // The four personal entries are hidden for a guest; only settings stays reachable.
        for (int entry : new int[]{R.id.profile_quote, R.id.profile_order, R.id.profile_collect, R.id.profile_comment}) {
            assertEquals(View.GONE, profile.findViewById(entry).getVisibility());
        }
        profile.findViewById(R.id.profile_settings).performClick();
        assertEquals("cn.ixnetec.solar.zjn.activity.SettingsActivity", next(main).getComponent().getClassName());
    }

    @Test
    public void accountLoginStoresTheTokenAndRestartsTheMainScreen() {
        View profile = profile();
        pump(1500);
        profile.findViewById(R.id.profile_login_status).performClick();
        Intent request = next(main);
        // The login screen is started from the exact intent the profile sent, so its result can
        // later be handed back to main.
        LoginActivity login = start(request);
        ((EditText) login.findViewById(R.id.username)).setText("demo");
        ((EditText) login.findViewById(R.id.password)).setText("demo123");
        login.findViewById(R.id.submit).performClick();
        // Login completes asynchronously; the test waits until CCApplication reports it before
        // checking the result.
        waitFor(CCApplication::isLogin);
        idleFor(2000);
        assertTrue(login.isFinishing());
        assertEquals(LoginActivity.ACTIVITY_RESULT_SUCCESS, shadowOf(login).getResultCode());
        // The token held in memory and the one stored in ZDB must match, and the plain password is
        // kept for the goto_value exchange used by link modules.
        assertEquals(CCApplication.getToken().getToken(), new ZDB().fecthToken().getToken());
        assertEquals("demo123", new ZDB().fecthGotoValue().getPassword());

        // Returning the login result to main makes it restart itself: the next started activity is
        // MainActivity, and cached content and modules are cleared.
        shadowOf(main).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals(MainActivity.class.getName(), next(main).getComponent().getClassName());
        assertTrue(new ZDB().fecthContent(1, null, 0).isEmpty());
        // fecthModule may return null or an empty list after the reset; both count as cleared.
        assertTrue(new ZDB().fecthModule() == null || new ZDB().fecthModule().isEmpty());

        // A fresh main is built for the logged-in state; the nickname arrives through a later
        // request, hence the wait.
        View loggedIn = profile();
        waitFor(() -> text(loggedIn, R.id.profile_nickname).equals("张三"));
        assertEquals("demo", text(loggedIn, R.id.profile_login_name));
        String[] screens = {"QuoteActivity", "OrderActivity", "CollectActivity", "CommentActivity", "SettingsActivity"};
        int[] entries = {R.id.profile_quote, R.id.profile_order, R.id.profile_collect, R.id.profile_comment, R.id.profile_settings};
        // entries and screens are parallel arrays: clicking the entry at an index must start the
        // screen at the same index.
        for (int i = 0; i < entries.length; i++) {
            loggedIn.findViewById(entries[i]).performClick();
            assertEquals("cn.ixnetec.solar.zjn.activity." + screens[i], next(main).getComponent().getClassName());
        }
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStoresNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("demo");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.submit).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The error toast is the only feedback; the next checks confirm the failed attempt left
        // the token at guest and stored no goto_value record.
        assertEquals(login.getString(R.string.username_password_error), ShadowToast.getTextOfLatestToast());
        assertFalse(CCApplication.isLogin());
        assertEquals("guest", new ZDB().fecthToken().getToken());
        assertNull(new ZDB().fecthGotoValue());
    }

    @Test
    public void qqLoginTakesTheQqResultAndShowsANicknameAccount() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_for_qq).performClick();
        // The QQ result is delivered as an activity result whose response extra holds the login
        // JSON with the openid and access token.
        Intent fromQq = new Intent().putExtra("response",
                "{\"ret\":0,\"openid\":\"QQ-OPENID-1\",\"access_token\":\"qq-access\",\"pay_token\":\"pay\",\"expires_in\":\"7776000\",\"pf\":\"desktop_m_qq\"}");
        shadowOf(login).callOnActivityResult(11101, Activity.RESULT_OK, fromQq);
        // The app logs in with the QQ data on its own; the test waits for that and then checks the
        // token type, the stored openid and the openid held by the QQ SDK instance.
        waitFor(() -> CCApplication.isLogin());
        assertEquals("qq", CCApplication.getToken().getType());
        assertEquals("QQ-OPENID-1", new ZDB().fecthOAuthQQ().getOpenid());
        assertEquals("QQ-OPENID-1", CCApplication.mTencent.getQQToken().getOpenId());

        View profile = profile();
        // A QQ account's login name is built as qq_ plus the openid, and that name is hidden on
        // the profile.
        waitFor(() -> text(profile, R.id.profile_login_name).equals("qq_QQ-OPENID-1"));
        assertEquals(View.GONE, profile.findViewById(R.id.profile_login_name).getVisibility());
        UserInfomationActivity info = Robolectric.buildActivity(UserInfomationActivity.class).setup().get();
        // Username and password change are hidden for third-party accounts, and the type line
        // names QQ.
        assertEquals(View.GONE, info.findViewById(R.id.item_username).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.item_update_password).getVisibility());
        assertEquals("Account: QQ", text(info.getWindow().getDecorView(), R.id.type));

        info.findViewById(R.id.logout).performClick();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // After logout, tapping QQ login again must show one more dialog; comparing counts avoids
        // depending on dialogs shown earlier in the test.
        int shown = ShadowDialog.getShownDialogs().size();
        again.findViewById(R.id.login_for_qq).performClick();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void weChatLoginSendsTheAuthRequestAndPostsTheStoredOAuthData() {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        login.findViewById(R.id.login_for_weixin).performClick();
        // The progress dialog shown on the tap is kept so the test can later check that it closes.
        Dialog hud = ShadowDialog.getLatestDialog();
        Intent open = next(login);
        assertEquals("open", open.getStringExtra("start"));
        // Starting WXEntryActivity with start=open sends the auth request and finishes
        // immediately.
        WXEntryActivity entry = start(open);
        assertTrue(entry.isFinishing());

        // A second instance, built without the start extra, receives onResp directly with a
        // success response.
        WXEntryActivity answer = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "wx-code";
        answer.onResp(resp);
        assertTrue(answer.isFinishing());
        assertTrue(LoginActivity.IS_WX_LOGIN_SUCCESS);
        assertEquals("wx-code", LoginActivity.WX_CODE);
        // Resuming LoginActivity consumes the success flag, resetting it, and begins the token
        // exchange, which fails here and closes the dialog.
        screen.pause().resume();
        assertFalse(LoginActivity.IS_WX_LOGIN_SUCCESS);
        waitFor(() -> !hud.isShowing()); // WeChat's token service can't be reached here

        // What the app stores from WeChat's own answers, which can't be had here.
        UserOAuthForWXDTO wx = CCUtils.formJsonObject("{\"openid\":\"WX-OPENID-1\",\"access_token\":\"wx-access\",\"refresh_token\":\"wx-refresh\"}", UserOAuthForWXDTO.class);
        wx.setNickname("Sunny");
        wx.setPrivilege(List.of("CHINAUNICOM"));
        new ZDB().updateOAuthWX(wx);
        // setOAuthWX reads the stored OAuth record and logs in with it as a wx account.
        login.setOAuthWX();
        waitFor(() -> CCApplication.isLogin());
        assertEquals("wx", CCApplication.getToken().getType());
        // The privilege list is stored in string form; a single entry reads back as that entry.
        assertEquals("CHINAUNICOM", new ZDB().fecthOAuthWX().getPrivilegeToString());
        assertEquals("wx-refresh", new ZDB().fecthOAuthWX().getRefersh_token());
    }

    @Test
    public void userInformationShowsTheAccountAndLogsOut() {
        // Logs in directly, skipping the profile flow that the earlier test covers.
        login("demo", "demo123");
        View profile = profile();
        waitFor(() -> text(profile, R.id.profile_nickname).equals("张三"));
        UserInfomationActivity info = Robolectric.buildActivity(UserInfomationActivity.class).setup().get();
        View screen = info.getWindow().getDecorView();
        assertEquals("Username: demo", text(screen, R.id.username));
        assertEquals("Full name: 张三", text(screen, R.id.realname));
        assertEquals(View.VISIBLE, info.findViewById(R.id.item_update_password).getVisibility());
        info.findViewById(R.id.item_update_password).performClick();
        assertEquals(UpdatePasswordActivity.class.getName(), next(info).getComponent().getClassName());

        info.findViewById(R.id.logout).performClick();
        // Logout sets the logout result code, restarts MainActivity, resets the stored user to
        // guest and drops the goto_value record.
        assertEquals(UserInfomationActivity.ACTIVITY_RESULT_LOGOUT, shadowOf(info).getResultCode());
        assertEquals(MainActivity.class.getName(), next(info).getComponent().getClassName());
        assertFalse(CCApplication.isLogin());
        assertEquals("guest", new ZDB().fecthUserinfo().getUsername());
        assertNull(new ZDB().fecthGotoValue());
    }

    @Test
    public void changePasswordChecksTheFieldsAndStoresTheNewPassword() {
        login("demo", "demo123");
        UpdatePasswordActivity update = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
        EditText old = update.findViewById(R.id.old_password);
        EditText fresh = update.findViewById(R.id.new_password);
        EditText check = update.findViewById(R.id.new_check_password);
        View submit = update.findViewById(R.id.submit_password);

        // The first submit has only the old password and the second has mismatched new ones;
        // neither may reach the server, which the recorded requests confirm.
        old.setText("demo123");
        submit.performClick();
        fresh.setText("sun2026");
        check.setText("sun2027");
        submit.performClick();
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests.contains("update_password"));

        // With matching new passwords but a wrong old one, the server rejects the change and the
        // screen stays open.
        old.setText("wrong");
        check.setText("sun2026");
        submit.performClick();
        waitFor(() -> "原密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(update.isFinishing());

        // Success finishes the screen and stores the new password for later goto_value requests.
        old.setText("demo123");
        submit.performClick();
        waitFor(update::isFinishing);
        assertEquals("sun2026", new ZDB().fecthGotoValue().getPassword());
    }
}
