// Stand-in for the AppLovin SDK's web-view screen (only tested with instanceof).
package com.applovin.sdk;

import android.app.Activity;

public class AppLovinWebViewActivity extends Activity {
}
