// Stand-in for the ThinkingData analytics SDK: keeps events, user properties and super properties,
// and prints each call.
package cn.thinkingdata.android;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThinkingAnalyticsSDK {
    /**
     * One call: kind ("track", "track_first", "track_update", "track_overwrite", "user_set",
     * "user_setOnce", "user_add", "user_append", "user_uniqAppend", "user_unset", "set_super_properties",
     * "unset_super_property", "clear_super_properties", "time_event", "flush"), the event or property
     * name ("" when the call has none), the properties as JSON text, and the event id (null unless given).
     */
    public static final class Record {
        public final String kind;
        public final String name;
        public final String props;
        public final String eventId;

        Record(String kind, String name, String props, String eventId) {
            this.kind = kind;
            this.name = name;
            this.props = props;
            this.eventId = eventId;
        }

        @Override
        public String toString() {
            return kind + " " + (name == null || name.isEmpty() ? "-" : name) + " " + props
                    + (eventId == null ? "" : " " + eventId);
        }
    }

    private static final List<Record> RECORDS = new CopyOnWriteArrayList<>();
    private static final Map<String, ThinkingAnalyticsSDK> INSTANCES = new ConcurrentHashMap<>();

    private final Context context;
    private final JSONObject superProperties = new JSONObject();

    private ThinkingAnalyticsSDK(Context context) {
        this.context = context.getApplicationContext();
    }

    /** One instance per app id. */
    public static ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        return INSTANCES.computeIfAbsent(appId, id -> new ThinkingAnalyticsSDK(context));
    }

    /** What has been given so far, in order; tests may clear it. */
    public static List<Record> getRecords() {
        return RECORDS;
    }

    public void track(String eventName) {
        record("track", eventName, null, null);
    }

    public void track(String eventName, JSONObject properties) {
        record("track", eventName, properties, null);
    }

    public void track(ThinkingAnalyticsEvent event) {
        record(event.kind(), event.eventName, event.properties, event.eventId());
    }

    public void timeEvent(String eventName) {
        record("time_event", eventName, null, null);
    }

    public void user_set(JSONObject properties) {
        record("user_set", "", properties, null);
    }

    public void user_setOnce(JSONObject properties) {
        record("user_setOnce", "", properties, null);
    }

    public void user_add(JSONObject properties) {
        record("user_add", "", properties, null);
    }

    public void user_append(JSONObject properties) {
        record("user_append", "", properties, null);
    }

    public void user_uniqAppend(JSONObject properties) {
        record("user_uniqAppend", "", properties, null);
    }

    /** The name is the property names, joined by ",". */
    public void user_unset(String... properties) {
        record("user_unset", properties == null ? "" : String.join(",", properties), null, null);
    }

    /** The live super properties: changes made to the returned object are kept. */
    public JSONObject getSuperProperties() {
        return superProperties;
    }

    public void setSuperProperties(JSONObject properties) {
        if (properties != null) {
            for (Iterator<String> it = properties.keys(); it.hasNext(); ) {
                String key = it.next();
                try {
                    superProperties.put(key, properties.opt(key));
                } catch (JSONException ignored) {
                }
            }
        }
        record("set_super_properties", "", properties, null);
    }

    public void unsetSuperProperty(String property) {
        if (property != null) {
            superProperties.remove(property);
        }
        record("unset_super_property", property, null, null);
    }

    public void clearSuperProperties() {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = superProperties.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        for (String key : keys) {
            superProperties.remove(key);
        }
        record("clear_super_properties", "", null, null);
    }

    public void flush() {
        record("flush", "", null, null);
    }

    /** An id made for this install on first use and kept in SharedPreferences. */
    public synchronized String getDeviceId() {
        SharedPreferences prefs = context.getSharedPreferences("thinkingdata_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    private static void record(String kind, String name, JSONObject properties, String eventId) {
        Record record = new Record(kind, name, properties == null ? "{}" : properties.toString(), eventId);
        RECORDS.add(record);
        System.out.println("[analytics] ThinkingData " + record);
    }
}
