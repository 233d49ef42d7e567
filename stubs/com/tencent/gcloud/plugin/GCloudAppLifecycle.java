/*
 * Stand-in for the GCloud plug-in framework's lifecycle hub (GCloud cannot be had here): it loads
 * observers by class name, once each (a missing class is skipped with a log line) and forwards every
 * lifecycle call of the game activity to them, in the order they were added.
 */
package com.tencent.gcloud.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GCloudAppLifecycle {
    public static final GCloudAppLifecycle Instance = new GCloudAppLifecycle();
    private final List<GCloudAppLifecycleObserver> observers = new ArrayList<>();

    public void addObserverByName(String className) {
        for (GCloudAppLifecycleObserver observer : observers) {
            if (observer.getClass().getName().equals(className)) {
                return;
            }
        }
        try {
            observers.add((GCloudAppLifecycleObserver) Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (Exception e) {
            Log.w("GCloudAppLifecycle", "observer " + className + " skipped: " + e);
        }
    }

    public List<GCloudAppLifecycleObserver> getObservers() {
        return new ArrayList<>(observers);
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        for (GCloudAppLifecycleObserver o : getObservers()) o.onCreate(activity, savedInstanceState);
    }

    public void onStart() {
        for (GCloudAppLifecycleObserver o : getObservers()) o.onStart();
    }

    public void onResume() {
        for (GCloudAppLifecycleObserver o : getObservers()) o.onResume();
    }

    public void onPause() {
        for (GCloudAppLifecycleObserver o : getObservers()) o.onPause();
    }

    public void onStop() {
        for (GCloudAppLifecycleObserver o : getObservers()) o.onStop();
    }

    public void onDestroy() {
        for (GCloudAppLifecycleObserver o : getObservers()) o.onDestroy();
    }

    public void onRestart() {
        for (GCloudAppLifecycleObserver o : getObservers()) o.onRestart();
    }

    public void onNewIntent(Intent intent) {
        for (GCloudAppLifecycleObserver o : getObservers()) o.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (GCloudAppLifecycleObserver o : getObservers()) o.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (GCloudAppLifecycleObserver o : getObservers()) o.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
