/*
 * Stores and reads string settings in one private SharedPreferences file named after this class,
 * opened through the xUtils application context `x.app()` so the static helpers need no Context.
 * The display language lives under the key "lang" and falls back to the JVM default locale string.
 * setApplicationDisplayLanguage saves a language first, then maps it to English or Simplified
 * Chinese and pushes that locale into the application Resources. The version helpers ask
 * PackageManager about this app's own package.
 */
package cn.ixnetec.solar.zjn.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

import org.xutils.x;

/**
 * 设置类
 * 获取或设置系统默认或用户自定义设置
 */
public class Settings {

    private Context context;
    private SharedPreferences sp;

    /**
     * Leaves context and sp null, so only the static helpers and setLang/getLang, which delegate
     * to them, work on an instance built this way.
     */
    public Settings() {
    }

    public Settings(Context context) {
        this.context = context;
        // For a plain Settings instance the runtime class name equals Settings.class.getName(), so
        // this opens the same file the static methods use.
        sp = context.getSharedPreferences(this.getClass().getName(), Context.MODE_PRIVATE);
    }

    /**
     * 系统语言设置
     *
     * @param lang
     */
    public void setLang(String lang) {
        // Delegates to the static writer, so instance and static callers share one stored value.
        setLangConfig(lang);
    }

    /**
     * 获取保存的系统语言环境
     *
     * @return
     */
    public String getLang() {
        return getLangConfig();
    }


    /***
     * 获取系统默认语言配置
     * @return
     */
    public static String getSystemDefaultLangConfig() {
        // Locale.toString gives language and country joined by an underscore, such as "zh_CN" or
        // "en_US", which is the form the switch in setApplicationDisplayLanguage matches.
        return Locale.getDefault().toString();
    }

    /**
     * 获取保存的系统语言环境
     *
     * @return
     */
    public static String getLangConfig() {
        SharedPreferences sp = x.app().getSharedPreferences(Settings.class.getName(), Context.MODE_PRIVATE);
        // The system default is used only while no "lang" entry has been saved.
        String lang = sp.getString("lang", getSystemDefaultLangConfig());
        Log.e("lang", lang);
        return lang;
    }

    /**
     * 系统语言设置
     * @param lang
     */
    public static void setLangConfig(String lang) {
        SharedPreferences sp = x.app().getSharedPreferences(Settings.class.getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lang", lang);
        // commit writes synchronously, so a getLangConfig right after this, as in
        // setApplicationDisplayLanguage, already sees the new value.
        editor.commit();
    }

    /**
     * 获取保存的本地设置
     *
     * @return
     */
    public static String getConfig(String name) {
        // Returns null when the key was never saved; the "" + value in the log turns that into the
        // text "null" instead of failing.
        String value = x.app().getSharedPreferences(Settings.class.getName(), Context.MODE_PRIVATE).getString(name, null);
        Log.e("Config ".concat(name), "" + value);
        return value;
    }

    /**
     * 获取保存的本地设置
     *
     * @return
     */
    public static String getConfig(String name, String defValue) {
        SharedPreferences sp = x.app().getSharedPreferences(Settings.class.getName(), Context.MODE_PRIVATE);
        String value = sp.getString(name, defValue);
        Log.e("Config ".concat(name), "" + value);
        return value;
    }

    /***
     * 设置系统保存本地
     * @param name
     * @param value
     */
    public static void setConfig(String name, String value) {
        // Shares the file with the language entry, so setConfig("lang", x) has the same effect as
        // setLangConfig(x).
        SharedPreferences sp = x.app().getSharedPreferences(Settings.class.getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(name, value);
        editor.commit();
    }

    /**
     * App语言设置函数
     * @param lang
     */
    public static void setApplicationDisplayLanguage(String lang) {
        // The raw string is persisted before mapping, so an unmatched value such as "zh_TW" is
        // stored as given even though English is applied; a null lang is stored and then makes the
        // String switch throw NullPointerException.
        setLangConfig(lang);
        Log.e("获取系统默认语言设置：", getSystemDefaultLangConfig() + "");
        Log.e("当前用户设置显示语言：", getLangConfig() + "");
        Resources resources = x.app().getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Matching is exact and case-sensitive: "zh" and "zh_CN" give Simplified Chinese, while
        // "en", "EN" or "fr" all end in English.
        switch (lang) {
            case "en":
            case "en_US":
                config.locale = Locale.ENGLISH;
                break;
            case "zh":
            case "zh_CN":
                config.locale = Locale.SIMPLIFIED_CHINESE;
                break;
            default:
                config.locale = Locale.ENGLISH;
                break;
        }
        // Changes the shared application Resources in place, so only text and resources looked up
        // after this call use the new locale.
        resources.updateConfiguration(config, dm);
    }

    //根据包管理器获取VersionCode
    public static int applicationVersionCode() {
        // Stays 0 when the package lookup throws, because the catch block leaves it unchanged.
        int versionCode = 0;
        try {
            //注意第二个参数为0，其余参数配置可以获取比较完整的信息，根据需要进行设置
            PackageInfo pi = x.app().getPackageManager().getPackageInfo(x.app().getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {

        }
        return versionCode;
    }

    //根据包管理器获取VersionName
    public static String applicationVersionName() {
        // Stays "" when the package lookup throws.
        String versionName = "";
        try {
            //注意第二个参数为0，其余参数配置可以获取比较完整的信息，根据需要进行设置
            PackageInfo pi = x.app().getPackageManager().getPackageInfo(x.app().getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {

        }
        return versionName;
    }
}
