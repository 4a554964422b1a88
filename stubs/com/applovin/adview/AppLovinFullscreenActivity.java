// Stand-in for the AppLovin SDK's full-screen ad screen: shows the ad being shown as a plain screen and
// reports its impression, revenue, clicks, reward and dismissal to that ad's listeners.
package com.applovin.adview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinStandIn;

public class AppLovinFullscreenActivity extends Activity {

    private MaxAd ad;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean displayed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = AppLovinStandIn.shownAd;
        listener = AppLovinStandIn.shownListener;
        revenueListener = AppLovinStandIn.shownRevenueListener;

        // Builds a plain screen with a title and two buttons in place of the ad's creative,
        // whereas the SDK's own screen shows the network's ad.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(ad == null ? "" : ad.getFormat() + " ad " + ad.getAdUnitId());
        layout.addView(title);
        Button learnMore = new Button(this);
        learnMore.setText("Learn more");
        learnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(ad);
                }
            }
        });
        layout.addView(learnMore);
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(close);
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (displayed || ad == null) {
            return;
        }
        displayed = true;
        if (listener != null) {
            listener.onAdDisplayed(ad);
        }
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isFinishing() || ad == null) {
            return;
        }
        if (AppLovinStandIn.shownAd == ad) {
            AppLovinStandIn.shownAd = null;
            AppLovinStandIn.shownListener = null;
            AppLovinStandIn.shownRevenueListener = null;
        }
        if (listener instanceof MaxRewardedAdListener && displayed) {
            ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward() {
            });
        }
        if (listener != null) {
            listener.onAdHidden(ad);
        }
    }
}
