/*
 * Builds the home screen from one inflated layout that holds an image carousel, a grid of round
 * shortcut buttons and a lower content block, each run by its own helper object bound to that
 * view. The view is inflated and wired once and kept in a field, so later onCreateView calls
 * return the same view and leave the helpers as they are. Lifecycle calls are forwarded to the
 * carousel, so its rotation timer runs only between onResume and onStop. The scroll position is
 * reset to the top on resume and again when the button helper reports that its init is complete.
 */
package cn.ixnetec.solar.zjn.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ixnetec.solar.zjn.CCApplication;
import cn.ixnetec.solar.zjn.R;
import cn.ixnetec.solar.zjn.database.dto.ContentDTO;
import cn.ixnetec.solar.zjn.utils.CCUtils;
import cn.ixnetec.solar.zjn.view.banner.BannerInstances;
import cn.ixnetec.solar.zjn.view.circlebtn.CircleButtonInstances;
import cn.ixnetec.solar.zjn.view.circlebtn.CircleClickListeners;
import cn.ixnetec.solar.zjn.view.enjoylife.EnjoyLifeInstances;

public class WelcomeFragment extends Fragment {
    private CustomScrollView scroll;
    private BannerInstances banner;
    private CircleButtonInstances circle;
    private EnjoyLifeInstances enjoylife;
    /**
     * Keeps the inflated layout across onCreateView calls; every helper below is constructed with
     * this same view tree.
     */
    private View viewFragment; // 缓存Fragment View

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(getClass().getName(), "onCreateView");

        //防止重复创建Fragment
        if (!CCUtils.isNotNull(viewFragment)) {
            viewFragment = inflater.inflate(R.layout.fragment_welcome, container, false);

            scroll = (CustomScrollView) viewFragment.findViewById(R.id.welcome_scrollview);
            scroll.setScanScroll(false);

            //Banner
            banner = new BannerInstances(viewFragment);
            // With "true" the carousel sends the th flag to the server and also passes it to the
            // local query; any other value is reset to null there.
            banner.setTo_home("true");
            banner.init();
            // init runs first because it builds the pager and image list that the rotation task
            // reads on its first tick, one second after onStart.
            banner.onStart();
            banner.onClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tag is the ContentDTO that the carousel adapter attaches to each page's
                    // ImageView, so this cast holds for every carousel page click.
                    ContentDTO dto = (ContentDTO) v.getTag();
                    Intent intent = new Intent();
                    intent.putExtra("quote_id", dto.getId());

                    // The preview address carries the content id as query parameter i and goes
                    // through getWrapTokenUrl before the target activity receives it.
                    intent.putExtra("url", CCApplication.getWrapTokenUrl("https://app.portal.example/index.php/ZAPI/" + "content_preview" + "?i=" + dto.getId()));
                    intent.putExtra("is_share", dto.getIs_share());
                    intent.putExtra("is_comment", dto.getIs_comment());
                    // The target activity is resolved by class name from a string resource, not
                    // from a class reference.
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
            // 打开【列表】和【链接】界面
            CircleClickListeners clicks = new CircleClickListeners(getActivity());
            circle.onListTypeClick(clicks.onListTypeClick);
            circle.onUrlTypeClick(clicks.onUrlTypeClick);
            // post defers the jump to the top until the queued layout work has run, so the reset
            // is not undone by content the buttons just added.
            circle.setOnInitCompleteCallback(new CircleButtonInstances.OnInitCompleteCallback() {
                @Override
                public void doComplete() {
                    Log.e("OnInitCompleteCallback", "doComplete()");
                    scroll.post(new Runnable() {
                        @Override
                        public void run() {
                            scroll.scrollTo(0, 0);
                        }
                    });

                }
            });

            // The click listeners and the completion callback are all registered before init, so
            // they are already in place when init runs.
            circle.init();

            //EnjoyLife
            enjoylife = new EnjoyLifeInstances(viewFragment);
            enjoylife.setWeather();
            enjoylife.setEnjoyLife();

        }

        return viewFragment;
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.e(getClass().getName(), "onResume");

        // onStop shut the rotation executor down; banner.onResume sees that and schedules a fresh
        // one. This method relies on onCreateView having already set banner and scroll.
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

        // Stopping here ends the five-second rotation while the fragment is not visible.
        banner.onStop();

    }


}
