package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.cocos.lib.JsbBridgeWrapper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.okhttp3.OkHttpClient;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Plays the Android host's part for the tests and the launcher: it creates the activities the app
 * starts (one task, a back stack), destroys the ones that finish, runs the main looper and waits for
 * background work, and delivers the script's events through the bridge stand-in.
 */
public final class Host {

    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    private Host() {
    }

    /** Launches the app from its launcher activity with the given intent and follows it to the game. */
    public static Activity launch(Intent intent) {
        startProviders();
        // The user allows notifications when asked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        intent.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        stack.add(Robolectric.buildActivity(SplashActivity.class, intent).setup());
        settle();
        return top();
    }

    /** Creates the manifest's content providers, as Android does when the process starts. */
    @SuppressWarnings("unchecked")
    private static void startProviders() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            ProviderInfo[] providers = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
            for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Activity launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /** The script sends an event to the Java side. */
    public static void script(String eventName, String arg) {
        JsbBridgeWrapper.getInstance().triggerScriptEvent(eventName, arg);
        settle();
    }

    /** The events the Java side sent to the script with this name, their arguments in order. */
    public static List<String> sentToScript(String eventName) {
        List<String> result = new ArrayList<>();
        for (String[] event : new ArrayList<>(JsbBridgeWrapper.getInstance().getEventsToScript())) {
            if (event[0].equals(eventName)) {
                result.add(event[1]);
            }
        }
        return result;
    }

    /** The device loses (false) or gets back (true) its mobile data connection. */
    public static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED) : null);
        settle();
    }

    /**
     * A VPN comes up (on) or goes down on the active network: its capabilities gain or lose the VPN
     * transport, and the network callbacks registered for it hear the change.
     */
    public static void vpn(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        NetworkCapabilities capabilities = new NetworkCapabilities(cm.getNetworkCapabilities(network));
        if (on) {
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
            shadowOf(capabilities).removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED);
        } else {
            shadowOf(capabilities).removeTransportType(NetworkCapabilities.TRANSPORT_VPN);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
        }
        shadowOf(cm).setNetworkCapabilities(network, capabilities);
        settle();
    }

    /** The posted notification with this id. */
    public static Notification notification(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            if (posted.getId() == id) {
                return posted.getNotification();
            }
        }
        throw new AssertionError("no notification " + id);
    }

    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The user presses back on the top screen. */
    public static void back() {
        Activity activity = top();
        if (activity != null) {
            activity.onBackPressed();
        }
        settle();
    }

    /**
     * The app goes to the background (home pressed) and, with {@link #foreground()}, comes back.
     * The process counts as stopped (ProcessLifecycleOwner) 700 ms after its last screen stops.
     */
    public static void background() {
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        top.pause().stop();
        advance(Duration.ofMillis(700));
    }

    public static void foreground() {
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        top.restart().resume();
        settle();
    }

    /** Lets the given time pass on the main looper's clock, running what falls due. */
    public static void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    /**
     * Runs the main looper, starts requested activities and destroys finished ones until nothing has
     * happened for a while, so background threads (ad SDK init, HTTP) get to post their results;
     * it also waits for the engine OkHttp's calls in flight to be answered.
     */
    public static void settle() {
        int quietRounds = 0;
        long deadline = System.currentTimeMillis() + 10000;
        while (quietRounds < 8 && System.currentTimeMillis() < deadline) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || OkHttpClient.callsInFlight() > 0;
            shadowOf(Looper.getMainLooper()).idle();
            busy |= startRequestedActivities();
            busy |= destroyFinishedActivities();
            quietRounds = busy ? 0 : quietRounds + 1;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean startRequestedActivities() {
        Application app = RuntimeEnvironment.getApplication();
        boolean started = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            started = true;
            Class<? extends Activity> cls;
            try {
                cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (top != null && top.get().getClass() == cls && isSingleTop(cls, intent)) {
                top.pause();
                top.newIntent(intent);
                top.resume();
                continue;
            }
            if (top != null && !top.get().isFinishing()) {
                top.pause();
            }
            stack.add((ActivityController) Robolectric.buildActivity(cls, intent).setup());
            if (top != null && !top.get().isFinishing()) {
                top.stop();
            }
        }
        return started;
    }

    private static boolean isSingleTop(Class<? extends Activity> cls, Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            return true;
        }
        try {
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0);
            return info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean destroyFinishedActivities() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (!controller.get().isFinishing()) {
                continue;
            }
            changed = true;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            controller.pause();
            if (wasTop && !stack.isEmpty()) {
                stack.get(stack.size() - 1).restart().resume();
            }
            controller.stop().destroy();
        }
        return changed;
    }
}
