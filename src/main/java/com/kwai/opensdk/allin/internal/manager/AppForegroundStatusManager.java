/*
 * Tracks whether the app is in the foreground by counting activities that have started but not
 * stopped. When the count goes from zero to one, listeners are told the app entered the
 * foreground, along with a start mode. When a stop leaves the count at zero, listeners are told it
 * went to the background, along with how long it was in front. The start mode comes from two
 * flags: whether the app has been in front before, and whether an activity was recreated from
 * saved state. Callbacks arrive only after the instance is registered with the Application.
 */
package com.kwai.opensdk.allin.internal.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.kwai.opensdk.allin.internal.log.Flog;

import java.util.concurrent.CopyOnWriteArrayList;

public final class AppForegroundStatusManager implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "AppForegroundStatusTracker ";
    private static AppForegroundStatusManager sInstance;
    /**
     * Number of started activities minus stopped ones, never allowed below zero.
     */
    private int mForegroundCount = 0;
    private boolean mIsInited = false;
    /**
     * Set when any activity is created from saved state, and cleared on every entry to the
     * foreground.
     */
    private boolean mIsKilled = false;
    private long mForegroundStartTime; //毫秒
    private Activity mCurrentForegroundActivity;

    static final int START_MODE_COLD = 1;
    static final int START_MODE_HOT_ALIVE = 2;
    static final int START_MODE_COLD_RESTORE = 3;

    /**
     * A copy-on-write list lets listeners register or unregister while a notification loop is
     * running without breaking the iteration.
     */
    private CopyOnWriteArrayList<AppForegroundChangeListener> mListener = new CopyOnWriteArrayList<>();



    private AppForegroundStatusManager() {

    }

    public static AppForegroundStatusManager getInstance() {
        if (sInstance == null) {
            synchronized (AppForegroundStatusManager.class) {
                if (sInstance == null) {
                    sInstance = new AppForegroundStatusManager();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mIsKilled = true;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        increaseForegroundCount(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Set on each resume and cleared only when the count drops to zero, so pausing alone does
        // not make isAppForground false.
        mCurrentForegroundActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        decreaseForegroundCount();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    public Activity getCurrentForegroundActivity() {
        return mCurrentForegroundActivity;
    }

    public boolean isAppForground() {
        return mCurrentForegroundActivity != null;
    }

    public void registerForegroundChangeListener(AppForegroundChangeListener listener) {
        // Duplicates are ignored, so a listener registered twice is still notified once per
        // change.
        if(mListener.contains(listener)) {
            return;
        }
        mListener.add(listener);
    }

    public void unregisterForegroundChangeListener(AppForegroundChangeListener listener) {
        if (mListener.contains(listener)) {
            mListener.remove(listener);
        }
    }

    private void increaseForegroundCount(Activity activity) {
        // First foreground with no restored activity: mIsInited false, so COLD. First foreground
        // after a saved-state create: COLD_RESTORE. Any later return: mIsInited is true, so
        // HOT_ALIVE overrides both.
        int startMode = START_MODE_COLD;
        int previousCount = mForegroundCount;
        mForegroundCount ++;
        if(previousCount == 0) {
            startMode = START_MODE_COLD;
            if(!mIsInited && mIsKilled) {
                startMode = START_MODE_COLD_RESTORE;
            }
            if(mIsInited) {
                startMode = START_MODE_HOT_ALIVE;
            }
            mIsInited = true;
            mIsKilled = false;
            // The start time is reset only on the zero-to-one transition, so the reported duration
            // covers the whole visit across activity switches.
            mForegroundStartTime = System.currentTimeMillis();
            Flog.v(TAG, "app is foreground. start mode=" + startMode);
            for(AppForegroundChangeListener listener : mListener) {
                listener.onForegroundChanged(true, startMode, 0, activity);
            }
        }
        Flog.v(TAG, "app is foreground.");
    }

    private void decreaseForegroundCount() {
        // The floor keeps an unmatched stop from driving the count negative.
        if (mForegroundCount > 0) {
            mForegroundCount--;
        }
        // This runs after every stop that leaves the count at zero, including a stop that arrives
        // while the count is already zero; the duration is then measured from the last foreground
        // start.
        if (mForegroundCount == 0) {
            mCurrentForegroundActivity = null;
            long foregroundDuration = System.currentTimeMillis() - mForegroundStartTime;
            Flog.v(TAG, "app is background. foregroundDurationInMills=" + foregroundDuration);
            for(AppForegroundChangeListener listener : mListener) {
                listener.onForegroundChanged(false, 0, foregroundDuration, null);
            }
        }
    }

    /**
     * On a background change startMode is 0 and the activity is null; on a foreground change the
     * duration is 0.
     */
    public interface AppForegroundChangeListener {
        /**
         * 方法回调在主线程
         * @param isForeground
         * @param startMode                如果进入前台
         * @param foreGroundDuration       如果进入后台
         * @param currentForegroundActivity  当前进入前台的Activity
         */
        void onForegroundChanged(boolean isForeground, int startMode, long foreGroundDuration, Activity currentForegroundActivity);
    }
}
