/*
 * Handles the outcome of an MREC request. On success it stores the UniformAd in MRECAd, attaches a
 * BannerCallback, renders the ad and adds its view to the activity's content FrameLayout. On
 * failure it sends onMrecAdFailed. In either case it clears MRECAd's in-flight process. Its fields
 * carry the request context that BannerCallback reads back.
 */
package com.cocos.game.ads;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cocos.game.AppActivity;
import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.process.AdCallback;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.ui.AdcView;
import com.cocos.game.adc.util.AdCommonUtil;
import com.facebook.ads.AdView;

class RenderCallback implements AdCallback {
    final MRECAd mrecAd;
    final String extendData;
    final String requestId;
    final AppActivity activity;
    final int position;

    RenderCallback(MRECAd mrecAd, String extendData, String requestId, AppActivity activity, int position) {
        this.mrecAd = mrecAd;
        this.extendData = extendData;
        this.requestId = requestId;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onFail() {
        mrecAd.onMrecAdFailed(requestId, "request");
        mrecAd.displayingProcess = null;
    }

    @Override
    public void onSuccess(AdResponse adResponse) {
        // Cleared first so that a later trigger does not try to destroy a finished request.
        mrecAd.displayingProcess = null;
        try {
            mrecAd.uniformAd = adResponse.getUniformAd();
            mrecAd.uniformAd.setBannerNativeAdCallback(new BannerCallback(this));
            mrecAd.uniformAd.render(activity);
            AdcView view = mrecAd.uniformAd.getAdView();

            ViewGroup contentView = activity.findViewById(android.R.id.content);
            // A missing ad view or a root that is not a FrameLayout counts as a render failure.
            if (view != null && contentView instanceof FrameLayout) {
                int childCount = contentView.getChildCount();
                if (childCount > 0) {
                    // Only the topmost child is checked, and it is removed if it is a Facebook
                    // AdView.
                    View childView = contentView.getChildAt(childCount - 1);
                    if (childView instanceof AdView) {
                        contentView.removeView(childView);
                    }
                }
                // 32 dp converted to pixels, for example 64 px at density 2.
                int margin = AdCommonUtil.dip2px(AppThread.getMainContext(), 32);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Position 1 anchors the view at the bottom center; any other value anchors it at
                // the top center.
                if (position == 1) {
                    params.gravity = Gravity.BOTTOM | Gravity.CENTER;
                    params.bottomMargin = margin;
                } else {
                    params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    params.topMargin = margin;
                }
                contentView.addView(view, params);
            } else {
                mrecAd.onMrecAdFailed(requestId, "render");
            }
        } catch (Exception e) {
            // Any exception, such as a null ad or a render error, is reported as a request
            // failure.
            onFail();
        }
    }
}
