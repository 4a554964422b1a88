/*
 * Sets Glide's cache sizes when Glide starts. The memory cache and the bitmap pool are each sized
 * by Glide's calculator for about one screen's worth of bitmaps, and images are kept in a disk
 * cache under the app's internal cache directory.
 */
package com.cocos.game.img;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class MusicAppGlideModule extends AppGlideModule {

    //自定义内存缓存和磁盘缓存的大小
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        //(1)内存缓存
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context)
                .setMemoryCacheScreens(1.0F)
                .setBitmapPoolScreens(1.0F)
                .build();
        builder.setMemoryCache(new LruResourceCache(calculator.getMemoryCacheSize()));
        builder.setBitmapPool(new LruBitmapPool(calculator.getBitmapPoolSize()));
        // 1024 * 1024 * 100 = 104,857,600 bytes; Android may clear the internal cache directory
        // when storage runs low.
        int diskCacheSizeBytes = 1024 * 1024 * 100;
        //(2)磁盘缓存 100M
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "glide", diskCacheSizeBytes));
    }
}
