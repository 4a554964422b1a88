// Stand-in for the Adjust SDK: keeps what it is given and prints it; attribution is "Organic" unless set.
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adjust {
    /** One call: kind ("event", "ad_revenue", "third_party_sharing", "push_token"), name, props as JSON text. */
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

    private static final List<Record> RECORDS = new CopyOnWriteArrayList<>();
    private static volatile AdjustAttribution attribution;

    /** What has been given so far, in order; tests may clear it. */
    public static List<Record> getRecords() {
        return RECORDS;
    }

    /** Sets the attribution later getAttribution calls answer with; null goes back to organic. */
    public static void setAttribution(AdjustAttribution value) {
        attribution = value;
    }

    public static void trackEvent(AdjustEvent event) {
        record("event", event.eventToken, "{}");
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        record("ad_revenue", adRevenue.source, adRevenue.toJson());
    }

    /** The name is the enabled flag given to the sharing object ("null" when none). */
    public static void trackThirdPartySharing(AdjustThirdPartySharing sharing) {
        record("third_party_sharing", String.valueOf(sharing.isEnabled), sharing.granularOptions.toString());
    }

    public static void setPushToken(String token, Context context) {
        record("push_token", token, "{}");
    }

    /** Answers on the main thread, later, like the SDK. */
    public static void getAttribution(final OnAttributionReadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdjustAttribution answer = attribution;
            if (answer == null) {
                answer = new AdjustAttribution();
                answer.network = "Organic";
            }
            listener.onAttributionRead(answer);
        });
    }

    private static void record(String kind, String name, String props) {
        Record record = new Record(kind, name, props);
        RECORDS.add(record);
        System.out.println("[analytics] Adjust " + record);
    }
}
