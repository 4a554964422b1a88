/*
 * Puts the window into full screen with no title bar and hides the status and navigation bars,
 * which a swipe from the screen edge brings back for a moment. The setup runs in onCreate, ahead
 * of any content a subclass sets. onWindowFocusChanged hides the bars again whenever focus
 * returns.
 */
package com.cocos.game.adc.ui.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.annotation.Nullable;

/**
 * 全屏广告页面的基类：去掉标题栏，隐藏状态栏和导航栏（滑动边缘时临时显示）。
 * 子类在 super.onCreate 之后再 setContentView。
 */
public class BaseFullScreenActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature throws once content has been added, so this call has to run before
        // any setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideSystemBars();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 弹窗等拿走焦点后系统栏可能重新显示，回到页面时再隐藏
        if (hasFocus) {
            hideSystemBars();
        }
    }

    private void hideSystemBars() {
        Window window = getWindow();
        // API 30 and above use WindowInsetsController; older versions fall back to the system UI
        // visibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // getDecorView 先装好 DecorView，否则 setContentView 之前 getInsetsController 会空指针
            window.getDecorView();
            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            // IMMERSIVE_STICKY gives the same swipe-to-peek behaviour as
            // BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, and the LAYOUT_ flags lay content out as if
            // the bars were already hidden.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }
}
