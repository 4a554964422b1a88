/*
 * Measures how long an ad view stays at least half on screen, and reports one user impression once
 * that total reaches 1000 ms for image ads or 2000 ms for video ads. startTrack posts a
 * Choreographer frame callback. Each frame it tests visibility through isViewVisible and adds the
 * nanoseconds between consecutive visible frames. It re-posts itself until the impression is
 * reported or tracking is paused or stopped. pause forces the view to count as invisible and halts
 * re-posting, while resume clears both and starts again. The static wrappers accept null, so
 * callers can hold a tracker that newInstance declined to create.
 */
package com.cocos.game.adc.track;

import android.graphics.Rect;
import android.view.Choreographer;
import android.view.View;

import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.ui.AdcView;

/**
 * 广告可见曝光追踪器
 */
public class AdExposeTracker {

    private final static int MIN_VIEW_EXPOSE_PERCENT = 50; // 可见曝光率
    private final static int MIN_IMAGE_EXPOSE_TIME = 1000; // 图片可见曝光时长
    private final static int MIN_VIDEO_EXPOSE_TIME = 2000; // 视频可见曝光时长

    private final static String TAG = AdExposeTracker.class.getSimpleName();

    private final AdSpace adSpace; // 广告位
    private final AdPlacement adPlacement; // 代码位
    private UniformAd uniformAd; // 广告

    private final Rect mClipRect = new Rect();
    private long minExposeTime = MIN_IMAGE_EXPOSE_TIME;
    private boolean isLastVisible; // 上一次是否可见
    private long lastTimestamp; // 上一次检查时间戳
    private long totalExposeTime; // 累计可见时间
    private android.view.Choreographer.FrameCallback frameCallback; // 帧回调
    private boolean impressionReported; // 是否已上报
    private boolean trackPaused; // 是否暂停
    private boolean trackStopped; // 是否停止
    private boolean forceInvisible;

    private AdExposeTracker(AdSpace adSpace, AdPlacement adPlacement, UniformAd uniformAd) {
        this.adSpace = adSpace;
        this.adPlacement = adPlacement;
        this.uniformAd = uniformAd;

        if (uniformAd != null) {
            if (uniformAd.isVideoType()) {
                minExposeTime = MIN_VIDEO_EXPOSE_TIME;
            }
        }
    }

    /**
     * Returns true only if the view is shown, parented, attached and at least minPercent of its
     * laid-out area is on screen; the products are taken as long so large views cannot overflow
     * int. Example: a 100x200 view with a 100x100 visible rect gives 10000*100 = 1000000 against
     * 50*20000 = 1000000, which passes.
     */
    private boolean isViewVisible(AdcView view, int minPercent) {
        if (forceInvisible) return false;
        if (view == null || view.getVisibility() != View.VISIBLE || view.getParent() == null) return false;
        if (!view.isAttachedWindow()) return false;
        if (!view.getGlobalVisibleRect(mClipRect)) return false;

        long visibleViewArea = (long) mClipRect.height() * mClipRect.width(); // 可见面积
        long totalViewArea = (long) view.getHeight() * view.getWidth(); // 总面积
        mClipRect.set(0, 0, 0, 0);

        if (totalViewArea > 0 && (visibleViewArea * 100) >= (minPercent * totalViewArea)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null when the ad or its placement is missing, and callers then get no tracking.
     */
    public static AdExposeTracker newInstance(UniformAd uniformAd) {
        if (uniformAd != null) {
            AdPlacement adPlacement = uniformAd.getAdPlacement();
            if (adPlacement != null) {
                return new AdExposeTracker(uniformAd.getRawAdSpace(), adPlacement, uniformAd);
            }
        }

        return null;
    }

    public static void pauseAdExposeTrack(AdExposeTracker adExposeTracker) {
        if (adExposeTracker != null) {
            adExposeTracker.pause();
        }
    }

    private void reportImpression() {
        if (!impressionReported) {
            impressionReported = true;
            AdEvlUtils.adUserImpress(adSpace, adPlacement, uniformAd);
        }
    }

    public static void resumeAdExposeTrack(AdExposeTracker adExposeTracker) {
        if (adExposeTracker != null) {
            adExposeTracker.resume();
        }
    }

    public static void startAdExposeTrack(AdExposeTracker adExposeTracker) {
        if (adExposeTracker != null) {
            adExposeTracker.startTrack();
        }
    }

    public static void stopAdExposeTrack(AdExposeTracker adExposeTracker) {
        if (adExposeTracker != null) {
            adExposeTracker.stopTrack();
        }
    }

    /**
     * Choreographer.getInstance() is per thread, so this must run on a thread with a Looper, and
     * the callback then fires on that same thread.
     */
    private void trackNextFrame() {
        Choreographer.getInstance().postFrameCallback(frameCallback);
    }

    /**
     * The callback already pending still runs once more. It sees the view as invisible, adds the
     * time since the last frame if that frame was visible, and does not re-post.
     */
    void pause() {
        forceInvisible = true;
        trackPaused = true;
    }

    void resume() {
        forceInvisible = false;
        trackPaused = false;
        startTrack();
    }

    /**
     * Removes any callback already posted so two never run side by side; accumulated time and the
     * reported flag are kept.
     */
    void startTrack() {
        if (frameCallback != null) {
            Choreographer.getInstance().removeFrameCallback(frameCallback);
        }

        frameCallback = new android.view.Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                // These early returns do not re-post the callback, so tracking ends here until
                // startTrack runs again.
                if (impressionReported) {
                    return;
                }

                if (uniformAd == null || uniformAd.getAdView() == null) {
                    return;
                }

                if (uniformAd.getAdImpressStatus()) {
                    return;
                }

                // 判断是否可见
                boolean isVisible = isViewVisible(uniformAd.getAdView(), MIN_VIEW_EXPOSE_PERCENT);

                // Time counts only for frames that follow a visible frame. The first visible frame
                // just records its timestamp, while the frame where visibility is lost still adds
                // the gap since the previous one. totalExposeTime is never reset, so separate
                // visible stretches add up.
                if (isLastVisible || isVisible) {
                    // 累计可见时长
                    if (isLastVisible) {
                        long interval = frameTimeNanos - lastTimestamp;
                        totalExposeTime += interval;
                        // minExposeTime is in milliseconds while frame times are nanoseconds, so
                        // 1000 ms becomes 1000000000 ns.
                        if (totalExposeTime >= minExposeTime * 1000 * 1000L) {
                            reportImpression();
                        }
                    }

                    isLastVisible = isVisible;
                    lastTimestamp = frameTimeNanos;
                }

                // 还在统计就请求下一帧
                if (!trackPaused && !impressionReported && !trackStopped) {
                    trackNextFrame();
                }
            }
        };

        trackNextFrame();
    }

    void stopTrack() {
        trackStopped = true;
        uniformAd = null;
        if (frameCallback != null) {
            Choreographer.getInstance().removeFrameCallback(frameCallback);
        }
        frameCallback = null;
    }
}
