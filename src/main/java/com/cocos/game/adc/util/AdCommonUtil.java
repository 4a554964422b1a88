/*
 * Static helpers for the ad layer: dp/px conversion, screen and device queries, configuration and
 * network checks, view clipping, WebView teardown and main-thread dispatch. Most screen and system
 * queries read from AppThread.getMainContext() rather than from a context the caller passes in.
 * getModelParams combines getTotalRAM, getTotalROM, getScreenInches and getScreenSize into one
 * JSON string and keeps it in a static field after the first call. runOnUIThread lets code on any
 * thread reach the main thread through AppThread's main handler.
 */
package com.cocos.game.adc.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;

import com.cocos.game.adc.AppThread;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AdCommonUtil {
    /**
     * Binary size units used by getSizeWithUnit; each one is 1024 times the one before it.
     */
    private final static long KB_SIZE = 1024;
    private final static long MB_SIZE = KB_SIZE * 1024;
    private final static long GB_SIZE = MB_SIZE * 1024;
    /**
     * JSON built by getModelParams. It is null until the first call and then reused, because it is
     * private and only assigned there.
     */
    private static String modelParams;


    public static float density(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * JavaScript is turned off and loading is stopped first, so no page code runs during teardown.
     * The page is then replaced with about:blank and the caches are cleared. The view is detached
     * from its parent before destroy, so destroy runs on a view that is no longer in the
     * hierarchy.
     */
    public static void destroyTheWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(false);
        webView.stopLoading();
        webView.clearHistory();
        webView.clearAnimation();
        webView.clearView();
        webView.loadUrl("about:blank");
        webView.freeMemory();
        webView.clearCache(true);
        // The parent is cast to ViewGroup. A null parent means the view was never attached or has
        // already been removed, so the removal is skipped.
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        webView.removeAllViews();
        webView.destroy();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before the int cast. For example, 10 dp at density
     * 2.75 gives 27.5 + 0.5 = 28. The cast truncates toward zero, so this rounding holds for
     * non-negative values.
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * density(context) + 0.5f);
    }


    public static String getDisplayScreenSize() {
        // Uses the resources' display metrics, which can be smaller than the full physical size
        // that getScreenSize returns.
        DisplayMetrics metrics = com.cocos.game.adc.AppThread.getMainContext().getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    @Nullable
    public static String getMetaData(Context context, @NonNull String key) {
        try {
            // When the application has no meta-data bundle, the get on the next line throws and is
            // caught. Null is then returned, just as for a missing key or a null value.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object obj = applicationInfo.metaData.get(key);
            if (obj != null) {
                return String.valueOf(obj);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static String getModelParams() {
        // Builds the JSON only while the cache is null or empty; later calls return the cached
        // string. If a JSONException is thrown, the keys after it are never added, but the partial
        // object is still cached.
        if (TextUtils.isEmpty(modelParams)) {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("brand", Build.BRAND);
                jsonObject.put("model", Build.MODEL);
                jsonObject.put("RAM", getTotalRAM());
                jsonObject.put("ROM", getTotalROM());
                jsonObject.put("screen_size", getScreenInches());
                int[] screen = getScreenSize();
                jsonObject.put("screen_resolution", screen[0] + "*" + screen[1]);
            } catch (JSONException e) {
            }

            modelParams = jsonObject.toString();
        }
        return modelParams;
    }

    public static int getPhoneMCC() {
        // Stays 0 when the lookup throws; the configuration itself also reports 0 when no country
        // code is known.
        int result = 0;
        try {
            Configuration configuration = com.cocos.game.adc.AppThread.getMainContext().getResources().getConfiguration();
            result = configuration.mcc;
        } catch (Exception e) {

        }
        return result;
    }

    public static int getScreenHeight() {
        return com.cocos.game.adc.AppThread.getMainContext().getResources().getDisplayMetrics().heightPixels;
    }

    private static String getScreenInches() {
        DisplayMetrics dm = com.cocos.game.adc.AppThread.getMainContext().getResources().getDisplayMetrics();
        // The diagonal comes from each pixel count divided by that axis's physical dpi. For
        // example, 1080 px at 400 xdpi is 2.7 in and 2400 px at 400 ydpi is 6.0 in, so sqrt(7.29 +
        // 36) ≈ 6.58, formatted as "6.6".
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);// 屏幕尺寸
        // Formatting uses the default locale, so the decimal separator can be a comma.
        return String.format(Locale.getDefault(), "%.1f", screenInches);
    }

    public static int[] getScreenSize() {
        // Returns [width, height] of the whole screen, including areas such as the navigation bar.
        // Android R and newer read the maximum window bounds; older versions read the display's
        // real size.
        WindowManager windowManager = (WindowManager) com.cocos.game.adc.AppThread.getMainContext().getSystemService(Context.WINDOW_SERVICE);
        int[] wh = new int[2];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 使用新 API
            Rect bounds = windowManager.getMaximumWindowMetrics().getBounds();
            wh[0] = bounds.width();
            wh[1] = bounds.height();
        } else {
            Point point = new Point();
            // getRealSize 代表手机屏幕的宽高 包含虚拟键盘
            windowManager.getDefaultDisplay().getRealSize(point);
            wh[0] = point.x;
            wh[1] = point.y;
        }
        return wh;
    }

    public static int getScreenWidth() {
        return com.cocos.game.adc.AppThread.getMainContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 单位转换
     *
     * @param size 字节
     * @return 转换后的值
     */
    public static String getSizeWithUnit(long size) {
        double result;
        String unit;
        // Anything under 1 MB is shown in KB, so 512 bytes gives "0.50 KB". 3221225472 bytes is
        // exactly 3 GB and gives "3.00 GB". Results are rounded half-up to two decimals.
        if (size < MB_SIZE) {
            result = size / (double) KB_SIZE;
            unit = " KB";
        } else if (size < GB_SIZE) {
            result = size / (double) MB_SIZE;
            unit = " MB";
        } else {
            result = size / (double) GB_SIZE;
            unit = " GB";
        }
        return new BigDecimal(result).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + unit;
    }

    private static String getTotalRAM() {//含义：内存

        //获得ActivityManager服务的对象
        ActivityManager manager = (ActivityManager) com.cocos.game.adc.AppThread.getMainContext().getSystemService(Context.ACTIVITY_SERVICE);
        //获得MemoryInfo对象
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        //获得系统内存信息，保存在MemoryInfo对象上
        manager.getMemoryInfo(memoryInfo);
        // totalMem is in bytes and is passed through getSizeWithUnit, so the value reads like
        // "5.50 GB".
        return getSizeWithUnit(memoryInfo.totalMem);
    }

    private static String getTotalROM() {//含义：虚拟存储，外存
        // Stays 0 when StatFs fails, so the result then reads "0.00 KB" instead of signalling an
        // error.
        long totalRom = 0;
        try {
            //得到ROM存储空间
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            // Total size in bytes of the filesystem that holds the external storage directory.
            totalRom = statFs.getTotalBytes();

        } catch (Exception e) {
        }
        return getSizeWithUnit(totalRom);
    }

    /**
     * 判断某个activity是否已被销毁
     */
    public static boolean isActivityDestroyed(Activity activity) {
        // A null activity counts as destroyed, so callers can rely on this single check before
        // touching an activity's UI.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isClassExist(String className) {
        try {
            // Class.forName also runs the class's static initializer on first load. Only an
            // Exception, such as ClassNotFoundException, turns into false.
            Class.forName(className);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isCurOriLand(Context context) {
        // Landscape is the default. Only an explicit portrait orientation yields false, so an
        // undefined orientation or an exception reports landscape.
        boolean result = true;
        try {
            Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
            int ori = mConfiguration.orientation; //获取屏幕方向
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                result = true;
            } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                result = false;
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Week number and week year are compared separately, using the default locale's first day of
     * week. The week year keeps the days of a week that spans the new year in one week.
     */
    public static boolean isDateInCurrentWeek(long date) {
        // currentDate holds the argument, not the present time; the present time comes from
        // currentCalendar below.
        Date currentDate = new Date(date);
        Calendar currentCalendar = Calendar.getInstance();
        int week = currentCalendar.get(Calendar.WEEK_OF_YEAR);
        int year = currentCalendar.getWeekYear();
        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.setTime(currentDate);
        int tempWeek = tempCalendar.get(Calendar.WEEK_OF_YEAR);
        int tempYear = tempCalendar.getWeekYear();
        // For example, with Sunday as the first day of the week, a Saturday and the Sunday after
        // it fall in different weeks, so this returns false for them.
        return (week == tempWeek) && (year == tempYear);
    }

    public static boolean isRtlDirection(Context context) {
        // Only an RTL layout direction yields true; a lookup failure falls back to false.
        boolean result = false;
        try {
            Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
            int ori = mConfiguration.getLayoutDirection(); //获取布局方向
            if (ori == View.LAYOUT_DIRECTION_RTL) {
                result = true;
            }
        } catch (Exception e) {

        }
        return result;
    }

    public static boolean isVPN() {
        try {
            ConnectivityManager cm = (ConnectivityManager) AppThread.getMainContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // If the active network has capabilities, its VPN transport alone decides the result.
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (capabilities != null) {
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            }
            // This scan is reached only when the active network reports no capabilities, for
            // example when there is no active network. Any network with a VPN transport then gives
            // true. Exceptions, such as a SecurityException, give false.
            Network[] networks = cm.getAllNetworks();
            if (networks != null && networks.length > 0) {
                for (Network network : networks) {
                    NetworkCapabilities caps = cm.getNetworkCapabilities(network);
                    if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    public static int px2dip(Context context, float pxValue) {
        // Uses the same half-up rounding as dip2px, in reverse. For example, 28 px at density 2.75
        // is about 10.18, plus 0.5 and truncated gives 10.
        return (int) (pxValue / density(context) + 0.5f);
    }

    public static void runOnUIThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // On the main thread the runnable runs inline, so it keeps its order with the caller's
        // code. On any other thread it is posted to AppThread's main handler and this method
        // returns at once.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            AppThread.getMainHandler().post(runnable);
        }
    }

    public static void setViewCircle(View view) {
        if (view == null) {
            return;
        }
        // Clipping is turned on in every case. A custom outline provider that is already set is
        // kept; only the background provider or no provider is replaced.
        view.setClipToOutline(true);
        if (view.getOutlineProvider() == ViewOutlineProvider.BACKGROUND || view.getOutlineProvider() == null) {
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The oval is recomputed from the current size each time the outline is
                    // queried, so it follows later resizes.
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                }
            });
        }
    }

    public static void setViewRoundCorner(View view, @Px final int radius) {
        if (view == null) {
            return;
        }
        view.setClipToOutline(true);
        if (view.getOutlineProvider() == ViewOutlineProvider.BACKGROUND || view.getOutlineProvider() == null) {
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Like setViewCircle, but with a rounded rectangle whose corner radius is the
                    // given value in pixels.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
        }
    }


}
