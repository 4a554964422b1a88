/*
 * Frame layout that hosts a rendered ad, keeps references to its title and call-to-action text
 * views, and drives an exposure tracker from the view lifecycle. Attaching to a window starts
 * tracking, and detaching or onDestroy stops it. onPause and onResume forward to the tracker, and
 * the attach flag kept here is what the tracker reads to decide visibility.
 */
package com.cocos.game.adc.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.track.AdExposeTracker;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

public class AdcView extends FrameLayout {

    private TextView ctaBt;

    private String spaceId;

    private String adSource;

    private TextView tvNativeTitle;

    private AdExposeTracker adExposeTracker;

    /**
     * Kept by the attach and detach callbacks rather than asked of the framework, and read by the
     * tracker each frame.
     */
    private boolean isAttachedWindow = false;

    public AdcView(@NonNull Context context) {
        this(context, null);
    }

    public AdcView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdcView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Passes every touch to a touch-detection helper before normal dispatch; the return value
     * comes only from the normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        DetectTouchUtils.viewOnTouch("com.chukong.cocosplay", this, event);
        return super.dispatchTouchEvent(event);
    }

    public String getAdSource() {
        return adSource;
    }

    public TextView getCtaBt() {
        return ctaBt;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public TextView getTvNativeTitle() {
        return tvNativeTitle;
    }

    public void initExposeTracker(UniformAd uniformAd) {
        initExposeTracker(uniformAd, false);
    }

    /**
     * Replaces the current tracker reference. When the ad lacks a placement the tracker is null,
     * and every later lifecycle call does nothing.
     */
    public void initExposeTracker(UniformAd uniformAd, boolean startTrack) {
        adExposeTracker = AdExposeTracker.newInstance(uniformAd);
        if (startTrack) {
            AdExposeTracker.startAdExposeTrack(adExposeTracker);
        }
    }

    public boolean isAttachedWindow() {
        return isAttachedWindow;
    }

    /**
     * The flag is set before starting so the first tracked frame sees the view as attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttachedWindow = true;
        AdExposeTracker.startAdExposeTrack(adExposeTracker);
    }

    /**
     * Clears the reference as well, so a later attach starts nothing.
     */
    public void onDestroy() {
        AdExposeTracker.stopAdExposeTrack(adExposeTracker);
        adExposeTracker = null;
    }

    /**
     * Keeps the reference, but stopTrack drops the ad inside the tracker, so a reattach posts a
     * callback that returns on its first frame.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttachedWindow = false;
        AdExposeTracker.stopAdExposeTrack(adExposeTracker);
    }

    public void onPause() {
        AdExposeTracker.pauseAdExposeTrack(adExposeTracker);
    }

    public void onResume() {
        AdExposeTracker.resumeAdExposeTrack(adExposeTracker);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean bRet = true;
        if (!bRet) {
            int width = 0;
            int height = 0;
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    /**
     * A null argument is ignored and keeps the current button.
     */
    public void setCtaBt(TextView ctaBt) {
        if (ctaBt == null) {
            return;
        }
        this.ctaBt = ctaBt;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public void setTvNativeTitle(TextView tvNativeTitle) {
        this.tvNativeTitle = tvNativeTitle;
    }
}
