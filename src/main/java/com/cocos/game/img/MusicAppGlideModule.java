package com.cocos.game.img;

import J.a_2;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;

import w.k_2;

import x.f_2;
import x.h_2;
import x.j_2;

/**
 * Sets memory and disk cache sizes when Glide builds its instance.
 */
public class MusicAppGlideModule extends a_2 {

    //自定义内存缓存和磁盘缓存的大小
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        //(1)内存缓存
        j_2 calculator = new j_2.a_2(context)
                .c(1.0F)
                .b(1.0F)
                .a();
        builder.d(new h_2(calculator.d()));
        builder.b(new k_2(calculator.b()));
        // 1024 * 1024 * 100 = 104,857,600 bytes for the "glide" disk cache directory.
        int diskCacheSizeBytes = 1024 * 1024 * 100;
        //(2)磁盘缓存 100M
        builder.c(new f_2(context, "glide", diskCacheSizeBytes));
    }
}
