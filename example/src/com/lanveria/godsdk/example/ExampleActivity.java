/*
 * Hosts the game screen that starts GodSDK. onCreate registers an SDK listener, initialises the
 * SDK with a run of request codes, then tells ActivityAgent of the creation. Every later lifecycle
 * callback is forwarded to ActivityAgent with this activity. Init results and a cancelled quit are
 * shown as toasts, and a confirmed quit finishes the activity.
 */
package com.lanveria.godsdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.core.ActivityAgent;
import com.lanveria.godsdk.core.GodSDK;

/**
 * The game's side of GodSDK: initialises it with the plugins of assets/GodSDKPlugins.xml and
 * forwards the activity's lifecycle to the plugins.
 */
public class ExampleActivity extends Activity {

    /**
     * Bounds, both inclusive, of the request codes offered to the SDK: 1000 to 1099 gives 100
     * codes.
     */
    private static final int FIRST_REQUEST_CODE = 1000;
    private static final int LAST_REQUEST_CODE = 1099;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is registered before initSDK is called, so it is in place for whatever init
        // result the SDK reports.
        GodSDK.getInstance().setSDKListener(new SDKListener() {
            @Override
            public void onInitSuccess(CallbackStatus status) {
                show("onInitSuccess", status);
            }

            @Override
            public void onInitFailed(CallbackStatus status) {
                show("onInitFailed", status);
            }

            @Override
            public void onQuitSuccess(CallbackStatus status) {
                finish();
            }

            @Override
            public void onQuitCancel(CallbackStatus status) {
                show("onQuitCancel", status);
            }
        });
        // The iterator yields the codes in order: the first next() returns 1000 and moves mNext to
        // 1001, and once 1099 has been returned hasNext() is false.
        GodSDK.getInstance().initSDK(this, new GodSDK.IGodSDKIterator<Integer>() {
            private int mNext = FIRST_REQUEST_CODE;

            @Override
            public boolean hasNext() {
                return mNext <= LAST_REQUEST_CODE;
            }

            @Override
            public Integer next() {
                return mNext++;
            }
        });
        ActivityAgent.onCreate(this);
    }

    private void show(String event, CallbackStatus status) {
        Toast.makeText(this, event + " " + status, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityAgent.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ActivityAgent.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityAgent.onResume(this);
    }

    /**
     * Teardown callbacks reach ActivityAgent before super runs, the reverse of creation, start and
     * resume, where super runs first.
     */
    @Override
    protected void onPause() {
        ActivityAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        ActivityAgent.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ActivityAgent.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ActivityAgent.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityAgent.onActivityResult(this, requestCode, resultCode, data);
    }
}
