/*
 * Static helpers used across the app: weather-icon URL and label mapping, image binding through
 * xUtils, Gson conversion, keyboard and progress-HUD handling, a hashed device identifier and a
 * first-launch flag. The two weather maps are filled once in static blocks and only read
 * afterwards. Their insertion order decides which entry wins when several match. No method keeps
 * state between calls except isFirstStarting, which writes its flag back through Settings.
 */
package cn.ixnetec.solar.zjn.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import cn.ixnetec.solar.zjn.CCApplication;
import cn.ixnetec.solar.zjn.network.ZAPI;
import cn.ixnetec.solar.zjn.view.loadingview.ProgressCallback;

import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CCUtils {


    /**
     * Maps a weather icon file name to the .jpg of the same base name served from the server's
     * public/tq folder; 33 is only the starting capacity.
     */
    private static Map<String, String> tqmap = new LinkedHashMap<>(33);
    static {
        tqmap.put("qing.png", "qing.jpg");
        tqmap.put("duoyun.png", "duoyun.jpg");
        tqmap.put("yin.png", "yin.jpg");
        tqmap.put("zhenyu.png", "zhenyu.jpg");
        tqmap.put("leizhenyu.png", "leizhenyu.jpg");
        tqmap.put("leizhenyubanyoubingbao.png", "leizhenyubanyoubingbao.jpg");
        tqmap.put("yujiaxue.png", "yujiaxue.jpg");
        tqmap.put("xiaoyu.png", "xiaoyu.jpg");
        tqmap.put("zhongyu.png", "zhongyu.jpg");
        tqmap.put("dayu.png", "dayu.jpg");
        tqmap.put("baoyu.png", "baoyu.jpg");

        tqmap.put("dabaoyu.png", "dabaoyu.jpg");
        tqmap.put("tedabaoyu.png", "tedabaoyu.jpg");
        tqmap.put("zhenxue.png", "zhenxue.jpg");
        tqmap.put("xiaoxue.png", "xiaoxue.jpg");
        tqmap.put("zhongxue.png", "zhongxue.jpg");
        tqmap.put("daxue.png", "daxue.jpg");
        tqmap.put("baoxue.png", "baoxue.jpg");
        tqmap.put("wu.png", "wu.jpg");
        tqmap.put("dongyu.png", "dongyu.jpg");
        tqmap.put("shachenbao.png", "shachenbao.jpg");

        tqmap.put("xiaodaozhongyu.png", "xiaodaozhongyu.jpg");
        tqmap.put("zhongdaodayu.png", "zhongdaodayu.jpg");
        tqmap.put("dadaobaoyu.png", "dadaobaoyu.jpg");
        tqmap.put("baoyudaodabaoyu.png", "baoyudaodabaoyu.jpg");
        tqmap.put("dabaoyudaotedabaoyu.png", "dabaoyudaotedabaoyu.jpg");
        tqmap.put("xiaodaozhongxue.png", "xiaodaozhongxue.jpg");
        tqmap.put("zhongdaodaxue.png", "zhongdaodaxue.jpg");
        tqmap.put("dadaobaoxue.png", "dadaobaoxue.jpg");
        tqmap.put("fuchen.png", "fuchen.jpg");
        tqmap.put("yangsha.png", "yangsha.jpg");
        tqmap.put("qiangshachenbao.png", "qiangshachenbao.jpg");
        tqmap.put("mai.png", "mai.jpg");
    }
    /**
     * Keys are checked in insertion order and the first match wins. The leading "/" means a URL
     * ending in "/dabaoyu.png" matches only the dabaoyu key, not baoyu or tedabaoyu. For example,
     * ".../x/qing.png" becomes HTTP_BASE + "public/tq/qing.jpg", while a null, blank or unmatched
     * url comes back unchanged.
     */
    public static String tqUrl(String url) {
        for (String key: tqmap.keySet()) {
            if(isNotEmpty(url) && url.endsWith("/" + key)){
                url = ZAPI.HTTP_BASE + "public/tq/" + tqmap.get(key);
                break;
            }
        }
        return url;
    }

    private static Map<String, String> tqlangmap = new LinkedHashMap<>(33);
    static {
        tqlangmap.put("晴","Sunny");
        tqlangmap.put("多云","Cloudy");
        tqlangmap.put("阴","Overcast");
        tqlangmap.put("阵雨","Shower");
        tqlangmap.put("雷阵雨","Thundershower");
        tqlangmap.put("雷阵雨伴有冰雹","Thundershower");
        tqlangmap.put("雨夹雪","Ice");

        tqlangmap.put("小雨","Light");
        tqlangmap.put("中雨","Moderate");
        tqlangmap.put("大雨","Heavy");
        tqlangmap.put("暴雨","Storm");
        tqlangmap.put("大暴雨","Heavy");
        tqlangmap.put("特大暴雨","Severe");
        tqlangmap.put("阵雪","Snow");
        tqlangmap.put("小雪","Light");
        tqlangmap.put("中雪","Moderate");

        tqlangmap.put("大雪","Heavy");
        tqlangmap.put("暴雪","Snowstorm");
        tqlangmap.put("雾","Foggy");
        tqlangmap.put("冻雨","Ice");
        tqlangmap.put("沙尘暴","Duststorm");
        tqlangmap.put("小到中雨","Light");
        tqlangmap.put("中到大雨","Moderate");

        tqlangmap.put("大到暴雨","Heavy");
        tqlangmap.put("暴雨到大暴雨","Storm");
        tqlangmap.put("大暴雨到特大暴雨","Heavy");
        tqlangmap.put("小到中雪","Light");
        tqlangmap.put("中到大雪","Moderate");

        tqlangmap.put("大到暴雪","Heavy");
        tqlangmap.put("浮尘","Dust");
        tqlangmap.put("扬沙","Sand");
        tqlangmap.put("强沙尘暴","Sandstorm");
        tqlangmap.put("霾","Haze");

    }
    public static String tqLangMap(String name) {
        Log.e("tqLangMap", name + "");
        String value = name;
        String found = null;
        // The first name found stays unless a later one holds it: 雷阵雨 replaces 阵雨.
        for (String key: tqlangmap.keySet()) {
            // For 小到中雨, the scan first matches 中雨 (Moderate) and then 小到中雨, which contains it, so
            // the result is Light; with no match, or a null or blank name, the input is returned
            // as it was.
            if(isNotEmpty(name) && name.indexOf(key) != -1 && (found == null || key.indexOf(found) != -1)){
                found = key;
                value = tqlangmap.get(key);
                Log.e("tqLangMap", value + "");
            }
        }
        return value;
    }

    public static void imageBind(ImageView imageView, String url, ImageOptions imageOptions) {
        // The two host constants are equal, so this rewrite is skipped, and url passes unchanged
        // to getWrapTokenUrl before xUtils loads it into the view.
        if (!ZAPI.HTTP_HOST_TRUE.equals(ZAPI.HTTP_HOST)) {
            url = url.replace(ZAPI.HTTP_HOST_TRUE, ZAPI.HTTP_HOST);
            Log.e("imageBind()", url);
        }
        url = CCApplication.getWrapTokenUrl(url);
        x.image().bind(imageView, url, imageOptions);
    }

    /**
     * A null string yields an empty mutable LinkedList, and so does empty input, for which Gson
     * returns null. Otherwise the JSON array is parsed, and the result is an Arrays.asList view of
     * fixed size, so calling add or remove on it throws UnsupportedOperationException.
     */
    public static <T> List<T> formJson(String s, java.lang.Class<T[]> clazz) {
        System.err.println(s);
        List<T> tlist;
        if(s == null){
            tlist = new LinkedList<>();
            Log.e("CCUtils.formJson", tlist.toString());
        }else{
            Gson gson = new Gson();
            T[] c = gson.fromJson(s, clazz);
            tlist = c == null ? new LinkedList<T>() : Arrays.asList(c);
            Log.e("CCUtils.formJson", tlist.toString());
        }

        return tlist;
    }

    /**
     * A null string returns null without calling Gson; malformed JSON reaches the caller as Gson's
     * exception.
     */
    public static<T> T formJsonObject(String s, java.lang.Class<T> clazz) {
        System.err.println(s);
        T t;
        if(s == null){
            t = null;
            Log.e("CCUtils.formJson", "null");
        }else{
            Gson gson = new Gson();
            t = gson.fromJson(s, clazz);
            Log.e("CCUtils.formJson", t + "");
        }

        return t;
    }

    /**
     * Null maps to a null String rather than to Gson's text "null".
     */
    public static String toJsonString(Object object) {
        String s;
        if(object == null){
            s = null;
        }else{
            Gson gson = new Gson();
            s = gson.toJson(object);
        }

        return s;
    }

    public static void hideSoftInputFromWindow(EditText etCallback){
        etCallback.clearFocus();
        // Focus is cleared before the keyboard is hidden through the field's window token, which
        // is read from the view passed in.
        InputMethodManager imm = (InputMethodManager)x.app().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etCallback.getWindowToken(), 0);
    }


    /**
     * Whitespace counts as empty: "  " is empty, while " a " is not.
     */
    public static boolean isEmpty(final String s) {
        return s == null || "".equals(s.trim());
    }

    public static boolean isNotEmpty(final String s) {
        return !isEmpty(s);
    }


    public static boolean isNull(Object o) {
        return o == null;
    }

    public static boolean isNotNull(Object o) {
        return !isNull(o);
    }

    /**
     * With a positive delay, a Handler on the calling thread dismisses the HUD later. Its callback
     * runs in finally even if dismiss throws, which covers a null hud. With a zero or negative
     * delay, the HUD is dismissed at once only if it is non-null and showing, and callback is
     * never invoked.
     */
    public static void scheduleDismiss(final KProgressHUD hud, long delayMillis, final ProgressCallback callback) {
        if (delayMillis > 0) {
            // new Handler() binds to the current thread's Looper, so this path must be called from
            // the main thread or another thread that has a Looper.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        hud.dismiss();
                    } catch (Exception e) {
                        //do nothing
                    }finally {
                        if (callback != null) {
                            callback.callback();
                        }
                    }
                }
            }, delayMillis);
        } else {
            if(isNotNull(hud) && hud.isShowing()){
                try {
                    hud.dismiss();
                } catch (Exception e) {
                    //do nothing
                }
            }
        }
    }

    public static void scheduleDismiss(final KProgressHUD hud, long delayMillis) {
        scheduleDismiss(hud, delayMillis, null);
    }

    public static void scheduleDismiss(final KProgressHUD hud) {
        scheduleDismiss(hud, 0);
    }

    public static String getAndroidOSBuildVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Joins the IMEI, a 15-character build fingerprint made of "35" and 13 length digits,
     * ANDROID_ID, the Wi-Fi MAC and the Bluetooth MAC. The result is hashed with MD5 and returned
     * as 32 uppercase hex digits, so the same inputs always give the same ID.
     */
    public static String getDeviceID() {
        String m_szLongID = null;
        // 获取IMEI码
        TelephonyManager TelephonyMgr = (TelephonyManager) x.app().getSystemService(Context.TELEPHONY_SERVICE);
        String m_szImei = TelephonyMgr.getDeviceId();
        // 取得硬件信息
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +
                (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
                (Build.USER.length() % 10); //13 位
        // ANDROID_ID
        String m_szAndroidID = android.provider.Settings.Secure.getString(
                x.app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // 获取手机自身的WLAN MAC地址
        WifiManager wm = (WifiManager) x.app().getSystemService(Context.WIFI_SERVICE);
        String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
        // 获取手机自身的蓝牙MAC地址
        BluetoothAdapter m_BluetoothAdapter = null; // Local Bluetooth adapter
        m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without a Bluetooth adapter this part is empty; any other part that is null joins the
        // string as the text "null".
        String m_szBTMAC = m_BluetoothAdapter == null ? "" : m_BluetoothAdapter.getAddress();
        // 合并信息
        m_szLongID = m_szImei + m_szDevIDShort + m_szAndroidID + m_szWLANMAC + m_szBTMAC;
        // compute md5
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
        // get md5 bytes
        byte p_md5Data[] = m.digest();
        // create a hex string
        String m_szUniqueID = new String();
        for (int i = 0; i < p_md5Data.length; i++) {
            // Masking gives 0 to 255, and values up to 15 get a leading zero, so byte 0x0A becomes
            // "0a" and later "0A", keeping every byte at two digits.
            int b = (0xFF & p_md5Data[i]);
            // if it is a single digit, make sure it have 0 in front (proper padding)
            if (b <= 0xF)
                m_szUniqueID += "0";
            // add number to string
            m_szUniqueID += Integer.toHexString(b);
        }   // hex string to uppercase
        m_szUniqueID = m_szUniqueID.toUpperCase();
        return m_szUniqueID;
    }

    /**
     * Returns true only while the stored FirstStarting value reads TRUE, which is the default when
     * unset, and stores FALSE at the same time, so later calls that read the stored value return
     * false.
     */
    public static boolean isFirstStarting() {
        boolean isFirstStart = false;
        String firstStarting = Settings.getConfig("FirstStarting", "TRUE");
        if("TRUE".equalsIgnoreCase(firstStarting)){
            isFirstStart = true;
            Settings.setConfig("FirstStarting", "FALSE");
        }

        return isFirstStart;
    }
}
