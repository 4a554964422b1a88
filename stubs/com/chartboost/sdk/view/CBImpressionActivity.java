// Stand-in for Chartboost's ad activity (com.chartboost.sdk.view.CBImpressionActivity); a plain screen.
package com.chartboost.sdk.view;

public class CBImpressionActivity extends android.app.Activity {
}
