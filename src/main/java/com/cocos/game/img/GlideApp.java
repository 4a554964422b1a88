/*
 * Static facade over Glide: each method forwards to the Glide method of the same name and returns
 * its result unchanged. The with overloads cast the returned request manager to GlideRequests.
 * That cast succeeds only when Glide is set up to produce GlideRequests; otherwise each call
 * throws ClassCastException.
 */
package com.cocos.game.img;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

public final class GlideApp {

  private GlideApp() { }

  /**
   * 对应 {@link Glide#enableHardwareBitmaps()}.
   */
  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  public static void enableHardwareBitmaps() {
    Glide.enableHardwareBitmaps();
  }

  /**
   * 对应 {@link Glide#get(Context)}.
   */
  @NonNull
  public static Glide get(@NonNull Context context) {
    return Glide.get(context);
  }

  /**
   * 对应 {@link Glide#getPhotoCacheDir(Context)}.
   */
  @Nullable
  public static File getPhotoCacheDir(@NonNull Context context) {
    // Returns null when no cache directory is available.
    return Glide.getPhotoCacheDir(context);
  }

  /**
   * 对应 {@link Glide#getPhotoCacheDir(Context, String)}.
   */
  @Nullable
  public static File getPhotoCacheDir(@NonNull Context context, @NonNull String cacheName) {
    return Glide.getPhotoCacheDir(context, cacheName);
  }

  /**
   * 对应 {@link Glide#init(Context, GlideBuilder)}.
   */
  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  public static void init(@NonNull Context context, @NonNull GlideBuilder builder) {
    Glide.init(context, builder);
  }

  /**
   * 对应 {@link Glide#init(Glide)}.
   */
  @SuppressLint("VisibleForTests")
  @Deprecated
  @VisibleForTesting
  public static void init(Glide glide) {
    Glide.init(glide);
  }

  /**
   * 对应 {@link Glide#tearDown()}.
   */
  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  public static void tearDown() {
    // Discards the singleton so the next get or with builds a fresh one; it is marked for test
    // use.
    Glide.tearDown();
  }

  /**
   * See {@link Glide#with(Activity)}.
   */
  @NonNull
  public static GlideRequests with(@NonNull Activity activity) {
    // Loads made through this manager follow the activity's lifecycle and are paused and cleared
    // with it.
    return (GlideRequests) Glide.with(activity);
  }

  /**
   * See {@link Glide#with(android.app.Fragment)}.
   */
  @Deprecated
  @NonNull
  public static GlideRequests with(@NonNull android.app.Fragment fragment) {
    return (GlideRequests) Glide.with(fragment);
  }

  /**
   * See {@link Glide#with(Context)}.
   */
  @NonNull
  public static GlideRequests with(@NonNull Context context) {
    // An application context binds loads to the application lifecycle rather than to any screen.
    return (GlideRequests) Glide.with(context);
  }

  /**
   * See {@link Glide#with(View)}.
   */
  @NonNull
  public static GlideRequests with(@NonNull View view) {
    // Glide finds the fragment or activity holding the view and binds the loads to its lifecycle.
    return (GlideRequests) Glide.with(view);
  }

  /**
   * See {@link Glide#with(Fragment)}.
   */
  @NonNull
  public static GlideRequests with(@NonNull Fragment fragment) {
    return (GlideRequests) Glide.with(fragment);
  }

  /**
   * See {@link Glide#with(FragmentActivity)}.
   */
  @NonNull
  public static GlideRequests with(@NonNull FragmentActivity activity) {
    return (GlideRequests) Glide.with(activity);
  }
}
