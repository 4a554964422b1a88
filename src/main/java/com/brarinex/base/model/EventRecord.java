/*
 * Mutable event record holding identity, timing, labels, app metadata and a map of event data,
 * which it writes out as one of three JSON shapes with different key names. toJson writes the core
 * fields. toExtendedJson adds network status, timezone, version code, channel and ext, while
 * toCompactJson adds only network status. None of the three writes the tag or priority fields.
 * Each one swallows JSONException and returns whatever was put before the failure.
 */
package com.brarinex.base.model;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EventRecord {
    /**
     * 事件记录ID
     */
    private String id;
    /**
     * 事件ID
     */
    private String eventId;
    /**
     * 时间
     */
    private long timestamp;
    /**
     * 网络状态
     */
    private int networkStatus;
    /**
     * 时区
     */
    private String timezone;
    /**
     * 一级标签
     */
    private String category;
    /**
     * 二级标签
     */
    private String trigger;
    /**
     * Stored and read only through getTag and setTag; none of the JSON methods includes it.
     */
    private String tag;
    /**
     * 应用版本号
     */
    private long versionCode;
    /**
     * 渠道
     */
    private String channel;
    /**
     * 扩展字段
     */
    private String ext;
    /**
     * 日志数据
     */
    private HashMap<String, Object> eventData;
    /**
     * Like tag, this is held for callers and left out of every JSON form.
     */
    private int priority;

    /**
     * Keeps the caller's map reference, and getData returns that same reference, so changes made
     * to the map after this call show up in later serializations.
     */
    public void setEventData(HashMap<String, Object> eventData) {
        this.eventData = eventData;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }

    public String getEventId() {
        return eventId;
    }

    public int getNetworkStatus() {
        return networkStatus;
    }

    public String getTrigger() {
        return trigger;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getId() {
        return id;
    }

    public int getPriority() {
        return priority;
    }

    public String getTimezone() {
        return timezone;
    }

    /**
     * Core shape: keys id, evtID, evtTs, evtCat and evtTrigger, plus evtData only when the map is
     * set. In org.json, putting a null value removes the key, so an unset id, eventId, category or
     * trigger is absent from the output rather than written as null.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("evtID", eventId);
            jsonObject.put("evtTs", timestamp);
            jsonObject.put("evtCat", category);
            jsonObject.put("evtTrigger", trigger);
            if (eventData != null) {
                jsonObject.put("evtData", new JSONObject(eventData));
            }
        } catch (JSONException e) {
        }

        return jsonObject;
    }

    /**
     * Uses a separate naming scheme (unid, evt_id, gen_ts, cat, sub_cat, evt_data) and also writes
     * network_status, timezone, app_versioncode, app_channel and evt_ext. The int and long fields
     * always appear, defaulting to 0.
     */
    public JSONObject toExtendedJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("unid", id);
            jsonObject.put("evt_id", eventId);
            jsonObject.put("gen_ts", timestamp);
            jsonObject.put("cat", category);
            jsonObject.put("sub_cat", trigger);
            jsonObject.put("network_status", networkStatus);
            jsonObject.put("timezone", timezone);
            jsonObject.put("app_versioncode", versionCode);
            jsonObject.put("app_channel", channel);
            jsonObject.put("evt_ext", ext);
            if (eventData != null) {
                jsonObject.put("evt_data", new JSONObject(eventData));
            }
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    /**
     * Same evt_id, gen_ts, cat and sub_cat keys as the extended form, but the ID goes under idf,
     * network status under evt_network_status and the map under data.
     */
    public JSONObject toCompactJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("idf", id);
            jo.put("evt_id", eventId);
            jo.put("gen_ts", timestamp);
            jo.put("cat", category);
            jo.put("sub_cat", trigger);
            jo.put("evt_network_status", networkStatus);
            if (eventData != null) {
                jo.put("data", new JSONObject(eventData));
            }
        } catch (JSONException e) {
        }
        return jo;
    }

    public void setNetworkStatus(int networkStatus) {
        this.networkStatus = networkStatus;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getTag() {
        return tag;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public HashMap<String, Object> getData() {
        return eventData;
    }

    public String getExt() {
        return ext;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getChannel() {
        return channel;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
