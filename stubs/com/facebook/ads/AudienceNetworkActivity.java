// Stand-in for Facebook Audience Network's ad screen (only tested with instanceof).
package com.facebook.ads;

import android.app.Activity;

public class AudienceNetworkActivity extends Activity {
}
