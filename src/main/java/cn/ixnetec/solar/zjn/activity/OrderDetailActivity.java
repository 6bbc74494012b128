/*
 * Shows one order's fields in a form and either creates a new order or cancels an existing one.
 * onCreate reads an OrderDTO ("data") and an "enabled" flag from the launching intent; when no
 * order is passed, it starts a blank, editable form. Submit posts the field values to
 * "order_data_insert", merges the returned orders into the local ZDB and finishes once the
 * progress HUD closes. Cancel asks for confirmation, then calls "order_update_status_cancel" with
 * the order id. Each path records its result through onResult before finishing, so the caller can
 * tell what happened.
 */
package cn.ixnetec.solar.zjn.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixnetec.solar.zjn.R;
import cn.ixnetec.solar.zjn.database.ZDB;
import cn.ixnetec.solar.zjn.database.dto.OrderDTO;
import cn.ixnetec.solar.zjn.network.ZAPI;
import cn.ixnetec.solar.zjn.utils.CCUtils;
import cn.ixnetec.solar.zjn.view.dialog.CustomAlertDialog;
import cn.ixnetec.solar.zjn.view.loadingview.ProgressCallback;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 用于生成订单、查看订单详情及取消订单
 */
@ContentView(R.layout.activity_order_detail)
public class OrderDetailActivity extends CCActivity {
    @ViewInject(R.id.company_name)
    private EditText company_name;

    @ViewInject(R.id.contact_name)
    private EditText contact_name;

    @ViewInject(R.id.contact_phone)
    private EditText contact_phone;

    @ViewInject(R.id.contact_email)
    private EditText contact_email;

    @ViewInject(R.id.contact_address)
    private EditText contact_address;

    @ViewInject(R.id.delivery_address)
    private EditText delivery_address;

    @ViewInject(R.id.product_name)
    private EditText product_name;

    @ViewInject(R.id.elapsed_time)
    private EditText elapsed_time;

    @ViewInject(R.id.note)
    private EditText note;

    /**
     * The order being shown. onCreate replaces it with an empty OrderDTO when the intent carries
     * none, so the code after that check never sees null here.
     */
    private OrderDTO data;
    /**
     * True when the form may be edited and submitted. It is forced to true for a new order,
     * whatever the intent extra says.
     */
    private boolean enabled;

    /**
     * 后退图标
     */
    @ViewInject(R.id.GobackIcon)
    private View backIcon;
    /**
     * 后退文字
     */
    @ViewInject(R.id.GobackText)
    private View backText;

    /**
     * 头部标题
     */
    @ViewInject(R.id.TitleText)
    private TextView titleText;

    @ViewInject(R.id.submit)
    private Button submit;

    @ViewInject(R.id.cancel)
    private Button cancel;

    /**
     * Created afresh on each submit click and passed to CCUtils.scheduleDismiss by both the
     * success and the error callback.
     */
    private KProgressHUD hud;

    /**
     * Local store that receives the orders returned by the create request.
     */
    ZDB db = new ZDB();

    /**
     * Result codes passed to setResult. NO_OPTIONS is 0, the same value as
     * Activity.RESULT_CANCELED, so a caller comparing against that constant treats a plain return
     * as a cancel.
     */
    public static final int NO_OPTIONS = 0;
    public static final int ORDER_CREATE_SUCCESS = 200;
    public static final int ORDER_CANCEL_SUCCESS = 300;

    /**
     * Maps the server's status codes "0" to "3" to localized labels. It is filled once when the
     * class loads, so x.app() must already return the application by then.
     */
    private static Map<String, String> status = new HashMap<>();

