// Stand-in for Mintegral's ad activity (com.mbridge.msdk.reward.player.MBRewardVideoActivity); a plain screen.
package com.mbridge.msdk.reward.player;

public class MBRewardVideoActivity extends android.app.Activity {
}
