/*
 * Supplies two click listeners for module buttons, each reading a ModuleDTO from the clicked
 * view's tag. The list listener opens the list screen with the module id. The URL listener first
 * asks the server for module_list, then either fetches a preview item by id and opens it with
 * comments on, or wraps the link, optionally appends an ID from the goto_value exchange, and opens
 * it through toUrl. All later steps run inside request callbacks, so nothing opens until the
 * responses arrive.
 */
package cn.ixnetec.solar.zjn.view.circlebtn;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import cn.ixnetec.solar.zjn.CCApplication;
import cn.ixnetec.solar.zjn.R;
import cn.ixnetec.solar.zjn.database.ZDB;
import cn.ixnetec.solar.zjn.database.dto.ContentDTO;
import cn.ixnetec.solar.zjn.database.dto.GotoValueDTO;
import cn.ixnetec.solar.zjn.database.dto.ModuleDTO;
import cn.ixnetec.solar.zjn.network.ZAPI;
import cn.ixnetec.solar.zjn.utils.CCUtils;

import java.util.LinkedList;
import java.util.List;

import org.xutils.x;

/**
 * 模块按钮的点击处理, 首页和【更多】界面共用
 */
public class CircleClickListeners {
    private final Context context;
    /**
     * Local store used both to save the fetched preview item and to read the stored goto_value
     * credentials.
     */
    private ZDB db = new ZDB();
    /**
     * Shared by every click on this instance: each URL click overwrites it before the goto_value
     * request, and that request's callback reads it back.
     */
    private String toTypeUrl = "";

    public CircleClickListeners(Context context) {
        this.context = context;
    }

    // 打开【列表】界面
    public final View.OnClickListener onListTypeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is expected to be a ModuleDTO; any other tag makes this cast throw.
            ModuleDTO dto = (ModuleDTO) v.getTag();
            Intent intent = new Intent();
            intent.putExtra("moduleId", dto.getId());
            // The target activity is resolved by class name from a string resource rather than by
            // a class reference.
            intent.setClassName(context, context.getString(R.string.CIRCLE_BUTTON_LIST_ACTIVITY));
            context.startActivity(intent);
        }
    };
    // 打开【链接】界面
    public final View.OnClickListener onUrlTypeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            final ModuleDTO dto = (ModuleDTO) view.getTag();

            // The module is queried again by type circle and its id; the answer, not the tapped
            // DTO, decides whether anything opens.
            ZAPI.ZRequestParams params = new ZAPI.ZRequestParams();
            params.put("type", "circle");
            params.put("id", dto.getId());
            ZAPI.get("module_list", params, new ZAPI.ZCallback() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    // The response is parsed as a JSON array of modules, but only its size is used
                    // below; the link itself always comes from the tapped dto.
                    List<ModuleDTO> v_dto = CCUtils.formJson(result, ModuleDTO[].class);
                    // An empty module list is treated as no access: a toast is shown and
                    // nothing is opened.
                    if (v_dto.size() == 0) {
                        Toast.makeText(x.app().getApplicationContext(), context.getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                    } else {
                        // Created once per response and filled later by whichever path runs,
                        // possibly inside a nested callback.
                        Intent intent = new Intent();
                        // A link containing this path anywhere, for example with a host in front
                        // of it, is treated as an in-app preview.
                        String onsite = "/index.php/ZAPI/content_preview";
                        // Links to the in-app content preview open through a fetch by
                        // content id. All other links go through toUrl, optionally with a
                        // goto_value ID.
                        if (CCUtils.isNotEmpty(dto.getTo_type_url()) && dto.getTo_type_url().indexOf(onsite) > -1) {
                            String url = dto.getTo_type_url();

                            // If there is no "i=", nothing is opened.
                            if (url.lastIndexOf("i=") > -1) {

                                // The id is the text after the last "=", so
                                // ".../content_preview?i=57" gives 57. If anything
                                // non-numeric follows it, parseInt throws
                                // NumberFormatException.
                                int quote_id = Integer.parseInt(url.substring(url.lastIndexOf("=") + 1));

                                ZAPI.ZRequestParams params = new ZAPI.ZRequestParams();
                                // The server returns the single content record with this id.
                                params.put("i", quote_id);

                                ZAPI.get("content_by_id", params, new ZAPI.ZCallback() {
                                    @Override
                                    public void onSuccess(String result) {
                                        super.onSuccess(result);
                                        ContentDTO c_dto = CCUtils.formJsonObject(result, ContentDTO.class);

                                        List<ContentDTO> list = new LinkedList<>();
                                        list.add(c_dto);
                                        // The fetched item is stored locally before the
                                        // preview opens.
                                        db.updateContentOne(list);

                                        intent.putExtra("quote_id", c_dto.getId());
                                        // The preview URL is the module link passed through
                                        // getWrapTokenUrl, not a URL built from the fetched
                                        // record.
                                        intent.putExtra("url", CCApplication.getWrapTokenUrl(dto.getTo_type_url()));
                                        // Sharing follows the fetched content's flag here, while
                                        // toUrl uses the module's own flag.
                                        intent.putExtra("is_share", c_dto.getIs_share());
                                        // In-app previews always allow comments. toUrl
                                        // always sends "false".
                                        intent.putExtra("is_comment", "true");
                                        intent.setClassName(context, context.getString(R.string.CIRCLE_BUTTON_URL_ACTIVITY));
                                        context.startActivity(intent);
                                    }
                                });
                            }
                        } else {
                            // This is a field, not a local. The goto_value callback
                            // appends to it and then passes it to toUrl.
                            toTypeUrl = CCApplication.getWrapTokenUrl(dto.getTo_type_url());
                            GotoValueDTO gotoValue = db.fecthGotoValue();

                            // The ID exchange runs only when stored credentials exist and
                            // the module flag is exactly "true". Otherwise the wrapped URL
                            // opens as is.
                            if (CCUtils.isNotNull(gotoValue) && "true".equals(dto.getIs_goto_value())) {
                                ZAPI.ZRequestParams params_gotoValue = new ZAPI.ZRequestParams();
                                // Username and password are read from the locally stored
                                // goto_value record and posted unchanged.
                                params_gotoValue.put("username", gotoValue.getUsername());
                                params_gotoValue.put("password", gotoValue.getPassword());
                                ZAPI.post("goto_value", params_gotoValue, new ZAPI.ZCallback() {
                                    @Override
                                    public void onSuccess(String result) {
                                        super.onSuccess(result);
                                        // The response body is appended raw as the ID value:
                                        // "/p?t=x" with result 42 becomes "/p?t=x&ID=42", and "/p"
                                        // becomes "/p?ID=42".
                                        toTypeUrl = toTypeUrl + (toTypeUrl.indexOf("?") == -1 ? "?" : "&") + "ID=" + result;
                                        toUrl(intent, toTypeUrl, dto);
                                    }
                                });
                            } else {
                                toUrl(intent, toTypeUrl, dto);
                            }

                        }
                    }
                }
            });

        }
    };

    /**
     * Used for every non-preview link: quote_id is 0 and comments are off.
     */
    private void toUrl(Intent intent, String toTypeUrl, ModuleDTO dto) {
        intent.putExtra("quote_id", 0);
        intent.putExtra("url", toTypeUrl);
        intent.putExtra("is_share", dto.getIs_share());
        intent.putExtra("is_comment", "false");
        // Both link paths open the same activity; only the extras they put on the intent differ.
        intent.setClassName(context, context.getString(R.string.CIRCLE_BUTTON_URL_ACTIVITY));
        context.startActivity(intent);
    }
}
