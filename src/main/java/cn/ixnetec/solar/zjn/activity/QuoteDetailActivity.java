/*
 * Shows one quote's fields and creates a new quote when opened without one. onCreate takes a
 * QuoteDTO and an "enabled" flag from the intent. With no quote it shows a blank, editable form;
 * otherwise it shows a read-only form that also displays the price. Submit posts the entered
 * values to "quote_data_insert", merges the returned quotes into ZDB and finishes once the
 * progress HUD closes. The activity result starts as NO_OPTIONS and becomes QUOTE_CREATE_SUCCESS
 * only after a successful submit.
 */
package cn.ixnetec.solar.zjn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixnetec.solar.zjn.R;
import cn.ixnetec.solar.zjn.database.ZDB;
import cn.ixnetec.solar.zjn.database.dto.QuoteDTO;
import cn.ixnetec.solar.zjn.network.ZAPI;
import cn.ixnetec.solar.zjn.utils.CCUtils;
import cn.ixnetec.solar.zjn.view.loadingview.ProgressCallback;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 报价详情页，用于新建报价或查看报价详情
 */
@ContentView(R.layout.activity_quote_detail)
public class QuoteDetailActivity extends CCActivity {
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
     * Price field. It is filled from the quote but is not switched by the enabled flag; instead
     * its container, product_price_view, is visible only in read-only mode.
     */
    @ViewInject(R.id.product_price)
    private EditText product_price;

    @ViewInject(R.id.product_price_view)
    private View product_price_view;

    /**
     * The quote being shown. onCreate replaces it with an empty QuoteDTO when none is passed, so
     * it is non-null from then on.
     */
    private QuoteDTO data;
    /**
     * True in create mode. It is forced to true when no quote arrives, whatever the extra says.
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

    private KProgressHUD hud;

    ZDB db = new ZDB();

    /**
     * Result codes for setResult. QuoteActivity compares them only against RESULT_CANCELED (0), so
     * each of these values counts as a change there.
     */
    public static final int NO_OPTIONS = 1;
    public static final int QUOTE_CREATE_SUCCESS = 400;
    public static final int ORDER_CANCEL_SUCCESS = 500;

    /**
     * Maps status codes "0" to "3" to localized labels. It is filled at class load, so x.app()
     * must already return the application by then.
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
        data = (QuoteDTO) intent.getSerializableExtra("data");
        enabled = intent.getBooleanExtra("enabled", false);
        // The default result is set before any user action, so any exit without a successful
        // submit reports NO_OPTIONS.
        onResult(NO_OPTIONS);

        // A null quote puts the screen in create mode, using an empty DTO for the field texts.
        if (CCUtils.isNull(data)) {
            data = new QuoteDTO();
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
        // The price is written into its field in both modes; in create mode its container is
        // hidden.
        product_price.setText(data.getProduct_price());

        company_name.setEnabled(enabled);
        contact_name.setEnabled(enabled);
        contact_phone.setEnabled(enabled);
        contact_email.setEnabled(enabled);
        contact_address.setEnabled(enabled);
        delivery_address.setEnabled(enabled);
        product_name.setEnabled(enabled);
        elapsed_time.setEnabled(enabled);
        note.setEnabled(enabled);

        // Read-only view: both buttons are hidden and the price row is shown. An empty price is
        // replaced with the not-quoted text, so a label appears instead of a blank field.
        if (!enabled) {
            submit.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
            product_price_view.setVisibility(View.VISIBLE);
            if (CCUtils.isEmpty(data.getProduct_price())) {
                product_price.setText(getString(R.string.not_quoted));
            }
        } else {
            submit.setVisibility(View.VISIBLE);
            // cancel stays hidden in both modes, and this class attaches no listener to it.
            cancel.setVisibility(View.GONE);
            titleText.setText(getString(R.string.create_quote));
            product_price_view.setVisibility(View.GONE);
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
                hud = KProgressHUD.create(QuoteDetailActivity.this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                hud.show();
                // Values are read at click time. The price field is not read; product_price and
                // company_address go out as empty strings.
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
                ZAPI.post("quote_data_insert", zparam, new ZAPI.ZCallback() {
                    @Override
                    public void onSuccess(String data) {
                        // Inside this callback, data is the response body string and shadows the
                        // quote field. It is parsed as a QuoteDTO array and merged into ZDB.
                        super.onSuccess(data);
                        db.updateQuote(CCUtils.formJson(data, QuoteDTO[].class));
                        // The result is set before the 2000 ms delayed dismiss, so it is already
                        // in place when finish runs in the callback.
                        onResult(QUOTE_CREATE_SUCCESS);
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
                        // the form stays open with the entered values.
                        CCUtils.scheduleDismiss(hud, 1000);
                    }
                });
            }
        });
    }

    /**
     * Wraps setResult so the default and success codes are set through one method.
     */
    private void onResult(int resultCode) {
        setResult(resultCode);
    }

    @Override
    protected void onResume() {
        // Passes the form fields to CCUtils.hideSoftInputFromWindow on every resume, in addition
        // to the STATE_ALWAYS_HIDDEN mode set in onCreate.
        super.onResume();
        CCUtils.hideSoftInputFromWindow(company_name);
        CCUtils.hideSoftInputFromWindow(contact_name);
        CCUtils.hideSoftInputFromWindow(contact_phone);
        CCUtils.hideSoftInputFromWindow(contact_email);
        CCUtils.hideSoftInputFromWindow(contact_address);
        CCUtils.hideSoftInputFromWindow(product_name);
        CCUtils.hideSoftInputFromWindow(elapsed_time);
        CCUtils.hideSoftInputFromWindow(note);
        CCUtils.hideSoftInputFromWindow(product_price);
    }
}
