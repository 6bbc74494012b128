/*
 * Shows the profile tab, switching between a logged-out and a logged-in layout each time the
 * fragment resumes, based on CCApplication.isNotLogin(). The logged-in layout also fetches
 * user_info from the server, stores it through ZDB, and fills the name, nickname and avatar from
 * the stored copy. The status row opens either the login or the user-info activity for a result,
 * and onActivityResult reacts to the result codes those activities return. The other rows start
 * activities whose class names come from string resources.
 */
package cn.ixnetec.solar.zjn.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixnetec.solar.zjn.CCApplication;
import cn.ixnetec.solar.zjn.R;
import cn.ixnetec.solar.zjn.activity.MainActivity;
import cn.ixnetec.solar.zjn.database.ZDB;
import cn.ixnetec.solar.zjn.database.dto.UserInfoDTO;
import cn.ixnetec.solar.zjn.network.ZAPI;
import cn.ixnetec.solar.zjn.utils.CCUtils;
import cn.ixnetec.solar.zjn.utils.Settings;
import cn.ixnetec.solar.zjn.view.roundimage.RoundImageView;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * description:我的窗口
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * Used both as the request code for the login activity and as the result code that activity
     * must return to count as a successful login; any other result code is ignored.
     */
    public static final int ACTIVITY_REQUEST_LOGIN = 100;
    /**
     * Likewise the request code for the user-info activity and the result code it must return for
     * the fragment to switch to the logged-out layout.
     */
    public static final int ACTIVITY_REQUEST_INFO = 200;

    private RoundImageView profileImage;
    private TextView profileLoginName, profileNickname;
    private View profileGotologin, profileInformation, profileLoginStatus;
    private View profileQuote, profileOrder, profileCollect, profileComment, profileSettings;

    private View viewFragment;
    /**
     * Shared by the user_info success callback and onActivityResult, which write and clear local
     * tables through it.
     */
    private ZDB db = new ZDB();
    private Settings set = new Settings(x.app());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(getClass().getName(), "onCreateView");

        // The inflated view is cached in viewFragment, so when the fragment's view is recreated
        // the same tree is returned and the lookups, listeners and token init below run only once
        // per fragment instance.
        if (CCUtils.isNotNull(viewFragment)) {
            return viewFragment;
        }

        CCApplication.initToken();

        viewFragment = inflater.inflate(R.layout.fragment_profile, container, false);
        profileLoginStatus = viewFragment.findViewById(R.id.profile_login_status);
        profileImage = (RoundImageView) viewFragment.findViewById(R.id.profile_image);
        profileLoginName = (TextView) viewFragment.findViewById(R.id.profile_login_name);
        profileNickname = (TextView) viewFragment.findViewById(R.id.profile_nickname);
        profileGotologin = viewFragment.findViewById(R.id.profile_gotologin);
        profileInformation = viewFragment.findViewById(R.id.profile_info);
        profileQuote = viewFragment.findViewById(R.id.profile_quote);
        profileOrder = viewFragment.findViewById(R.id.profile_order);
        profileCollect = viewFragment.findViewById(R.id.profile_collect);
        profileComment = viewFragment.findViewById(R.id.profile_comment);
        profileSettings = viewFragment.findViewById(R.id.profile_settings);

        // profileGotologin and profileInformation are only shown or hidden by this class, never
        // given a listener here.
        profileLoginStatus.setOnClickListener(this);
        profileQuote.setOnClickListener(this);
        profileOrder.setOnClickListener(this);
        profileCollect.setOnClickListener(this);
        profileComment.setOnClickListener(this);
        profileSettings.setOnClickListener(this);
        return viewFragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-evaluated on every resume, so the layout follows login state changes made in other
        // activities, including the login and info activities this fragment starts.
        if (CCApplication.isNotLogin()) {
            setNotLoginView();
        } else {
            setLoginView();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The same row leads to login when logged out and to the user-info screen when logged
            // in; both use startActivityForResult so onActivityResult can react to the outcome.
            case R.id.profile_login_status:
                if (CCApplication.isNotLogin()) {
                    Log.e("Login Status", "未登录");
                    gotoLogin();
                } else {
                    Log.e("Login Status", "已登录");
                    gotoInfo();
                }
                break;
            // Each remaining row builds an explicit intent from a class name stored in a string
            // resource, so the target activity is chosen by resources rather than by a class
            // reference.
            case R.id.profile_quote:
                Intent quoteIntent = new Intent();
                quoteIntent.setClassName(getActivity(), getString(R.string.QUOTE_ACTIVITY));
                startActivity(quoteIntent);
                break;
            case R.id.profile_order:
                Intent orderIntent = new Intent();
                orderIntent.setClassName(getActivity(), getString(R.string.ORDER_ACTIVITY));
                startActivity(orderIntent);
                break;
            case R.id.profile_collect:
                Intent collectIntent = new Intent();
                collectIntent.setClassName(getActivity(), getString(R.string.COLLECT_ACTIVITY));
                startActivity(collectIntent);
                break;
            case R.id.profile_comment:
                Intent commentIntent = new Intent();
                commentIntent.setClassName(getActivity(), getString(R.string.COMMENT_ACTIVITY));
                startActivity(commentIntent);
                break;
            case R.id.profile_settings:
                Intent settingsIntent = new Intent();
                settingsIntent.setClassName(getActivity(), getString(R.string.SETTINGS_ACTIVITY));
                startActivity(settingsIntent);
                break;
        }
    }

    /**
     * 处理未登录窗口
     */
    private void setNotLoginView() {
        // The logged-out layout still shows username and real name taken from
        // CCApplication.getUserinfo(), hides the user-specific rows and keeps only settings, with
        // the profile_settings_d view hidden.
        profileImage.setImageResource(R.drawable.profile_default);
        profileLoginName.setVisibility(View.VISIBLE);
        profileNickname.setVisibility(View.VISIBLE);
        profileGotologin.setVisibility(View.VISIBLE);
        profileInformation.setVisibility(View.GONE);
        UserInfoDTO dto = CCApplication.getUserinfo();
        profileLoginName.setText(dto.getUsername());
        profileNickname.setText(dto.getRealname());

        profileQuote.setVisibility(View.GONE);
        profileOrder.setVisibility(View.GONE);
        profileCollect.setVisibility(View.GONE);
        profileComment.setVisibility(View.GONE);
        profileSettings.setVisibility(View.VISIBLE);
        viewFragment.findViewById(R.id.profile_settings_d).setVisibility(View.GONE);
        viewFragment.findViewById(R.id.profile_function).setVisibility(View.VISIBLE);
    }

    /**
     * 处理已登录窗口
     */
    private void setLoginView() {
        // Visibility is set before the request so the logged-in layout appears at once; names and
        // avatar change only when the user_info response arrives.
        profileLoginName.setVisibility(View.VISIBLE);
        profileNickname.setVisibility(View.VISIBLE);
        profileGotologin.setVisibility(View.GONE);
        profileInformation.setVisibility(View.VISIBLE);

        profileQuote.setVisibility(View.VISIBLE);
        profileOrder.setVisibility(View.VISIBLE);
        profileCollect.setVisibility(View.VISIBLE);
        profileComment.setVisibility(View.VISIBLE);
        profileSettings.setVisibility(View.VISIBLE);
        viewFragment.findViewById(R.id.profile_settings_d).setVisibility(View.VISIBLE);
        viewFragment.findViewById(R.id.profile_function).setVisibility(View.VISIBLE);

        ZAPI.ZRequestParams zparam = new ZAPI.ZRequestParams();
        ZAPI.get("user_info", zparam, new ZAPI.ZCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                UserInfoDTO dto = CCUtils.formJsonObject(response, UserInfoDTO.class);

                // The response is written to the database first and then read back, so both
                // CCApplication's copy and the displayed values come from the stored record rather
                // than from the parsed DTO.
                db.updateUserinfo(dto);
                CCApplication.setUserinfo(db.fecthUserinfo());

                UserInfoDTO userinfo = db.fecthUserinfo();
                profileLoginName.setText(userinfo.getUsername());
                profileNickname.setText(userinfo.getRealname());

                // For qq and wx accounts the login name is hidden, for system accounts it is
                // shown, and any other type keeps the VISIBLE state set at the start of
                // setLoginView.
                if ("qq".equalsIgnoreCase(userinfo.getType()) || "wx".equalsIgnoreCase(userinfo.getType())) {
                    profileLoginName.setVisibility(View.GONE);
                } else if ("system".equalsIgnoreCase(userinfo.getType())) {
                    profileLoginName.setVisibility(View.VISIBLE);
                }

                // With a thumbnail URL the image is bound through CCUtils.imageBind, showing the
                // circle placeholder while loading and on failure; with an empty one the default
                // profile drawable is used.
                if (CCUtils.isNotEmpty(userinfo.getThumbnail())) {
                    Log.e("Thumbnail URI", userinfo.getThumbnail());
                    ImageOptions imageOptions = new ImageOptions.Builder()
                            .setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
                            .setLoadingDrawableId(R.drawable.common_view_circle_default)
                            .setFailureDrawableId(R.drawable.common_view_circle_default)
                            .build();
                    CCUtils.imageBind(profileImage, userinfo.getThumbnail(), imageOptions);
                } else {
                    profileImage.setImageResource(R.drawable.profile_default);
                }
            }

            // Errors and completion only defer to the ZCallback base behaviour; the views keep
            // whatever they showed before the request.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }

    /**
     * Go到登录界面
     */
    public void gotoLogin() {
        Intent intent = new Intent();
        intent.setClassName(getActivity(), getString(R.string.LOGIN_ACTIVITY));
        startActivityForResult(intent, ACTIVITY_REQUEST_LOGIN);
    }

    /**
     * Go到个人信息界面
     */
    public void gotoInfo() {
        Intent intent = new Intent();
        intent.setClassName(getActivity(), getString(R.string.USERINFOMATION_ACTIVITY));
        startActivityForResult(intent, ACTIVITY_REQUEST_INFO);
    }

    /**
     * 回调事件处理
     *
     * @param requestCode 请求代码
     * @param resultCode  回复代码
     * @param data        数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("onActivityResult1", (requestCode == ACTIVITY_REQUEST_LOGIN) + "");
        Log.e("onActivityResult2", (resultCode == ACTIVITY_REQUEST_LOGIN) + "");
        Log.e("onActivityResult3", (requestCode == ACTIVITY_REQUEST_INFO) + "");
        Log.e("onActivityResult4", (resultCode == ACTIVITY_REQUEST_INFO) + "");

        // Example: login started with code 100 and returning result 100 clears stored content and
        // module data and restarts MainActivity; returning any other result, such as a cancel,
        // leaves everything as it is.
        if (requestCode == ACTIVITY_REQUEST_LOGIN) {
            if (resultCode == ACTIVITY_REQUEST_LOGIN) {
                // 登录成功时，清除本地的内容和模块数据
                db.clearContent();
                db.clearModule();
                // 回到主界面
                restart();
            }
        } else if (requestCode == ACTIVITY_REQUEST_INFO) {
            // When the info screen returns 200 the logged-out layout is applied here; onResume
            // then picks the layout again from the current login state.
            if (resultCode == ACTIVITY_REQUEST_INFO) {
                setNotLoginView();
            }
        }
    }

    /**
     * Restart
     */
    private void restart() {
        // FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing MainActivity in the task and
        // brings it to the front, so the app returns to the main screen with freshly cleared
        // content and module tables.
        Intent it = new Intent(getActivity(), MainActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(it);
    }

}
