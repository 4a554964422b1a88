// Stand-in for Firebase Analytics: keeps every logged event and prints it.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
    public static final class Event {
        public static final String AD_IMPRESSION = "ad_impression";

        private Event() {
        }
    }

    /** One logged event: kind ("event"), name, and the parameters as JSON text. */
    public static final class Record {
        public final String kind;
        public final String name;
        public final String props;

        Record(String kind, String name, String props) {
            this.kind = kind;
            this.name = name;
            this.props = props;
        }

        @Override
        public String toString() {
            return kind + " " + name + " " + props;
        }
    }

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private static final List<Record> RECORDS = new CopyOnWriteArrayList<>();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /** What has been logged so far, in order; tests may clear it. */
    public static List<Record> getRecords() {
        return RECORDS;
    }

    @SuppressWarnings("deprecation")
    public void logEvent(String name, Bundle params) {
        JSONObject json = new JSONObject();
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                try {
                    json.put(key, JSONObject.wrap(value));
                } catch (JSONException e) {
                    // NaN or infinite numbers: kept as text
                    try {
                        json.put(key, String.valueOf(value));
                    } catch (JSONException ignored) {
                    }
                }
            }
        }
        Record record = new Record("event", name, json.toString());
        RECORDS.add(record);
        System.out.println("[analytics] Firebase " + record);
    }
}
