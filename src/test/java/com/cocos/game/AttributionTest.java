/*
 * Sets an install referrer, calls GetAttributionType from script, and collects the
 * google_play_install_referrer track records logged with ThinkingAnalyticsSDK. A non-empty
 * referrer adds one event with utm_source, utm_medium, utm_campaign and the raw string; an empty
 * one adds none. Records pile up over the test, so each step checks the total count and reads the
 * newest event by index; gclid is never checked.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.android.installreferrer.api.ReferrerStandIn;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttributionTest {

    @Test
    public void installReferrerReachesAnalyticsWithItsUtmFields() throws Exception {
        Host.launch();

        ReferrerStandIn.referrer = "utm_source=google&utm_medium=cpc&utm_campaign=spring_sale&gclid=abc";
        Host.script("GetAttributionType", "");
        List<JSONObject> events = referrerEvents();
        assertEquals(1, events.size());
        assertEquals("google", events.get(0).getString("utm_source"));
        assertEquals("cpc", events.get(0).getString("utm_medium"));
        assertEquals("spring_sale", events.get(0).getString("utm_campaign"));
        // The raw referrer is logged whole, next to the fields split out of it.
        assertEquals(ReferrerStandIn.referrer, events.get(0).getString("referrer"));

        // Fields are found in any order; a missing one is "".
        ReferrerStandIn.referrer = "gclid=abc&utm_campaign=launch&utm_source=facebook";
        Host.script("GetAttributionType", "");
        events = referrerEvents();
        // The first event is still in the records, so the new one is at index 1.
        assertEquals(2, events.size());
        assertEquals("facebook", events.get(1).getString("utm_source"));
        assertEquals("", events.get(1).getString("utm_medium"));
        assertEquals("launch", events.get(1).getString("utm_campaign"));

        // No referrer, no event.
        ReferrerStandIn.referrer = "";
        Host.script("GetAttributionType", "");
        // Still two: the empty referrer logged nothing.
        assertEquals(2, referrerEvents().size());
    }

    private static List<JSONObject> referrerEvents() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (ThinkingAnalyticsSDK.Record record : ThinkingAnalyticsSDK.getRecords()) {
            // Only track records with this event name count; other analytics records are skipped.
            if (record.kind.equals("track") && record.name.equals("google_play_install_referrer")) {
                events.add(new JSONObject(record.props));
            }
        }
        return events;
    }
}
