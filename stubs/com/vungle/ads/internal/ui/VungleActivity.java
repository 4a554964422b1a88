// Stand-in for Vungle's ad activity (com.vungle.ads.internal.ui.VungleActivity); a plain screen.
package com.vungle.ads.internal.ui;

public class VungleActivity extends android.app.Activity {
}
