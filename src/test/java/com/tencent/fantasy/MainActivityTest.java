package com.tencent.fantasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.SparseArray;

import com.tencent.gcloud.msdk.QQLifeCycleObserver;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.core.interfaces.IActivityEventHandler;
import com.tencent.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.tencent.gcloud.plugin.GCloudAppLifecycleObserver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @After
    public void clearQueue() {
        QQLifeCycleObserver.mQQMessageQueue = new SparseArray<>();
    }

    @Test
    public void onCreateReadsTheIniStartsMsdkAndAsksForStorage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("1001", activity.onGetPlatFormID());
        assertEquals("17", activity.onGetPlatChannelID());
        assertSame(activity, MSDKPlatform.getActivity());
        assertSame(activity, MainActivity.mainAct);
        assertNotNull(activity.getUnityPlayer());
        boolean msdkObserver = false;
        for (GCloudAppLifecycleObserver o : GCloudAppLifecycle.Instance.getObservers()) {
            msdkObserver |= o instanceof PluginMSDKLifecycle;
        }
        assertTrue(msdkObserver);
        assertEquals(Arrays.asList("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, activity.getNotchSize());
    }

    @Test
    public void lifecycleCallsReachTheGCloudObservers() {
        final List<String> seen = new ArrayList<>();
        QQLifeCycleObserver.mQQMessageQueue.put(1, new IActivityEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                seen.add("result " + requestCode + "/" + resultCode);
            }

            @Override
            public void onDestroy() {
                seen.add("destroy");
            }
        });
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().onActivityResult(11101, -1, new Intent());
        controller.pause().stop().destroy();

        assertEquals(Arrays.asList("result 11101/-1", "destroy"), seen);
    }
}
