/*
 * Keeps a list of activities the platform reports through its lifecycle callbacks and forwards
 * each callback to every listener returned by GlobalData. Callbacks arrive only once the single
 * shared instance is registered with the Application. getLastActivity reads the list from newest
 * to oldest to find a usable activity, falling back to GlobalData's main activity.
 */
package com.kwai.opensdk.allin.internal.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.kwai.opensdk.allin.internal.GlobalData;
import com.kwai.opensdk.allin.internal.fusion.ActivityLifeCycleListener;

import java.util.ArrayList;
import java.util.List;

public class ActivityLifeCycleManager implements Application.ActivityLifecycleCallbacks {

    /**
     * The same activity can be added several times, once each on create, start and resume. Pause,
     * stop and destroy each remove one entry.
     */
    private List<Activity> activityList = new ArrayList<>();

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static ActivityLifeCycleManager sInstance = new ActivityLifeCycleManager();

    private ActivityLifeCycleManager() {
    }

    public static ActivityLifeCycleManager getInstance(){
        return sInstance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The activity is added before listeners run, so a listener that calls getLastActivity
        // already sees it.
        activityList.add(activity);
        for (ActivityLifeCycleListener listener : GlobalData.getActivityLifeCycleListener()){
            listener.onCreate(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityList.add(activity);
        for (ActivityLifeCycleListener listener : GlobalData.getActivityLifeCycleListener()){
            listener.onStart(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activityList.add(activity);
        for (ActivityLifeCycleListener listener : GlobalData.getActivityLifeCycleListener()){
            listener.onResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // List.remove(Object) drops only the first matching entry. Example: A created, started and
        // resumed gives [A,A,A]; B opens and A pauses, giving [A,A,B,B,B]; A stops, giving
        // [A,B,B,B], so B stays last.
        activityList.remove(activity);
        for (ActivityLifeCycleListener listener : GlobalData.getActivityLifeCycleListener()){
            listener.onPause(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityList.remove(activity);
        for (ActivityLifeCycleListener listener : GlobalData.getActivityLifeCycleListener()){
            listener.onStop(activity);
        }
    }

    /**
     * Saving state neither changes the list nor notifies listeners.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityList.remove(activity);
        for (ActivityLifeCycleListener listener : GlobalData.getActivityLifeCycleListener()){
            listener.onDestroy(activity);
        }
    }

    /**
     * Scans from the end and skips null or finishing entries, so an activity that is closing is
     * never returned while an older live one remains.
     */
    public Activity getLastActivity(){
        if (activityList != null && activityList.size() > 0){
            for (int i = activityList.size() - 1; i >= 0; i--){
                Activity activity = activityList.get(i);
                if (activity != null && !activity.isFinishing()){
                    return activity;
                }
            }
        }
        return GlobalData.getMainActivity();
    }
}
