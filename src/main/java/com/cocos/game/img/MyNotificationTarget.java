/*
 * Glide target that puts a loaded bitmap into one view of a notification's RemoteViews and
 * re-posts that notification under its id. On success the Glide parent class applies the bitmap
 * and updates the notification. On failure this class either shows a default resource or, for
 * image type 3, hides the banner and restyles the title, and then re-posts the notification
 * itself.
 */
package com.cocos.game.img;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.target.NotificationTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.util.Preconditions;
import com.cocos.game.adc.AppThread;

import piano.tiles.pop.music.game.beat.tunes.master.R;

public class MyNotificationTarget extends NotificationTarget {
    /**
     * These are kept here as well as in the parent, so the failure path can edit the same views
     * and re-post the same notification.
     */
    private final int viewId;
    private final RemoteViews remoteViews;
    private final Notification notification;
    private final int notificationId;
    private int defaultResId;
    private String imageType;

    public MyNotificationTarget(Context context, int width, int height, int viewId, RemoteViews remoteViews, Notification notification, int notificationId) {
        // The null tag matches the plain notify(id, notification) in FCMNotification, so re-posts
        // replace the shown notification instead of adding a second one.
        super(context, width, height, viewId, remoteViews, notification, notificationId, null);
        this.viewId = viewId;
        this.remoteViews = remoteViews;
        this.notification = notification;
        this.notificationId = notificationId;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition transition) {
        super.onResourceReady(resource, transition);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        //兼容深色模式
        if ("3".equals(imageType)) {
            // Night mode is read from the main context's configuration. The title turns white in
            // night mode and otherwise uses the app's color resource.
            boolean isDarkMode = (AppThread.getMainContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_YES) != 0;
            remoteViews.setTextColor(R.id.tv_title, isDarkMode ? Color.WHITE : ContextCompat.getColor(AppThread.getMainContext(), R.color.color_333333));
            // Removing the title padding and hiding the banner leaves a text-only expanded view.
            remoteViews.setViewPadding(R.id.tv_title, 0, 0, 0, 0);
            remoteViews.setViewVisibility(viewId, View.GONE);
        } else {
            // defaultResId must be set before the load fails; otherwise its initial value 0 is
            // used.
            remoteViews.setImageViewResource(viewId, defaultResId);
        }
        updateSelf();
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        super.onLoadCleared(placeholder);
    }

    private void updateSelf() {
        //这一段可能会出现问题
        try {
            NotificationManager notificationManager = (NotificationManager) AppThread.getMainContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Uses the same id and null tag as the original post, so the original is replaced. A
            // failure is swallowed, and the notification keeps its earlier views.
            Preconditions.checkNotNull(notificationManager).notify(null, notificationId, notification);
        } catch (Exception e) {
        }
    }

    public void setDefaultResId(int defaultResId) {
        this.defaultResId = defaultResId;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }
}
