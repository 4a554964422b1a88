// Stand-in for the Cocos engine's JsbBridgeWrapper, the Java <-> script event bridge.
// Events to the script are recorded and printed; the host delivers script events with triggerScriptEvent.
package com.cocos.lib;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class JsbBridgeWrapper {
    public interface OnScriptEventListener {
        void onScriptEvent(String arg);
    }

    private static final JsbBridgeWrapper INSTANCE = new JsbBridgeWrapper();

    private final Map<String, List<OnScriptEventListener>> listeners = new ConcurrentHashMap<>();
    private final List<String[]> eventsToScript = new CopyOnWriteArrayList<>();

    public static JsbBridgeWrapper getInstance() {
        return INSTANCE;
    }

    public void addScriptEventListener(String eventName, OnScriptEventListener listener) {
        listeners.computeIfAbsent(eventName, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /** Java -> script. */
    public void dispatchEventToScript(String eventName, String arg) {
        eventsToScript.add(new String[]{eventName, arg});
        System.out.println("[to script] " + eventName + (arg == null ? "" : " " + arg));
    }

    public void dispatchEventToScript(String eventName) {
        dispatchEventToScript(eventName, null);
    }

    /** Every event sent to the script so far, as {eventName, arg} (arg null when none was given). */
    public List<String[]> getEventsToScript() {
        return eventsToScript;
    }

    /** Host side: the script sends an event; every listener registered under that name gets it. */
    public void triggerScriptEvent(String eventName, String arg) {
        List<OnScriptEventListener> list = listeners.get(eventName);
        if (list == null) {
            return;
        }
        for (OnScriptEventListener listener : list) {
            listener.onScriptEvent(arg);
        }
    }
}
