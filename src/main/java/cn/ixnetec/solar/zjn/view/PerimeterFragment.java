/*
 * Hosts a map web page in a CustomWebView and links it to native code in both directions. The page
 * calls the "CCMAP" JavaScript interface to log, show or hide a spinner, open a marker's detail
 * screen, or ask for the device position. The native side answers by loading javascript: URLs into
 * the same WebView. A position request runs GPSLocation, then setGPSLocation for the permission
 * check, then registerGPS, which reads the last known fix and subscribes to updates. Each fix goes
 * through updateView into the static lng/lat, and setGPSLocationCallback sends those to the page.
 * Bridge methods run off the main thread, so UI and LocationManager work is posted to the handler.
 */
package cn.ixnetec.solar.zjn.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.Toast;

import cn.ixnetec.solar.zjn.CCApplication;
import cn.ixnetec.solar.zjn.R;
import cn.ixnetec.solar.zjn.activity.ContentUrlActivity;
import cn.ixnetec.solar.zjn.database.dto.NavigationDTO;
import cn.ixnetec.solar.zjn.utils.CCUtils;
import cn.ixnetec.solar.zjn.view.webview.CustomWebView;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.Iterator;

public class PerimeterFragment extends Fragment {

    /**
     * Built once and reused, so later onCreateView calls return the same WebView with its page
     * already loaded.
     */
    private View viewFragment;
    private CustomWebView MapArea;
    private View TabViewHeader;

    /**
     * Bound to the looper of the thread that constructs the fragment; every callback that touches
     * views or the LocationManager is funneled through it.
     */
    private Handler handler = new Handler();

    private static final String TAG = "GPS Services";
    /**
     * Assigned only in registerGPS; both listeners dereference it, so they rely on registerGPS
     * having run first.
     */
    public LocationManager lm;// 位置管理器

    /**
     * Static, so these are shared by every instance; they stay 0.0 until the first non-null fix
     * passes through updateView.
     */
    private static double lng;//经度
    private static double lat;//纬度

