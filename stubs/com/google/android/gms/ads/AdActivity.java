// Stand-in for Google Mobile Ads' full-screen ad screen (com.google.android.gms.ads.AdActivity).
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * Shows MobileAdsStandIn.showing: its headline, "Learn more" (a click) and "Close" (finishes).
 * First resume: shown, impression, paid event. Finish: reward (rewarded kinds), then dismissed.
 */
public class AdActivity extends Activity {
    private MobileAdsStandIn.FullScreenAd ad;
    private boolean shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = MobileAdsStandIn.showing;
        if (ad == null) {
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView headline = new TextView(this);
        headline.setText(ad.getHeadline());
        layout.addView(headline);
        Button learnMore = new Button(this);
        learnMore.setText("Learn more");
        learnMore.setOnClickListener(v -> {
            if (ad.callback != null) {
                ad.callback.onAdClicked();
            }
        });
        layout.addView(learnMore);
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        layout.addView(close);
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ad == null || shown) {
            return;
        }
        shown = true;
        if (ad.callback != null) {
            ad.callback.onAdShowedFullScreenContent();
        }
        if (ad.callback != null) {
            ad.callback.onAdImpression();
        }
        if (ad.paidListener != null) {
            ad.paidListener.onPaidEvent(MobileAdsStandIn.paidValue());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ad == null || !shown || !isFinishing()) {
            return;
        }
        if (MobileAdsStandIn.showing == ad) {
            MobileAdsStandIn.showing = null;
        }
        // Here any ad that was shown and then finished earns the reward, even if closed at once,
        // and the amount and type are fixed; the SDK grants the reward only once the user earns
        // it, with the ad unit's own reward settings.
        if (ad.rewardListener != null) {
            ad.rewardListener.onUserEarnedReward(new RewardItem() {
                @Override
                public int getAmount() {
                    return 1;
                }

                @Override
                public String getType() {
                    return "reward";
                }
            });
        }
        if (ad.callback != null) {
            ad.callback.onAdDismissedFullScreenContent();
        }
    }
}
