/*
 * Changes the account password. The submit button checks that all three fields are filled and that
 * the two new entries match, then posts the old and new passwords to the server. Only a response
 * body of exactly 200 counts as success: the new password is then written to the local database
 * and the screen closes. Any other reply shows a tip saying the old password is wrong.
 */
package cn.ixnetec.solar.zjn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixnetec.solar.zjn.R;
import cn.ixnetec.solar.zjn.database.ZDB;
import cn.ixnetec.solar.zjn.network.ZAPI;
import cn.ixnetec.solar.zjn.utils.CCUtils;

public class UpdatePasswordActivity extends CCActivity {
    private TextView oPwd;
    private TextView nPwd;
    private TextView cPwd;
    private Button button;
    /**
     * Local user store, where the new password is saved only after the server accepts it.
     */
    ZDB db = new ZDB();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        initView();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String oPassword = oPwd.getText().toString();
                final String nPassword = nPwd.getText().toString();
                String cPassword = cPwd.getText().toString();
                // Nothing happens while any field is still empty
                if (!CCUtils.isEmpty(oPassword) && !CCUtils.isEmpty(nPassword) && !CCUtils.isEmpty(cPassword)) {
                    // A mismatch between the two new entries shows a tip and sends nothing.
                    if (!cPassword.equals(nPassword)) {
                        showTip("两次密码输入不一致");
                    } else {
                        ZAPI.ZRequestParams params = new ZAPI.ZRequestParams();
                        params.put("oldPassword", oPassword);
                        params.put("newPassword", nPassword);
                        ZAPI.post("update_password", params, new ZAPI.ZCallback() {
                            @Override
                            public void onSuccess(String response) {
                                super.onSuccess(response);
                                // The body is compared as a string, so any other body, such as an
                                // error message, reports the old password as wrong.
                                if (response.equals("200")) {
                                    db.updatePassword(nPassword);
                                    showTip("密码已成功修改");
                                    finish();
                                } else {
                                    showTip("原密码不正确");
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    private void showTip(String tip) {
        Toast.makeText(UpdatePasswordActivity.this, tip, Toast.LENGTH_SHORT).show();
    }

    /**
     * Must run before the click listener is set, because it fills the button field that onCreate
     * uses next.
     */
    private void initView() {
        oPwd = (TextView) findViewById(R.id.old_password);
        nPwd = (TextView) findViewById(R.id.new_password);
        cPwd = (TextView) findViewById(R.id.new_check_password);

        button = (Button) findViewById(R.id.submit_password);
    }
}
