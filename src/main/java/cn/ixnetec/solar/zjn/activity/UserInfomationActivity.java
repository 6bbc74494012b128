/*
 * Shows the stored user's profile and offers logout and password change. onCreate reads the user
 * record from the local database and picks labels by its type: qq and wx accounts show a nickname
 * and hide the username row, while system accounts show the username and full name. The logout and
 * password rows are shown or hidden according to the login state. Logout sets a result code for
 * the caller and then relaunches the main screen.
 */
package cn.ixnetec.solar.zjn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ixnetec.solar.zjn.CCApplication;
import cn.ixnetec.solar.zjn.R;
import cn.ixnetec.solar.zjn.database.ZDB;
import cn.ixnetec.solar.zjn.database.dto.UserInfoDTO;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_userinfomation)
public class UserInfomationActivity extends CCActivity {
    @ViewInject(R.id.username)
    private TextView username;
    @ViewInject(R.id.realname)
    private TextView realname;
    @ViewInject(R.id.type)
    private TextView type;

    @ViewInject(R.id.logout)
    private View logout;
    @ViewInject(R.id.item_update_password)
    private View item_update_password;
    @ViewInject(R.id.item_username)
    private View item_username;

    private ZDB db = new ZDB();

    /**
     * Result codes for the caller; logout sets ACTIVITY_RESULT_LOGOUT.
     */
    public static final int ACTIVITY_RESULT_NOOPTION = 100;
    public static final int ACTIVITY_RESULT_LOGOUT = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        UserInfoDTO dto = db.fecthUserinfo();
        // Type matching ignores case. A type outside these three leaves the labels as the layout
        // defines them.
        if ("qq".equalsIgnoreCase(dto.getType())) {
            item_username.setVisibility(View.GONE);
            realname.setText(getString(R.string.userinfo_nickname).concat(dto.getRealname()));
            type.setText(getString(R.string.userinfo_type).concat(getString(R.string.userinfo_authority_qq)));
        } else if ("wx".equalsIgnoreCase(dto.getType())) {
            item_username.setVisibility(View.GONE);
            realname.setText(getString(R.string.userinfo_nickname).concat(dto.getRealname()));
            type.setText(getString(R.string.userinfo_type).concat(getString(R.string.userinfo_authority_wx)));
        } else if ("system".equalsIgnoreCase(dto.getType())) {
            item_username.setVisibility(View.VISIBLE);
            username.setText(getString(R.string.userinfo_username).concat(dto.getUsername()));
            realname.setText(getString(R.string.userinfo_fullname).concat(dto.getRealname()));
            type.setText(getString(R.string.userinfo_type).concat(getString(R.string.userinfo_authority_system)));
        }

        // Hidden when no one is logged in, so the logout listener below can't be reached by a tap
        // in that state.
        if (CCApplication.isNotLogin()) {
            logout.setVisibility(View.GONE);
        }
        // Password change is offered only to logged-in system accounts.
        if (CCApplication.isLogin() && db.fecthUserinfo().getType().equalsIgnoreCase("system")){
            item_update_password.setVisibility(View.VISIBLE);

        }else{
            item_update_password.setVisibility(View.GONE);
        }
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored goto value is cleared on every tap, even when no one is logged in.
                // The logout itself runs only for a logged-in user.
                db.clearGotoValue();
                if (CCApplication.isLogin()) {
                    CCApplication.clearLogout();
                    // Set before relaunching so the caller receives 200 when the clear-top launch
                    // finishes this screen.
                    setResult(ACTIVITY_RESULT_LOGOUT);
                    restart();
                }
            }
        });
        item_update_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(UserInfomationActivity.this, UpdatePasswordActivity.class);
                startActivity(intent);
            }
        });
    }

    private void restart() {
        Intent it = new Intent(this, MainActivity.class);
        // Clear-top with a new task brings the main screen forward and finishes the screens
        // stacked on it, including this one.
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(it);
    }
}
