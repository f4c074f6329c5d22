/*
 * Hooks that mirror the Android Activity lifecycle. ActivityAgent forwards each of its static
 * lifecycle calls, with the same arguments, to every registered implementation of this interface.
 */
package com.lanveria.godsdk.callback;

import android.app.Activity;
import android.content.Intent;

public interface ActivityLifeCycleListener {
    public void onCreate(Activity activity);

    public void onActivityResult(Activity activity, int requestCode,
            int resultCode, Intent data);

    public void onPause(Activity activity);

    public void onResume(Activity activity);
    
    public void onNewIntent(Activity activity, Intent intent);

    public void onStart(Activity activity);

    public void onStop(Activity activity);

    public void onDestroy(Activity activity);

    public void onRestart(Activity activity);
}