    static {
        status.put("0", x.app().getString(R.string.processing));
        status.put("1", x.app().getString(R.string.canceled));
        status.put("2", x.app().getString(R.string.completed));
        status.put("3", x.app().getString(R.string.stop_it));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Intent intent = getIntent();
        // Both extras are optional: a missing "data" gives null and a missing "enabled" gives
        // false.
        data = (OrderDTO) intent.getSerializableExtra("data");
        enabled = intent.getBooleanExtra("enabled", false);
        // The default result is set before any user action, so leaving through the back controls
        // or the system back key reports NO_OPTIONS.
        onResult(NO_OPTIONS);

        // A null order puts the screen in create mode: an empty DTO supplies the field texts and
        // editing is switched on.
        if (CCUtils.isNull(data)) {
            data = new OrderDTO();
            enabled = true;
        }
        company_name.setText(data.getCompany_name());
        contact_name.setText(data.getContact_name());
        contact_phone.setText(data.getContact_phone());
        contact_email.setText(data.getContact_email());
        contact_address.setText(data.getContact_address());
        delivery_address.setText(data.getDelivery_address());
        product_name.setText(data.getProduct_name());
        elapsed_time.setText(data.getElapsed_time());
        note.setText(data.getNote());

        company_name.setEnabled(enabled);
        contact_name.setEnabled(enabled);
        contact_phone.setEnabled(enabled);
        contact_email.setEnabled(enabled);
        contact_address.setEnabled(enabled);
        delivery_address.setEnabled(enabled);
        product_name.setEnabled(enabled);
        elapsed_time.setEnabled(enabled);
        note.setEnabled(enabled);

        // Read-only view: submit is hidden, and cancel appears only when the status code is "0"
        // (processing in the status map). Any other code, including null, hides cancel.
        if (!enabled) {
            submit.setVisibility(View.GONE);
            if ("0".equalsIgnoreCase(data.getStatus())) {
                cancel.setVisibility(View.VISIBLE);
            } else {
                cancel.setVisibility(View.GONE);
            }
        } else {
            // Create mode shows only submit and switches the title to the create text.
            submit.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.GONE);
            titleText.setText(getString(R.string.create_order));
        }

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

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The HUD is shown before the request; success and failure both dismiss it.
                hud = KProgressHUD.create(OrderDetailActivity.this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                hud.show();
                // Values are read at click time, so the text currently in the fields is what gets
                // sent.
                String company_name_val = company_name.getEditableText().toString();
                String contact_name_val = contact_name.getEditableText().toString();
                String contact_phone_val = contact_phone.getEditableText().toString();
                String contact_email_val = contact_email.getEditableText().toString();
                String contact_address_val = contact_address.getEditableText().toString();
                String delivery_address_val = delivery_address.getEditableText().toString();
                String product_name_val = product_name.getEditableText().toString();
                String elapsed_time_val = elapsed_time.getEditableText().toString();
                String note_val = note.getEditableText().toString();
                ZAPI.ZRequestParams zparam = new ZAPI.ZRequestParams();
                zparam.put("company_name", company_name_val);
                // company_address and product_price are always sent as empty strings, because this
                // form has no fields for them.
                zparam.put("company_address", "");
                zparam.put("contact_name", contact_name_val);
                zparam.put("contact_phone", contact_phone_val);
                zparam.put("contact_email", contact_email_val);
                zparam.put("contact_address", contact_address_val);
                zparam.put("delivery_address", delivery_address_val);
                zparam.put("product_name", product_name_val);
                zparam.put("product_price", "");
                zparam.put("elapsed_time", elapsed_time_val);
                zparam.put("note", note_val);
                ZAPI.post("order_data_insert", zparam, new ZAPI.ZCallback() {
                    @Override
                    public void onSuccess(String data) {
                        // Inside this callback, data is the response body string and shadows the
                        // order field. It is parsed as an OrderDTO array and merged into ZDB.
                        super.onSuccess(data);
                        db.updateOrder(CCUtils.formJson(data, OrderDTO[].class));
                        // The result is set before the 2000 ms delayed dismiss, so it is already
                        // in place when finish runs in the callback.
                        onResult(ORDER_CREATE_SUCCESS);
                        CCUtils.scheduleDismiss(hud, 2000L, new ProgressCallback() {

                            @Override
                            public void callback() {
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        // On failure the HUD closes after 1000 ms, the result stays NO_OPTIONS and
                        // the activity stays open with the entered values.
                        CCUtils.scheduleDismiss(hud, 1000);
                    }
                });
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is sent until the positive button is pressed; the negative button only
                // closes the dialog.
                CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(OrderDetailActivity.this);
                builder.setMessage(getString(R.string.confirm_cancel_order));
                builder.setTitle(getString(R.string.cancel_order));
                builder.setPositiveButton(getString(R.string.confirm_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                ZAPI.ZRequestParams zparam = new ZAPI.ZRequestParams();
                                // The id comes from the order passed in, because cancel is visible
                                // only for an existing order in read-only mode.
                                zparam.put("i", data.getId());
                                ZAPI.get("order_update_status_cancel", zparam, new ZAPI.ZCallback() {
                                    @Override
                                    public void onSuccess(String data) {
                                        super.onSuccess(data);
                                        // The result is set and the screen closed only when the
                                        // cancel request succeeds.
                                        onResult(ORDER_CANCEL_SUCCESS);
                                        finish();
                                    }
                                });
                            }
                        });
                builder.setNegativeButton(getString(R.string.not_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        });
    }

    /**
     * Wraps setResult so that every exit path sets its code through one method.
     */
    private void onResult(int resultCode) {
        setResult(resultCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes each form field to CCUtils.hideSoftInputFromWindow on every resume, in addition
        // to the STATE_ALWAYS_HIDDEN mode set in onCreate.
        CCUtils.hideSoftInputFromWindow(company_name);
        CCUtils.hideSoftInputFromWindow(contact_name);
        CCUtils.hideSoftInputFromWindow(contact_phone);
        CCUtils.hideSoftInputFromWindow(contact_email);
        CCUtils.hideSoftInputFromWindow(contact_address);
        CCUtils.hideSoftInputFromWindow(delivery_address);
        CCUtils.hideSoftInputFromWindow(product_name);
        CCUtils.hideSoftInputFromWindow(elapsed_time);
        CCUtils.hideSoftInputFromWindow(note);
    }
}