    /**
     * Replaced on every Loading("true"); a dismiss acts on whichever spinner was created last.
     */
    private KProgressHUD hud;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(getClass().getName(), "onCreateView");
        // Skips rebuilding when the view already exists, which keeps buildView and its page load
        // to a single run.
        if (CCUtils.isNull(viewFragment)) {
            buildView(inflater, container, savedInstanceState);
        }
        return viewFragment;
    }

    private View buildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.fragment_perimeter, container, false);
        TabViewHeader = viewFragment.findViewById(R.id.TabViewHeader);
        MapArea = (CustomWebView) viewFragment.findViewById(R.id.MapArea);
        MapArea.setOverScrollMode(CustomWebView.OVER_SCROLL_NEVER);
        //----------------------------------------------------
        WebSettings wSet = MapArea.getSettings();
        // JavaScript must be enabled both for the map page and for the javascript: URLs used to
        // call back into it.
        wSet.setJavaScriptEnabled(true);
        //允许使用web程序访问Android的GPS定位数据
        wSet.setGeolocationEnabled(true);
        wSet.setGeolocationDatabasePath(getActivity().getFilesDir().getPath());
        // The cache mode below is chosen once, from the network state at build time, and is not
        // revisited when connectivity changes later.
        wSet.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //提高渲染优先级
        if (!CCApplication.isNetworkStatus()) {
            //断网时优先使用缓存
            wSet.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            //有网络时不使用缓存
            wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        //保存DomStorage(H5本地存储)信息以及数据库信息
        wSet.setDomStorageEnabled(true);
        // Enabled together with DOM storage so the page's local storage and database data persist
        // between loads.
        wSet.setDatabaseEnabled(true);
        //-----------------------------------------------------
        MapArea.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsHidePrompt() {
                super.onGeolocationPermissionsHidePrompt();
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // The grant is posted, so it reaches the WebView on a later handler turn;
                // retain=true makes WebView remember the permission for that origin.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.invoke(origin, true, true);

                    }
                });
                // Runs right away, before the posted invoke executes.
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

        });

        //-----------------------------------------------------
        MapArea.addJavascriptInterface(new JsObject() {
            @JavascriptInterface
            public void Console(String str) {
                Log.e("Console", str + "");
            }

            @JavascriptInterface
            public void Loading(final String status) {
                //加载框
                Log.e("Loading", status + "");
                // The spinner is created and shown on the handler thread because bridge calls do
                // not arrive on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The comparison ignores case, so "TRUE" also shows a spinner. Any other
                        // value, including null, schedules the current spinner to close 500 ms
                        // later.
                        if ("true".equalsIgnoreCase(status)) {
                            hud = KProgressHUD.create(getActivity())
                                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                            hud.show();
                        } else {
                            CCUtils.scheduleDismiss(hud, 500L);
                        }
                    }
                });
            }

            @JavascriptInterface
            public void Detail(String jsonString) {
                Log.e("显示标注详细", jsonString + "");
                // The JSON is expected to hold a NavigationDTO; only its id is used, as the i
                // query parameter of the preview address.
                NavigationDTO dto = CCUtils.formJsonObject(jsonString, NavigationDTO.class);
                String url = "https://portal.example/index.php/ZAPI/".concat("navigation_preview?i=").concat(dto.getId() + "");
                Log.e("显示标注详细", dto + "");
                Log.e("显示标注详细", url + "");
                Intent intent = new Intent();
                intent.putExtra("url", url);
                intent.putExtra("is_share", "false");//关闭分享button
                intent.putExtra("is_comment", "false");//关闭评论button
                // The target activity class name comes from a string resource. The two flags are
                // passed as the string "false", not as booleans.
                intent.setClassName(getActivity(), getString(R.string.CIRCLE_BUTTON_URL_ACTIVITY));

                // Request code 0 is shared with the location-settings launch in registerGPS;
                // onActivityResult tells the two apart by result code.
                startActivityForResult(intent, 0);
            }

            @JavascriptInterface
            public void GPSLocation() {
                Log.e(TAG, "启动GPS");
                // Posted because permission requests and requestLocationUpdates need a thread with
                // a Looper; the handler's thread provides one.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setGPSLocation();
                    }
                });
            }

        }, "CCMAP");
        //----------------------------------------------------
        event();
        // Loaded after addJavascriptInterface because an injected object only becomes visible to
        // the page on the next load.
        String url = "https://portal.example/".concat("public/app/maps/baidu2.0/index.html");
        MapArea.loadUrl(url);

        return viewFragment;
    }

    private void event() {
        TabViewHeader.findViewWithTag("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //从用户条件导航中发起搜索
        super.onActivityResult(requestCode, resultCode, data);
        // Only the BAIDU_MAP_LOCATION result code triggers work; coming back from location
        // settings lands in default and does nothing.
        switch (resultCode) {
            case ContentUrlActivity.BAIDU_MAP_LOCATION:

                if (CCUtils.isNotNull(data)) {
                    NavigationDTO dto = (NavigationDTO) data.getSerializableExtra("dto");
                    Log.e("得到定位数据", dto + "");

                    // The page hides its list first and then centres the chosen marker. For
                    // example, a dto with id 42 becomes
                    // `javascript:CALLBACK_LOCATION_TO_MARKER(42);`, with the id inserted
                    // unquoted.
                    MapArea.loadUrl("javascript:CALLBACK_HIDDEN_LIST();");
                    MapArea.loadUrl(String.format("javascript:CALLBACK_LOCATION_TO_MARKER(%s);", dto.getId() + ""));

                }
                break;
            default:
                break;
        }
    }

    /**
     * 启动GPS
     */
    private void setGPSLocation() {
        // Either the fine or the coarse permission is enough to go ahead; otherwise both are
        // requested with request code 0.
        if ((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            registerGPS();
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        }
    }

    /**
     * 定位权限获准后再启动GPS
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked. One granted entry is enough to retry setGPSLocation,
        // which checks again and registers. All denied, or an empty array from a cancelled dialog,
        // does nothing.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                setGPSLocation();
                return;
            }
        }
    }

    /**
     * GPS定位成功后启动回调
     * 任意查询函数（单次）
     */
    private void setGPSLocationCallback() {
        // Posted because updateView can be reached from listener callbacks, and loadUrl must run
        // on the WebView's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                //javascript:sayHello("test"); 注意这里，要加javascript:，而且严格区分大小写
                String url = String.format("javascript:BAIDU_API_GPS_CALLBACK(%s, %s);", lng + "", lat + "");
                MapArea.loadUrl(url);
            }
        });
    }

    //------------------------------------------------------------------------------------------

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    //----------------------------------------------------------------------------------------------------
    //GPS and Br 设备状态 定位服务
    //----------------------------------------------------------------------------------------------------


    /**
     * 位置监听器
     * void onLocationChanged(Location location); 位置信息改变
     * void onStatusChanged(String provider, int status, Bundle extras); 状态信息改变
     * void onProviderEnabled(String provider); 定位服务被启用
     * void onProviderDisabled(String provider); 定位服务被禁用
     */
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            // Coordinates are stored and sent to the page before the log lines run.
            updateView(location);
            Log.e(TAG, "时间：" + location.getTime());
            Log.e(TAG, "经度：" + location.getLongitude());
            Log.e(TAG, "纬度：" + location.getLatitude());
            Log.e(TAG, "海拔：" + location.getAltitude());
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Status changes are only logged; they do not affect the stored coordinates or the
            // page.
            switch (status) {
                case LocationProvider.AVAILABLE: //当前GPS状态为可见状态
                    Log.e(TAG, "当前GPS状态为可见状态");
                    break;
                case LocationProvider.OUT_OF_SERVICE: //当前GPS状态为服务区外状态
                    Log.e(TAG, "当前GPS状态为服务区外状态");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE: //当前GPS状态为暂停服务状态
                    Log.e(TAG, "当前GPS状态为暂停服务状态");
                    break;
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Permission is checked again because getLastKnownLocation requires it. The fix read
            // here comes from the provider that was just enabled.
            if ((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                    ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                Location location = lm.getLastKnownLocation(provider);
                updateView(location);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            // A disabled provider only logs "NULL" via updateView; the last lng/lat stay in place
            // and the page is not told.
            updateView(null);
        }
    };

    /**
     * 状态监听
     * void onGpsStatusChanged(int event);
     * int GPS_EVENT_FIRST_FIX    :第一次定位
     * int GPS_EVENT_SATELLITE_STATUS    :卫星状态改变
     * int GPS_EVENT_STARTED    :定位启动
     * int GPS_EVENT_STOPPED    :定位结束
     */
    GpsStatus.Listener listener = new GpsStatus.Listener() {

        @Override
        public void onGpsStatusChanged(int event) {
            switch (event) {
                case GpsStatus.GPS_EVENT_FIRST_FIX: //第一次定位
                    Log.e(TAG, "第一次定位");
                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS: //卫星状态改变
                    Log.e(TAG, "卫星状态改变");
                    //获取当前状态
                    GpsStatus gpsStatus = lm.getGpsStatus(null);
                    //获取卫星颗数的默认最大值
                    int maxSatellites = gpsStatus.getMaxSatellites();
                    //创建一个迭代器保存所有卫星
                    Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
                    int count = 0;
                    while (iters.hasNext() && count <= maxSatellites) {
                        iters.next();
                        count++;
                    }
                    Log.e(TAG, "搜索到：" + count + "颗卫星");
                    break;
                case GpsStatus.GPS_EVENT_STARTED: //定位启动
                    Log.e(TAG, "定位启动");
                    break;
                case GpsStatus.GPS_EVENT_STOPPED: //定位结束
                    Log.e(TAG, "定位结束");
                    break;
            }
        }
    };

    /***
     * 注册GPS
     */
    private void registerGPS() {
        // If the GPS provider is off, the user is sent to the system location settings. Returning
        // from there does not start updates by itself; the page has to call GPSLocation again.
        if ((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            //获取地理位置管理器
            lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            //判断是否开启GPS
            if (!lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                Toast.makeText(getActivity(), "请开启GPS导航...", Toast.LENGTH_SHORT).show();
                //返回开启GPS导航设置界面
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 0);
            } else {
                //获取Location
                //Criteria是判断PROVIDER的准则
                //true表示返回可用的provider，false是any provider（可能返回none）
                String name = lm.getBestProvider(getCriteria(), true);
                //getBestProvider 只有允许访问调用活动的位置供应商将被返回
                //如果一个provider使用了ACCESS_FINE_LOCATION权限，但调用活动没有这个权限，则这个provider就不会被返回
                Location location = lm.getLastKnownLocation(name);
                //不为空,显示地理位置经纬度
                updateView(location);
                //监听状态 (GpsStatus 接口在 Android 11 之后已不可用)
                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.R) {
                    // The satellite status listener is attached only up to API level R; on newer
                    // levels only the location listener is registered.
                    lm.addGpsStatusListener(listener);
                }
                //绑定监听，有4个参数
                //参数1，位置提供者
                //参数2，位置信息更新周期，单位是毫秒，即1秒
                //参数3，位置变化最小距离：当位置距离变化超过此值时，将更新位置信息-单位：米
                //参数4，回调监听
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, locationListener);
            }
        }
    }

    /**
     * 更新显示地理位置
     *
     * @param location
     */
    private void updateView(Location location) {
        // A null location, such as no cached fix or a disabled provider, is only logged and leaves
        // earlier coordinates in place.
        if (CCUtils.isNotNull(location)) {

            Log.e(TAG, "设备位置信息经度：" + location.getLongitude() + "纬度：" + location.getLatitude());
            PerimeterFragment.lng = location.getLongitude();
            PerimeterFragment.lat = location.getLatitude();

            setGPSLocationCallback();
        } else {
            Log.e(TAG, "NULL");
        }
    }

    /**
     * 返回查询条件
     *
     * @return
     */
    private Criteria getCriteria() {
        // Asks for fine accuracy at low power and no cost, with no speed, bearing or altitude, so
        // getBestProvider picks among the enabled providers that fit those needs.
        Criteria criteria = new Criteria();

        //设置定位精准度
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        //设置是否要求速度
        criteria.setSpeedRequired(false);
        // 设置是否允许运营商收费
        criteria.setCostAllowed(false);
        // 是否需要方位信息
        criteria.setBearingRequired(false);
        // 是否需要海拔信息
        criteria.setAltitudeRequired(false);
        // 设置对电源的需求
        criteria.setPowerRequirement(Criteria.POWER_LOW);

        return criteria;
    }
}
