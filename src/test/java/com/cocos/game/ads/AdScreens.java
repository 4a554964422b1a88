package com.cocos.game.ads;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.cocos.game.Host;
import com.cocos.game.adc.ui.AdcView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import piano.tiles.pop.music.game.beat.tunes.master.R;

/** What the ad tests read off the screens: the ad views, the template each was rendered with. */
final class AdScreens {

    private static final int[] TEMPLATES = {
            R.layout.adc_native_go_custom, R.layout.adc_native_go_custom_big, R.layout.adc_native_open_go_custom,
            R.layout.adc_native_banner_go_custom, R.layout.adc_native_banner_go_custom_2,
            R.layout.adc_native_max_custom, R.layout.adc_native_max_custom_1, R.layout.adc_native_max_custom_2,
            R.layout.adc_native_max_custom_big, R.layout.adc_native_open_max_custom,
            R.layout.adc_native_banner_max_custom, R.layout.adc_native_banner_max_custom_2};

    private AdScreens() {
    }

    /** Launches the app and gives it the script's remote config (the ad calls fail without one). */
    static void launch() {
        Host.launch();
        Host.script("updateAppRemoteConfig", "{\"adConf\":{\"native\":\"native_go\",\"banner\":\"banner_go\","
                + "\"mrec\":\"mrec_max\",\"open\":\"open_go\"}}");
    }

    /** The ad views directly in the top screen's container (the game's content view, a page's fl_container). */
    static List<AdcView> adViews(int containerId) {
        List<AdcView> result = new ArrayList<>();
        ViewGroup container = Host.top().findViewById(containerId);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof AdcView) {
                result.add((AdcView) container.getChildAt(i));
            }
        }
        return result;
    }

    /** The one ad view in the container. */
    static AdcView adView(int containerId) {
        List<AdcView> views = adViews(containerId);
        if (views.size() != 1) {
            throw new AssertionError("ad views in the container: " + views.size());
        }
        return views.get(0);
    }

    /** The name of the native template the ad view holds: the layout whose views it has, in order. */
    static String templateOf(AdcView adView) {
        View ad = adView.getChildAt(0);
        if (ad instanceof MaxNativeAdView) {
            ad = ((MaxNativeAdView) ad).getMainView();
        }
        String shape = shape(ad);
        for (int layout : TEMPLATES) {
            if (shape.equals(shape(LayoutInflater.from(adView.getContext()).inflate(layout, null)))) {
                return adView.getResources().getResourceEntryName(layout);
            }
        }
        return shape;
    }

    private static String shape(View view) {
        StringBuilder shape = new StringBuilder(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            shape.append('#').append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            shape.append('(');
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shape.append(shape(((ViewGroup) view).getChildAt(i))).append(',');
            }
            shape.append(')');
        }
        return shape.toString();
    }

    /** Taps the view with this id on the top screen and lets the app react. */
    static void tap(int id) {
        Host.top().findViewById(id).performClick();
        Host.settle();
    }

    /** The properties of each ThinkingData event tracked under this name, in order. */
    static List<JSONObject> tracked(String event) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (ThinkingAnalyticsSDK.Record record : ThinkingAnalyticsSDK.getRecords()) {
            if (record.kind.equals("track") && record.name.equals(event)) {
                result.add(new JSONObject(record.props));
            }
        }
        return result;
    }

    /** The requestId of each event of this name sent to the script (the data is JSON with a requestId). */
    static List<String> requestIds(String event) throws JSONException {
        List<String> result = new ArrayList<>();
        for (String data : Host.sentToScript(event)) {
            result.add(new JSONObject(data).getString("requestId"));
        }
        return result;
    }
}
