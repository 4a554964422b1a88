// Stand-in for the Facebook SDK's custom-tab login screen (only tested with instanceof).
package com.facebook;

import android.app.Activity;

public class CustomTabActivity extends Activity {
}
