/*
 * Concrete process whose network load uses the placement chosen in start, and whose stateChanged
 * maps a response to success or failure before triggering caching at most once.
 */
package com.cocos.game.adc.process;

import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.MagnetRequest;

public class AdDisplayingProcessImpl extends AdDisplayingProcess {

    public AdDisplayingProcessImpl(AdSpace space, MagnetRequest request, AdCallback callback) {
        super(space, request, callback);
    }

    @Override
    public void stateChanged(AdResponse adResponse) {
        // After destroy (stage 5) the late response is dropped and nothing is notified.
        if (mStage < 5) {
            if (adResponse!=null && adResponse.isSuccess()) {
                notifySuccess(adResponse);
            } else {
                notifyFail();
            }
            // Stage is now 2 or 3, so caching runs; a further response arriving in stage 4 is
            // notified to no one and skips caching.
            tryTriggerCachingProcess();
        } else {
            mAdResponse = null;
        }
    }

    private void tryTriggerCachingProcess() {
        if (mStage < 4) {  //4 means caching already triggered, 5 means destroyed
            triggerCachingProcess();
        }
    }

    @Override
    protected void loadFromNetwork() {
        loadAd(mAdSpace, mAdPlacement);
    }
}
