/*
 * Passes the activity's lifecycle on to registered listeners in the order they were added.
 * Creation, start and resume reach the listeners after the framework step; pause, stop and destroy
 * reach them before it. For activity results and permission answers each listener is asked in
 * turn, and the first that returns true ends the chain. If none does, the framework's default
 * handling runs.
 */
package com.ellelin.mobile.android;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Host activity of the bridges: forwards its lifecycle to every ActivityLifecycleListener added.
 * Results and permission answers stop at the first listener that handles them.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Copy-on-write, so a listener added while one of the loops below is running causes no
     * ConcurrentModificationException; that loop walks the old snapshot and skips the newcomer.
     */
    private final List<ActivityLifecycleListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Only listeners added before onCreate runs will hear onCreate; one added later first hears
     * whichever callback comes next. Adding the same listener twice makes it hear every event
     * twice.
     */
    public void addListener(ActivityLifecycleListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (ActivityLifecycleListener listener : listeners) {
            listener.onCreate();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (ActivityLifecycleListener listener : listeners) {
            listener.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ActivityLifecycleListener listener : listeners) {
            listener.onResume();
        }
    }

    @Override
    protected void onPause() {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityLifecycleListener listener : listeners) {
            if (listener.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ActivityLifecycleListener listener : listeners) {
            if (listener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
