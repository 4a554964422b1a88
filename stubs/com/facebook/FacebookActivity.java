// Stand-in for the Facebook SDK's login screen (only tested with instanceof).
package com.facebook;

import android.app.Activity;

public class FacebookActivity extends Activity {
}
