package cn.ixnetec.solar.zjn.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.ixnetec.solar.zjn.CCApplication;
import cn.ixnetec.solar.zjn.R;
import cn.ixnetec.solar.zjn.database.ZDB;
import cn.ixnetec.solar.zjn.database.dto.ContentDTO;
import cn.ixnetec.solar.zjn.database.dto.GotoValueDTO;
import cn.ixnetec.solar.zjn.database.dto.ModuleDTO;
import cn.ixnetec.solar.zjn.network.ZAPI;
import cn.ixnetec.solar.zjn.utils.CCUtils;
import cn.ixnetec.solar.zjn.view.banner.BannerInstances;
import cn.ixnetec.solar.zjn.view.circlebtn.CircleButtonInstances;
import cn.ixnetec.solar.zjn.view.enjoylife.EnjoyLifeInstances;

import java.util.LinkedList;
import java.util.List;

import org.xutils.x;

/**
 * Home tab. The inflated view is cached in viewFragment, so later onCreateView calls return the
 * same tree, and the banner, buttons and listeners are built only once.
 */
public class WelcomeFragment extends Fragment {
    private CustomScrollView scroll;
    private BannerInstances banner;
    private CircleButtonInstances circle;
    private EnjoyLifeInstances enjoylife;
    private ZDB db = new ZDB();
    private View viewFragment; // 缓存Fragment View


    private String toTypeUrl = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(getClass().getName(), "onCreateView");

        //防止重复创建Fragment
        if (!CCUtils.isNotNull(viewFragment)) {
            // Everything below runs only on the first call. onResume and onStop use banner and
            // scroll without checks, so they rely on this block having run.
            viewFragment = inflater.inflate(R.layout.fragment_welcome, container, false);

            scroll = (CustomScrollView) viewFragment.findViewById(R.id.welcome_scrollview);
            scroll.setScanScroll(false);

            //Banner
            banner = new BannerInstances(viewFragment);
            // The banner sends the "th" filter only when the value is exactly "true"; any other
            // value is cleared to null before the request.
            banner.setTo_home("true");
            banner.init();
            // Must follow init(): the auto-scroll task locks on the pager and reads the image
            // list, and both are set by init().
            banner.onStart();
            banner.onClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The banner adapter tags each page with its ContentDTO, so this cast matches
                    // what the banner stores.
                    ContentDTO dto = (ContentDTO) v.getTag();
                    Intent intent = new Intent();
                    intent.putExtra("quote_id", dto.getId());

                    // Builds the preview address from the content id, e.g. id 42 gives
                    // ".../content_preview?i=42", then passes it to getWrapTokenUrl.
                    intent.putExtra("url", CCApplication.getWrapTokenUrl("http://app.portal.example/index.php/ZAPI/" + "content_preview" + "?i=" + dto.getId()));
                    intent.putExtra("is_share", dto.getIs_share());
                    intent.putExtra("is_comment", dto.getIs_comment());
                    intent.setClassName(getActivity(), getString(R.string.CIRCLE_BUTTON_URL_ACTIVITY));
                    startActivity(intent);
                }
            });

            //CircleButton
            circle = new CircleButtonInstances(viewFragment);
            circle.setMoreMode(true);
            circle.setRowCount(3);
            // 打开【更多】界面
            circle.onMoreClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClassName(getActivity(), getString(R.string.CIRCLE_MORE_ACTIVITY));
                    startActivity(intent);
                }
            });
            // 打开【列表】界面
            circle.onListTypeClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is expected to be a ModuleDTO; any other tag makes this cast throw.
                    ModuleDTO dto = (ModuleDTO) v.getTag();
                    Intent intent = new Intent();
                    intent.putExtra("moduleId", dto.getId());
                    intent.setClassName(getActivity(), getString(R.string.CIRCLE_BUTTON_LIST_ACTIVITY));
                    startActivity(intent);
                }
            });
            // 打开【链接】界面
            circle.onUrlTypeClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final ModuleDTO dto = (ModuleDTO) view.getTag();

                    ZAPI.ZRequestParams params = new ZAPI.ZRequestParams();
                    params.put("type", "circle");
                    params.put("id", dto.getId());
                    ZAPI.get("module_list", params, new ZAPI.ZCallback() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            List<ModuleDTO> v_dto = CCUtils.formJson(result, ModuleDTO[].class);
                            // An empty module list is treated as no access: a toast is shown and
                            // nothing is opened.
                            if (v_dto.size() == 0) {
                                Toast.makeText(x.app().getApplicationContext(), getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                            } else {
                                Intent intent = new Intent();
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
                                                intent.putExtra("url", CCApplication.getWrapTokenUrl(dto.getTo_type_url()));
                                                intent.putExtra("is_share", c_dto.getIs_share());
                                                // In-app previews always allow comments. toUrl
                                                // always sends "false".
                                                intent.putExtra("is_comment", "true");
                                                intent.setClassName(getActivity(), getString(R.string.CIRCLE_BUTTON_URL_ACTIVITY));
                                                startActivity(intent);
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
                                        params_gotoValue.put("username", gotoValue.getUsername());
                                        params_gotoValue.put("password", gotoValue.getPassword());
                                        ZAPI.post("goto_value", params_gotoValue, new ZAPI.ZCallback() {
                                            @Override
                                            public void onSuccess(String result) {
                                                super.onSuccess(result);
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
            });
            circle.setOnInitCompleteCallback(new CircleButtonInstances.OnInitCompleteCallback() {
                @Override
                public void doComplete() {
                    Log.e("OnInitCompleteCallback", "doComplete()");
                    // Posted so the scroll runs after the newly added buttons have been laid out.
                    // Scrolling at once could be undone by that layout.
                    scroll.post(new Runnable() {
                        @Override
                        public void run() {
                            scroll.scrollTo(0, 0);
                        }
                    });

                }
            });

            circle.init();

            //EnjoyLife
            enjoylife = new EnjoyLifeInstances(viewFragment);
            enjoylife.setWeather();
            enjoylife.setEnjoyLife();

        }

        return viewFragment;
    }

    /**
     * Used for every non-preview link: quote_id is 0 and comments are off.
     */
    private void toUrl(Intent intent, String toTypeUrl, ModuleDTO dto) {
        intent.putExtra("quote_id", 0);
        intent.putExtra("url", toTypeUrl);
        intent.putExtra("is_share", dto.getIs_share());
        intent.putExtra("is_comment", "false");
        intent.setClassName(getActivity(), getString(R.string.CIRCLE_BUTTON_URL_ACTIVITY));
        startActivity(intent);
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.e(getClass().getName(), "onResume");

        // Restarts the banner timer if onStop shut it down; does nothing if it is still running.
        banner.onResume();

        /**
         * scrollView不滚动到特殊的块布局
         */
        scroll.post(new Runnable() {
            @Override
            public void run() {
                scroll.scrollTo(0, 0);
            }
        });

    }

    @Override
    public void onStop() {
        Log.e(getClass().getName(), "onStop");
        super.onStop();

        // Stops the auto-advance timer. onResume creates a new one.
        banner.onStop();

    }


}
