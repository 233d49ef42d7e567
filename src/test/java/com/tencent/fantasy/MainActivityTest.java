/*
 * Robolectric tests that drive MainActivity through setup and later lifecycle steps. The first
 * test checks what onCreate leaves behind: platform and channel ids, the activity registered with
 * MSDKPlatform and in the static mainAct field, a Unity player, an MSDK lifecycle observer in the
 * GCloud hub, and a storage permission request with request code 100. The second test registers
 * RecordingObserver by class name before the activity is built. It then compares the ordered
 * callbacks that observer saw with the calls made on the activity.
 */
package com.tencent.fantasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.tencent.gcloud.plugin.GCloudAppLifecycleObserver;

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
    @Test
    public void onCreateReadsTheIniStartsMsdkAndAsksForStorage() {
        // setup() runs create, start, postCreate, resume and visible in turn, so every assertion
        // below sees the state left after the first resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("1001", activity.onGetPlatFormID());
        assertEquals("17", activity.onGetPlatChannelID());
        assertSame(activity, MSDKPlatform.getActivity());
        assertSame(activity, MainActivity.mainAct);
        assertNotNull(activity.getUnityPlayer());
        // The flag is OR-ed over all observers, so the check passes wherever the MSDK observer
        // sits in the list and whatever else is registered.
        boolean msdkObserver = false;
        for (GCloudAppLifecycleObserver o : GCloudAppLifecycle.Instance.getObservers()) {
            msdkObserver |= o instanceof PluginMSDKLifecycle;
        }
        assertTrue(msdkObserver);
        // Both the permission names and their order must match, because list equality compares
        // element by element.
        assertEquals(Arrays.asList("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, activity.getNotchSize());
    }

    /** An observer the GCloud hub loads by name, recording what reaches it. */
    public static class RecordingObserver implements GCloudAppLifecycleObserver {
        /**
         * Static because the hub builds its own instance from the class name, so the test never
         * holds that instance and can only read what reached it through a shared field.
         */
        static final List<String> SEEN = new ArrayList<>();

        @Override
        public void onStart() {
            SEEN.add("start");
        }

        @Override
        public void onResume() {
            SEEN.add("resume");
        }

        @Override
        public void onPause() {
            SEEN.add("pause");
        }

        @Override
        public void onStop() {
            SEEN.add("stop");
        }

        @Override
        public void onRestart() {
            SEEN.add("restart");
        }

        @Override
        public void onDestroy() {
            SEEN.add("destroy");
        }

        @Override
        public void onNewIntent(Intent intent) {
            SEEN.add("intent " + intent.getAction());
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            SEEN.add("result " + requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            SEEN.add("permissions " + requestCode);
        }
    }

    @Test
    public void lifecycleCallsReachTheGCloudObservers() {
        // Registered before the activity is built so the observer also receives the start and
        // resume that setup() triggers.
        GCloudAppLifecycle.Instance.addObserverByName(RecordingObserver.class.getName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.onNewIntent(new Intent("wake"));
        activity.onActivityResult(11101, -1, new Intent());
        activity.onRequestPermissionsResult(100, new String[0], new int[0]);
        // After the first pause and stop, restart brings the activity back through restart, start
        // and resume, then a second pause and stop and a final destroy; the expected list follows
        // exactly this order.
        controller.pause().stop().restart().resume().pause().stop().destroy();

        // Only the first start and resume pair comes from setup(); the intent, result and
        // permission entries sit between it and the first pause because they were called while the
        // activity was resumed.
        assertEquals(Arrays.asList("start", "resume", "intent wake", "result 11101", "permissions 100", "pause", "stop",
                "restart", "start", "resume", "pause", "stop", "destroy"), RecordingObserver.SEEN);
    }
}
