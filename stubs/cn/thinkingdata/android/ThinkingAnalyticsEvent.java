// Stand-in for the ThinkingData SDK's ThinkingAnalyticsEvent, the base of the special events.
package cn.thinkingdata.android;

import org.json.JSONObject;

public abstract class ThinkingAnalyticsEvent {
    final String eventName;
    final JSONObject properties;

    ThinkingAnalyticsEvent(String eventName, JSONObject properties) {
        this.eventName = eventName;
        this.properties = properties;
    }

    /** The record kind this event is kept under. */
    abstract String kind();

    /** The event id, or null when the event has none. */
    String eventId() {
        return null;
    }
}
