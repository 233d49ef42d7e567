/*
 * Requests Android runtime permissions through a headless PermissionsFragment found or added under
 * a fixed tag. The fragment is created lazily on the first get() and cached by this instance's
 * Lazy holder. ensureEach checks each permission and reports granted or revoked ones to the
 * observer at once. The rest are queued on the fragment, and only those the fragment is not
 * already tracking are requested. Below API 23 nothing is requested or reported, and isGranted
 * answers true.
 */
package permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Permissions {
    private static final String TAG = "permission";
    /**
     * Set by the constructors, but the fragment itself is not looked up or added until get() is
     * first called.
     */
    Lazy<PermissionsFragment> mPermissionsFragment;

    public Permissions(Fragment fragment) {
        // Child fragment managers are only available from API 17
        if (isJellyBeanMR1()) {
            mPermissionsFragment = getLazySingleton(fragment.getChildFragmentManager());
        }
    }

    public Permissions(Activity activity) {
        mPermissionsFragment = getLazySingleton(activity.getFragmentManager());
    }


    public void ensureEach(PermissionsObserver observer, String... permissions) {
        requestImplementation(observer, permissions);
    }

    /**
     * Each granted permission is reported to the observer at once, and each revoked one is
     * reported as denied. Any other permission the fragment is not already tracking is requested,
     * and the observer waits for the answers to both.
     */
    private void requestImplementation(PermissionsObserver observer, String... permissions) {
        // Below API 23 the observer receives no callback at all, not even onComplete.
        if (!isMarshMallow()) {
            return;
        }
        if (permissions == null || permissions.length == 0) {
            return;
        }

        // Set before the loop so that the permissions tracked below are answered to this observer.
        mPermissionsFragment.get().setOnPermissionCallback(observer);

        // unAskPermissions collects only permissions new to the fragment. unAskPermissionsStr
        // lists every permission that is not granted, whether revoked or pending: for A granted, B
        // revoked and C pending it becomes "B,C".
        List<String> unAskPermissions = new ArrayList<>();
        StringBuilder unAskPermissionsStr = new StringBuilder();
        // allChecked stays true only if every permission is granted. waiting turns true once any
        // permission is handed to the fragment.
        boolean allChecked = true;
        boolean waiting = false;
        for (String permission : permissions) {
            mPermissionsFragment.get().log("Requesting permission " + permission);
            if (isGranted(permission)) {
                observer.onNext(new Permission(permission, true, false));
            } else {
                if (unAskPermissionsStr.length() == 0) {
                    unAskPermissionsStr.append(permission);
                } else {
                    unAskPermissionsStr.append(",");
                    unAskPermissionsStr.append(permission);
                }
                if (isRevoked(permission)) {
                    mPermissionsFragment.get().log("Requesting permission isRevoked" + permission);
                    observer.onNext(new Permission(permission, false, false));
                } else {
                    // A permission the fragment already tracks is still added and still makes this
                    // call wait, but it is not requested a second time. For example, calling
                    // ensureEach twice with the same pending permission sends only one system
                    // request.
                    if (!mPermissionsFragment.get().containsPermission(permission)) {
                        unAskPermissions.add(permission);
                    }
                    mPermissionsFragment.get().addPermission(permission);
                    waiting = true;
                }
                allChecked = false;
            }
        }
        // Nothing waits for an answer when every permission was granted or revoked, so the outcome
        // is known now. onGranted fires only if all were granted.
        if (!waiting) {
            observer.onComplete(unAskPermissionsStr.toString());
            if (allChecked) {
                observer.onGranted();
            } else {
                observer.onDenied();
            }
        } else if (!unAskPermissions.isEmpty()) {
            // When waiting is true but every pending permission was already tracked, this branch
            // is skipped and no new request is made.
            String[] unAskPermissionsArr = unAskPermissions.toArray(new String[unAskPermissions.size()]);
            requestPermissionsFromFragment(unAskPermissionsArr);
        }
    }

    private void requestPermissionsFromFragment(String[] permissions) {
        if (!isMarshMallow()) {
            return;
        }
        // The holder stays null when the Fragment constructor runs below API 17.
        if (mPermissionsFragment != null) {
            mPermissionsFragment.get().log("requestPermissionsFromFragment " + TextUtils.join(", ", permissions));
            mPermissionsFragment.get().requestPermissions(permissions);
        }
    }

    @FunctionalInterface
    public interface Lazy<V> {
        V get();
    }

    private Lazy<PermissionsFragment> getLazySingleton(final FragmentManager fragmentManager) {
        // The lookup, the logging switch and the caching all happen inside a synchronized get(),
        // so concurrent first calls share one fragment instance.
        return new Lazy<PermissionsFragment>() {
            private PermissionsFragment permissionsFragment;

            @Override
            public synchronized PermissionsFragment get() {
                if (permissionsFragment == null) {
                    permissionsFragment = getPermissionsFragment(fragmentManager);
                    permissionsFragment.setLogging(true);
                }
                return permissionsFragment;
            }
        };
    }

    private PermissionsFragment getPermissionsFragment(FragmentManager fragmentManager) {
        // Looking up by the fixed tag reuses a fragment already added to this manager, for example
        // by another Permissions instance, instead of adding a duplicate.
        PermissionsFragment permissionsFragment = (PermissionsFragment) fragmentManager.findFragmentByTag("tanwan");
        boolean isNewInstance = permissionsFragment == null;

        if (isNewInstance) {
            permissionsFragment = new PermissionsFragment();
            FragmentTransaction transaction = fragmentManager
                    .beginTransaction()
                    .add(permissionsFragment, "tanwan");

            // The commit runs synchronously so that the fragment is attached before it is returned
            // and used. Allowing state loss keeps the commit from throwing after the host has
            // saved its state.
            if (isNougat()) {
                transaction.commitNowAllowingStateLoss();
            } else {
                transaction.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        }
        return permissionsFragment;
    }

    public boolean isGranted(String permission) {
        // Before API 23 permissions are granted at install time, so the fragment is not consulted.
        return !isMarshMallow() || mPermissionsFragment.get().isGranted(permission);
    }

    public boolean isRevoked(String permission) {
        // A permission can be revoked only on API 23 and later.
        return isMarshMallow() && mPermissionsFragment.get().isRevoked(permission);
    }

    boolean isMarshMallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private boolean isNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    private boolean isJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
