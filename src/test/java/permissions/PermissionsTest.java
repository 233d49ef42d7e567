/*
 * Tests Permissions.ensureEach, which reports each requested permission to a PermissionsObserver
 * and asks the system only for those not yet granted. The observer built by observer() writes
 * every callback into a list as text, so each test compares the whole ordered sequence. That
 * sequence is one name=granted entry per permission, then onComplete with the refused names, then
 * granted or denied. Answers are fed through the PermissionsFragment found under tag "tanwan", and
 * asked() reads the names in the latest system permission request.
 */
package permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    /**
     * Shared with the observer field; tests clear it between steps so each assertion sees only the
     * newest callbacks.
     */
    private final List<String> told = new ArrayList<>();
    private final PermissionsObserver observer = observer(told);

    private static PermissionsObserver observer(final List<String> told) {
        return new PermissionsObserver() {
            @Override
            public void onNext(Permission permission) {
                // An entry reads e.g. "android.permission.CAMERA=true".
                told.add(permission.name + "=" + permission.granted);
            }

            @Override
            public void onComplete(String notAuthorizedPermissions) {
                // Empty brackets, "complete []", mean nothing was refused.
                told.add("complete [" + notAuthorizedPermissions + "]");
            }

            @Override
            public void onGranted() {
                told.add("granted");
            }

            @Override
            public void onDenied() {
                told.add("denied");
            }
        };
    }

    @Test
    public void grantedAtOnceTheRestAskedAndEachAnswerReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Permissions permissions = new Permissions(activity);

        // An already-granted CAMERA gets all three callbacks at once, with no system request.
        permissions.ensureEach(observer, Manifest.permission.CAMERA);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA + "=true", "complete []", "granted"), told);

        told.clear();
        // CAMERA is reported at once, but onComplete waits. Only RECORD_AUDIO and READ_CONTACTS
        // are requested, in that order.
        permissions.ensureEach(observer, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA + "=true"), told);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS), asked(activity));

        told.clear();
        PermissionsFragment fragment = (PermissionsFragment) activity.getFragmentManager().findFragmentByTag("tanwan");
        // One granted and one denied answer finish the sequence: READ_CONTACTS appears in
        // complete, and denied follows because not every permission was granted.
        fragment.onRequestPermissionsResult(42, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO + "=true", Manifest.permission.READ_CONTACTS + "=false",
                "complete [" + Manifest.permission.READ_CONTACTS + "]", "denied"), told);

        told.clear();
        // A permission denied earlier is asked again rather than answered from memory.
        permissions.ensureEach(observer, Manifest.permission.READ_CONTACTS);
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS), asked(activity));
    }

    @Test
    public void aPendingPermissionIsAnsweredToEveryObserverWaitingForIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Permissions permissions = new Permissions(activity);
        permissions.ensureEach(observer, Manifest.permission.RECORD_AUDIO);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), asked(activity));

        List<String> second = new ArrayList<>();
        // A second observer asking for a permission that is already pending gets no callback yet,
        // and no new request is started.
        permissions.ensureEach(observer(second), Manifest.permission.RECORD_AUDIO);
        assertEquals(Arrays.asList(), second);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        PermissionsFragment fragment = (PermissionsFragment) activity.getFragmentManager().findFragmentByTag("tanwan");
        // The single answer reaches both observers with the same sequence.
        fragment.onRequestPermissionsResult(42, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        List<String> answer = Arrays.asList(Manifest.permission.RECORD_AUDIO + "=true", "complete []", "granted");
        assertEquals(answer, told);
        assertEquals(answer, second);
    }

    /**
     * Android sends permission requests as a started-for-result intent carrying the names in
     * EXTRA_REQUEST_PERMISSIONS_NAMES. Reading it consumes the intent, so a later call sees only
     * newer requests.
     */
    private static List<String> asked(Activity activity) {
        return Arrays.asList(shadowOf(activity).getNextStartedActivityForResult().intent
                .getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
    }
}
