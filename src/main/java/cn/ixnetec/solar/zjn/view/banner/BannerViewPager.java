/*
 * Drives an automatic banner carousel on a ViewPager subclass. startAd schedules ScrollTask on one
 * background thread, first after one second and then every two seconds. Each tick advances the
 * shared currentItem, wrapping at the number of images, and posts an empty message to handler. The
 * handler then applies that index to adViewPager on its own thread. currentItem is written on the
 * executor thread and read in handleMessage.
 */
package cn.ixnetec.solar.zjn.view.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BannerViewPager extends ViewPager {

    public static String IMAGE_CACHE_PATH = "imageloader/Cache";// 图片缓存路径

    private int currentItem = 0; // 当前图片的索引号
    // 定义图片图封面
    private List<ImageView> imageViews;
    private List<AdDomain> adList;
    // ViewPager
    private ViewPager adViewPager;
    private List<View> dots;
    private List<View> dotList;
    private View dot0;
    private View dot1;
    private View dot2;
    private View dot3;
    private View dot4;
    private TextView tv_title;
    private TextView tv_topic;
    private TextView tv_topic_from;
    private TextView tv_date;

    private ScheduledExecutorService scheduledExecutorService;

    private DisplayImageOptions options; // DisplayImageOption是用于设置图片显示的类
    private ImageLoader mImageLoader;

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fixed rate means each run starts two seconds after the previous one started, however long a
     * run takes.
     */
    private void startAd() {
        // ScheduledExecutorService超时后自动执行任务
        scheduledExecutorService = Executors
                .newSingleThreadScheduledExecutor();
        // Runnable:循环执行的任务，initialDelay:初始化延迟时间，period：时间间隔，unit：时间单位
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 2,
                TimeUnit.SECONDS);
    }

    /**
     * Needs a non-empty imageViews list. With 5 images and currentItem 4, the next value is (4 +
     * 1) % 5 = 0, back to the first page. A size of 0 makes the modulo throw ArithmeticException.
     */
    private class ScrollTask implements Runnable {
        @Override
        public void run() {
            synchronized (adViewPager) {
                // 索引变量累加，然后求余
                currentItem = (currentItem + 1) % imageViews.size();
                // 执行UI线程，通知handler完成界面更新
                handler.obtainMessage().sendToTarget();
            }
        }
    }

    /**
     * This uses the no-argument constructor, so messages go to the Looper of the thread that
     * builds this view. handleMessage reads currentItem when the message arrives, not when it was
     * sent.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 更新viewPager主界面
            adViewPager.setCurrentItem(currentItem);
        }

    };
}
