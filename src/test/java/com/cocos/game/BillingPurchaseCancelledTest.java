package com.cocos.game;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A purchase as the program runs: the Play flow opens and the user leaves it without paying. */
@RunWith(RobolectricTestRunner.class)
public class BillingPurchaseCancelledTest {

    @Test
    public void unpaidPurchaseIsReportedCancelled() {
        Host.launch();

        Host.script("requestPurchase", "{\"productId\":\"gems_100\",\"productType\":2}");

        List<String> replies = Host.sentToScript("onPurchaseComplete");
        assertEquals(1, replies.size());
        assertEquals("{\"code\":8, \"msg\":\"USER_CANCELED\"}", replies.get(0));
    }
}
