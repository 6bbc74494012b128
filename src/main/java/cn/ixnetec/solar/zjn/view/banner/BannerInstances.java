/*
 * Shows a self-rotating carousel of content items in a ViewPager, with one indicator dot per item
 * and caption text for the current page. init configures the image loader and then calls
 * initAdData, which first renders rows already stored in ZDB and then, when the network is up,
 * requests content_list, stores the reply and renders again. convert turns the stored rows into
 * AdDomain display records and skips deleted ones. A single-thread scheduler advances currentItem
 * every five seconds and hands the page change to a Handler, and the page-change listener then
 * updates the captions and dots. The setters for moduleId, to_home and to_recommend filter both
 * the query and the request, so they must be called before init.
 */
package cn.ixnetec.solar.zjn.view.banner;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixnetec.solar.zjn.CCApplication;
import cn.ixnetec.solar.zjn.R;
import cn.ixnetec.solar.zjn.database.ZDB;
import cn.ixnetec.solar.zjn.database.dto.ContentDTO;
import cn.ixnetec.solar.zjn.network.ZAPI;
import cn.ixnetec.solar.zjn.utils.CCUtils;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BannerInstances {

    private View contentView;

    public BannerInstances(View contentView) {
        this.contentView = contentView;
    }

    private ViewPager adViewPager;

    /**
     * Subdirectory name passed to StorageUtils.getOwnCacheDirectory for the image disk cache; it
     * is a mutable static, so a change affects every later init.
     */
    public static String IMAGE_CACHE_PATH = "imageloader/Cache"; //缓存路径
    private ImageLoader mImageLoader;

    private DisplayImageOptions options;

    /**
     * Written by ScrollTask on the scheduler thread and by setCurrentItem on the UI thread; the
     * Handler reads it to choose the page.
     */
    private int currentItem = 0;

    /**
     * list holds the raw rows from the database, adList the rows that survive convert, and
     * imageViews one ImageView per adList entry at the same index.
     */
    private List<ContentDTO> list;
    private List<AdDomain> adList;
    private List<ImageView> imageViews;

    private ZDB db = new ZDB();

    private int moduleId;
    private String to_home;//到首页
    private String to_recommend;//到推荐不推荐

    /**
     * Stays 0 in this class; it is passed to both the database query and the carousel update.
     */
    private int currentPageIndex = 0;
    /**
     * Sent to the server as t and used as the content type in the local query.
     */
    private String type = "carousel";

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public void setTo_home(String to_home) {
        this.to_home = to_home;
    }

    public void setTo_recommend(String to_recommend) {
        this.to_recommend = to_recommend;
    }

    private TextView tv_top_left;
    private TextView tv_top_right;
    private TextView tv_title;
    private TextView tv_topic_from;
    private TextView tv_topic;

    private View dot0;
    private View dot1;
    private View dot2;
    private View dot3;
    private View dot4;

    private List<View> dots;
    private List<View> dotList;

    private View.OnClickListener onClickListener;

    public void onClick(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Created with no Looper argument, so it runs handleMessage on the thread that constructed
     * this object; the pager is only touched there, never on the scheduler thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            adViewPager.setCurrentItem(currentItem);
        }
    };

    private ScheduledExecutorService scheduledExecutorService;

    /**
     * A new executor is created only when none exists or the old one was shut down, so repeated
     * onStart or onResume calls never stack timers. The first tick comes after one second, then
     * one every five seconds.
     */
    public void onStart() {
        if (scheduledExecutorService == null || scheduledExecutorService.isShutdown()) {
            scheduledExecutorService = Executors
                    .newSingleThreadScheduledExecutor();
            scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5,
                    TimeUnit.SECONDS);
        }
    }

    public void onResume() {
        onStart();
    }

    public void onStop() {
        // After shutdown no further ticks run, and the next onStart sees isShutdown and schedules
        // a new executor.
        scheduledExecutorService.shutdown();
    }

    /**
     * Advances the index with wraparound, for example with three images 0, 1, 2, then 0 again. It
     * sends an empty message because the Handler reads currentItem directly.
     */
    private class ScrollTask implements Runnable {
        @Override
        public void run() {
            synchronized (adViewPager) {
                // 无轮播图时跳过，避免任务因异常被取消
                if (imageViews.size() > 0) {
                    currentItem = (currentItem + 1) % imageViews.size();
                    handler.obtainMessage().sendToTarget();
                }
            }
        }
    }


    /**
     * Repeats the whole init, including the image loader setup and both the local load and the
     * server request.
     */
    public void onRefresh() {
        init();
    }

    public void init() {

        initImageLoader();
        mImageLoader = ImageLoader.getInstance();
        // The same banner drawable covers loading, empty address and failure. RGB_565 uses two
        // bytes per pixel instead of four, and EXACTLY scales the decoded image to the target
        // size.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.top_banner_android)// 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.top_banner_android)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.top_banner_android) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中 true: 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中 true: 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY) //设置图片以如何的编码方式显示
                .build();// 构建完成

        /**
         * 数据初始化
         */
        initAdData();

    }

    /**
     * 初始化imageLoader 框架
     */
    private void initImageLoader() {

        @SuppressWarnings("deprecation")
        File cacheDir = StorageUtils.getOwnCacheDirectory(contentView.getContext(),
                IMAGE_CACHE_PATH);// 获取到缓存的目录地址

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中 true: 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
                .build();

        // Memory cache of 12 MiB with LRU eviction, disk settings of 32 MiB and 100 files, loader
        // threads below normal priority, and LIFO order so the newest requests load first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                contentView.getContext())
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new LruMemoryCache(12 * 1024 * 1024))
                .memoryCacheSize(12 * 1024 * 1024)// 内存缓存大小
                .discCacheSize(32 * 1024 * 1024)// 磁盘缓存大小
                .discCacheFileCount(100)
                .discCache(new UnlimitedDiscCache(cacheDir))// 自定义缓存路径
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * 初始化数据
     */
    private void initAdData() {

        // 查询数据库
        list = db.fecthContent(currentPageIndex, type, moduleId, to_home, to_recommend);
        setBanner();

        // 访问后端
        if (CCApplication.isNetworkStatus()) {

            ZAPI.ZRequestParams params = new ZAPI.ZRequestParams();
            params.put("t", type);
            // moduleId is sent only when positive; zero or less means no module filter.
            if (moduleId > 0)
                params.put("i", moduleId);
            // A value other than "true" is set to null here, so the later update and query in
            // onSuccess use null even though the first query used the original value.
            if ("true".equals(to_home))
                params.put("th", to_home);
            else
                to_home = null;
            if ("true".equals(to_recommend))
                params.put("tr", to_recommend);
            else
                to_recommend = null;

            ZAPI.get("content_list", params, new ZAPI.ZCallback() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    // The reply is parsed as a ContentDTO array and stored under the same page,
                    // module and flag values, then read back so the banner shows exactly what the
                    // database now holds.
                    db.updateContentCarousel(CCUtils.formJson(result, ContentDTO[].class), currentPageIndex, moduleId, to_home, to_recommend);
                    // 查询数据库
                    list = db.fecthContent(currentPageIndex, type, moduleId, to_home, to_recommend);
                    setBanner();
                }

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

    }


    /**
     * Rebuilds the whole banner from list on each call. An empty list slides the banner up by its
     * own height over 500 ms and hides it, and a banner that was hidden slides back down when
     * items return.
     */
    private void setBanner() {

        View bannerView = contentView.findViewById(R.id.common_view_banner);
        if (null == list || list.size() == 0) {
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f
            );
            animation.setDuration(500);
            bannerView.startAnimation(animation);
            bannerView.setVisibility(View.GONE);
        } else {
            if (bannerView.getVisibility() == View.GONE) {
                TranslateAnimation animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
                );
                animation.setDuration(500);
                bannerView.startAnimation(animation);
                bannerView.setVisibility(View.VISIBLE);
            }
        }

        adList = convert(list);

        // Fresh lists on each call, so pages and dots from an earlier render are dropped rather
        // than added to.
        imageViews = new ArrayList<>();

        dots = new ArrayList<>();
        dotList = new ArrayList<>();

        LinearLayout v_dot = (LinearLayout) contentView.findViewById(R.id.v_dot);
        // 清除点
        while (v_dot.getChildCount() > 0) {
            v_dot.removeView(v_dot.getChildAt(0));
        }

        // Each dot is dot_size square with half that size as left and right margin, so an 8 px dot
        // gets 4 px on each side and dot centres sit 16 px apart.
        Float dot_size = contentView.getResources().getDimension(R.dimen.common_view_banner_dot_size);
        for (AdDomain ad : adList) {

            View dot = LayoutInflater.from(contentView.getContext()).inflate(R.layout.common_view_banner_dot, null);
            // Dots start invisible and are shown in the next loop for each index that gets an
            // image; both loops walk adList, so every dot ends up visible.
            dot.setVisibility(View.INVISIBLE);

            v_dot.addView(dot, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) dot.getLayoutParams();
            param.width = dot_size.intValue();
            param.height = dot_size.intValue();
            param.leftMargin = param.rightMargin = dot_size.intValue() / 2;
            dot.setLayoutParams(param);


            dots.add(dot);
        }

        // 广告
        for (int i = 0; i < adList.size(); i++) {
            ImageView imageView = new ImageView(contentView.getContext());
            // The image loads asynchronously; the stub drawable from options is shown until it
            // arrives.
            mImageLoader.displayImage(adList.get(i).getImgUrl(), imageView, options);// 加载图片
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView);

            dots.get(i).setVisibility(View.VISIBLE);
            dotList.add(dots.get(i));
        }

        tv_top_left = (TextView) contentView.findViewById(R.id.tv_top_left);
        tv_top_right = (TextView) contentView.findViewById(R.id.tv_top_right);
        tv_title = (TextView) contentView.findViewById(R.id.tv_title);
        tv_topic_from = (TextView) contentView.findViewById(R.id.tv_topic_from);
        tv_topic = (TextView) contentView.findViewById(R.id.tv_topic);

        adViewPager = (ViewPager) contentView.findViewById(R.id.vp);
        // A new adapter and a new listener replace the old ones, and setCurrentItem(0, 0) fills
        // the captions for the first item and highlights its dot.
        adViewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
        // 设置一个监听器，当ViewPager中的页面改变时调用
        adViewPager.setOnPageChangeListener(new MyPageChangeListener());
        setCurrentItem(0, 0);
    }

    /**
     * 填充ViewPager页面的适配器
     */
    private class MyAdapter extends PagerAdapter {

        /**
         * Pages come from the ImageViews built in setBanner; adList and imageViews always have the
         * same length.
         */
        @Override
        public int getCount() {
            return adList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The prebuilt ImageView is reused rather than created here, and its tag is set to the
            // item's ContentDTO so the shared click listener can tell which item was tapped.
            ImageView iv = imageViews.get(position);
            ((ViewPager) container).addView(iv);

            AdDomain ad = adList.get(position);
            iv.setTag(ad.getContentDTO());
            iv.setOnClickListener(onClickListener);

            // The view itself is the page key, which is why isViewFromObject compares by identity.
            return iv;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Returning null means no page state is saved or restored across configuration changes.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }
    }

    /**
     * 实现ViewPager.OnPageChangeListener接口的类，当前ViewPager页面改变时调用
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Remembers the last selected page so its dot can be switched back to the normal drawable.
         */
        private int oldPosition = 0;

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            setCurrentItem(position, oldPosition);
            oldPosition = position;
        }
    }

    /**
     * 执行轮播图切换任务
     */
    private void setCurrentItem(int position, int oldPosition) {
        // With no items the captions and dots are left as they are, and the early return also
        // avoids indexing an empty list.
        if (adList.size() == 0) return;

        // Setting currentItem here makes the timer continue from the page the user swiped to;
        // after a swipe to page 2 of 4, the next tick goes to page 3.
        currentItem = position;
        AdDomain ad = adList.get(position);

        tv_top_left.setText(ad.getTv_top_left());
        tv_top_right.setText(ad.getTv_top_right());
        tv_title.setText(ad.getTitle());
        tv_topic_from.setText(ad.getTopicFrom());
        tv_topic.setText(ad.getTopic());

        dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
        dots.get(position).setBackgroundResource(R.drawable.dot_focused);

    }

    /**
     * 转型
     */
    public List<AdDomain> convert(List<ContentDTO> list) {
        List<AdDomain> adList = new ArrayList<>();

        // The parser expects the full date and time text, while the output keeps only month and
        // day in the M月d日 pattern.
        SimpleDateFormat parseSDF = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");//解析字符串
        SimpleDateFormat formatSDF = new SimpleDateFormat("M月d日");//格式化字符串


        try {
            if (list != null) {
                for (ContentDTO dto : list) {
                    // Rows whose is_delete is "true", in any letter case, are left out of the
                    // carousel.
                    if (!"true".equalsIgnoreCase(dto.getIs_delete())) {

                        AdDomain ad = new AdDomain();
                        ad.setContentDTO(dto);
                        ad.setId("" + dto.getId());

                        // With is_show_content "false" the captions are blank, but the image and
                        // the DTO are still set, so the page still shows and still opens on click.
                        if ("false".equalsIgnoreCase(dto.getIs_show_content())) {
                            ad.setDate("");
                            ad.setTitle("");
                            ad.setTopicFrom("");
                            ad.setTopic("");
                        } else {

                            // A blank time or the all-zero timestamp gives an empty date instead
                            // of a parse attempt.
                            if (!CCUtils.isEmpty(dto.getCreate_time()) && !"0000-00-00 00:00:00".equalsIgnoreCase(dto.getCreate_time())) {
                                ad.setDate(formatSDF.format(parseSDF.parse(dto.getCreate_time())));
                            } else {
                                ad.setDate("");
                            }

                            ad.setTitle(dto.getTitle());
                            ad.setTopicFrom(dto.getModule_name());
                            // The topic is the trimmed content text cut to its first 20
                            // characters; a 35-character text becomes its first 20.
                            ad.setTopic(dto.getContent_text().trim().length() > 20 ? dto.getContent_text().trim().substring(0, 20) : dto.getContent_text().trim());
                        }

                        ad.setImgUrl(dto.getThumbnail1());
                        ad.setAd(false);

                        adList.add(ad);

                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return adList;
    }
}
