/*
 * Fans Activity lifecycle events out to registered listeners. The host calls the public static
 * methods from its own lifecycle, and each method loops over a process-wide static set, calling
 * the matching listener method with the same arguments. Registration goes through the
 * package-private addListener and removeListener, so only code in this package can change the set.
 * Both registration methods log their outcome through GodSDK's debugger.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Intent;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;

import java.util.HashSet;
import java.util.Set;

public class ActivityAgent {
    /**
     * Because this is a HashSet, listeners that are equal by equals and hashCode are stored once,
     * and the call order does not follow the registration order. Each listener stays referenced
     * until it is removed.
     */
    private static Set<ActivityLifeCycleListener> mCallbacks = new HashSet<ActivityLifeCycleListener>();

    public static void onCreate(Activity activity) {
        // With no listeners the loop does nothing. If a listener throws, the exception reaches the
        // caller and the listeners not yet visited are skipped; the same holds for every
        // forwarding method below.
        for (ActivityLifeCycleListener callback : mCallbacks) {
            callback.onCreate(activity);
        }
    }

    public static void onActivityResult(Activity activity, int requestCode,
            int resultCode, Intent data) {
        for (ActivityLifeCycleListener callback : mCallbacks) {
            callback.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public static void onPause(Activity activity) {
        for (ActivityLifeCycleListener callback : mCallbacks) {
            callback.onPause(activity);
        }
    }

    public static void onResume(Activity activity) {
        for (ActivityLifeCycleListener callback : mCallbacks) {
            callback.onResume(activity);
        }
    }
    
    public static void onNewIntent(Activity activity, Intent intent){
    	for (ActivityLifeCycleListener callback : mCallbacks) {
            callback.onNewIntent(activity, intent);
        }
    }

    public static void onStart(Activity activity) {
        for (ActivityLifeCycleListener callback : mCallbacks) {
            callback.onStart(activity);
        }
    }

    public static void onStop(Activity activity) {
        for (ActivityLifeCycleListener callback : mCallbacks) {
            callback.onStop(activity);
        }
    }

    public static void onDestroy(Activity activity) {
        for (ActivityLifeCycleListener callback : mCallbacks) {
            callback.onDestroy(activity);
        }
    }

    public static void onRestart(Activity activity) {
        for (ActivityLifeCycleListener callback : mCallbacks) {
            callback.onRestart(activity);
        }
    }

    /**
     * A null listener returns at once with no log. Any other call logs its result and the current
     * set contents at info level, even when an exception was caught and logged as an error.
     */
    static void addListener(ActivityLifeCycleListener callback) {
        if (callback == null) {
            return;
        }
        boolean result = false;
        try {
            // add returns false when an equal listener is already registered, so registering twice
            // is harmless and is logged as false.
            result = mCallbacks.add(callback);
        } catch (Exception e) {
            result = false;
            GodSDK.getInstance().getDebugger()
                    .e("ActivityAgent.addListener Exception", e);
        }
        GodSDK.getInstance().getDebugger()
                .i("ActivityAgent.addListener == " + result + ", mCallbacks == "
                        + mCallbacks);
    }

    static void removeListener(ActivityLifeCycleListener callback) {
        if (callback == null) {
            return;
        }
        boolean result = false;
        try {
            // remove returns false when the listener was not registered.
            result = mCallbacks.remove(callback);
        } catch (Exception e) {
            result = false;
            GodSDK.getInstance().getDebugger()
                    .e("ActivityAgent.removeListener Exception", e);
        }
        GodSDK.getInstance()
                .getDebugger()
                .i("ActivityAgent.removeListener == " + result
                        + ", mCallbacks == " + mCallbacks);
    }
}
