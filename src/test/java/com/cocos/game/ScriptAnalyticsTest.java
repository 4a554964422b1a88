/*
 * Drives the script bridge with one event per analytics call and checks the record each call
 * leaves in the ThinkingData, Adjust and Firebase classes, which keep their records in lists.
 * Host.launch starts the app, and Host.script sends a named event with its data. The TA_EVENTS
 * table pairs each script event suffix and payload with the expected ThinkingData record text. The
 * loop checks that each event adds exactly one record, in order. Super properties set through the
 * bridge are also checked to be merged into the Firebase parameters.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.adjust.sdk.Adjust;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScriptAnalyticsTest {

    /** Each script event (after the "TaCocosCreatorProxyApi" prefix), its data, and the ThinkingData record it gives. */
    private static final String[][] TA_EVENTS = {
            {"track", "{\"eventName\":\"level_start\",\"properties\":{\"level\":1}}", "track level_start {\"level\":1}"},
            {"trackFirstEvent", "{\"eventName\":\"first_song\",\"properties\":{\"song\":\"a\"}}", "track_first first_song {\"song\":\"a\"}"},
            {"trackUpdate", "{\"eventName\":\"best\",\"eventId\":\"b1\",\"properties\":{\"score\":9}}", "track_update best {\"score\":9} b1"},
            {"trackOverwrite", "{\"eventName\":\"best\",\"eventId\":\"b1\",\"properties\":{\"score\":10}}", "track_overwrite best {\"score\":10} b1"},
            {"timeEvent", "level_end", "time_event level_end {}"},
            {"setSuperProperties", "{\"vip\":true}", "set_super_properties - {\"vip\":true}"},
            {"unsetSuperProperty", "vip", "unset_super_property vip {}"},
            {"clearSuperProperties", "", "clear_super_properties - {}"},
            {"userSet", "{\"name\":\"amy\"}", "user_set - {\"name\":\"amy\"}"},
            {"userSetOnce", "{\"first_song\":\"a\"}", "user_setOnce - {\"first_song\":\"a\"}"},
            {"userAdd", "{\"coins\":5}", "user_add - {\"coins\":5}"},
            {"userAppend", "{\"songs\":[\"a\"]}", "user_append - {\"songs\":[\"a\"]}"},
            {"userUniqAppend", "{\"songs\":[\"a\"]}", "user_uniqAppend - {\"songs\":[\"a\"]}"},
            {"userUnset", "name", "user_unset name {}"},
            {"flush", "", "flush - {}"},
            // malformed data: an empty object, and the session goes on
            {"userSet", "{\"name\":", "user_set - {}"},
    };

    @Test
    public void scriptAnalyticsReachThinkingDataAdjustAndFirebase() throws Exception {
        Host.launch();
        // ta is fetched once and reused, so the loop relies on it being the list the SDK class
        // appends to; otherwise its size would never change between events.
        List<ThinkingAnalyticsSDK.Record> ta = ThinkingAnalyticsSDK.getRecords();

        for (String[] event : TA_EVENTS) {
            // before is both the expected index of the new record and the base for the one-record
            // check: with 3 records, the event must leave 4, and its record must be at index 3.
            int before = ta.size();
            Host.script("TaCocosCreatorProxyApi" + event[0], event[1]);
            // The script event name is the assertion message, so a failure names the table row
            // that broke.
            assertEquals(event[0], before + 1, ta.size());
            assertEquals(event[0], event[2], ta.get(before).toString());
        }

        // Adjust receives only the event name as its token, and the expected record has empty
        // properties.
        Host.script("TaCocosCreatorProxyApitrackToAdjust", "{\"eventName\":\"ab12cd\"}");
        List<Adjust.Record> adjust = Adjust.getRecords();
        assertEquals("event ab12cd {}", adjust.get(adjust.size() - 1).toString());

        // is_vpn is set as a super property first, so the Firebase event below can be checked for
        // it alongside the script's own level property.
        Host.script("TaCocosCreatorProxyApisetSuperProperties", "{\"is_vpn\":false}");
        Host.script("TaCocosCreatorProxyApitrackToFirebase", "{\"eventName\":\"level_end\",\"properties\":{\"level\":3}}");
        List<FirebaseAnalytics.Record> firebase = FirebaseAnalytics.getRecords();
        FirebaseAnalytics.Record logged = firebase.get(firebase.size() - 1);
        assertEquals("level_end", logged.name);
        // the script's properties, then the super properties, all as text
        JSONObject params = new JSONObject(logged.props);
        assertEquals("3", params.get("level"));
        assertEquals("false", params.get("is_vpn"));
    }
}
