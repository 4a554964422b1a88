// Stand-in for the ThinkingData SDK's TDUpdatableEvent (an event whose properties later calls update).
package cn.thinkingdata.android;

import org.json.JSONObject;

public class TDUpdatableEvent extends ThinkingAnalyticsEvent {
    private final String eventId;

    public TDUpdatableEvent(String eventName, JSONObject properties, String eventId) {
        super(eventName, properties);
        this.eventId = eventId;
    }

    @Override
    String kind() {
        return "track_update";
    }

    @Override
    String eventId() {
        return eventId;
    }
}
