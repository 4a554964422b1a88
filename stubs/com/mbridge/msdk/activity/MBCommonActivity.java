// Stand-in for Mintegral's ad activity (com.mbridge.msdk.activity.MBCommonActivity); a plain screen.
package com.mbridge.msdk.activity;

public class MBCommonActivity extends android.app.Activity {
}
