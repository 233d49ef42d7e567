package permissions;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Headless fragment that asks for permissions and reports each answer to the observers waiting
 * for it. The permissions it asked for and has no answer for yet are tracked, with those
 * observers, so they are not asked twice.
 */
public class PermissionsFragment extends Fragment {
    private static final int PERMISSIONS_REQUEST_CODE = 42;
    private static final String TAG = "permission";
    private final Map<String, List<PermissionsObserver>> mPendingPermissions = new LinkedHashMap<>();
    private PermissionsObserver mObserver;
    private boolean mLogging;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public void setOnPermissionCallback(PermissionsObserver observer) {
        mObserver = observer;
    }

    public void setLogging(boolean logging) {
        mLogging = logging;
    }

    public void log(String message) {
        if (mLogging) {
            Log.d(TAG, message);
        }
    }

    public boolean containsPermission(String permission) {
        return mPendingPermissions.containsKey(permission);
    }

    /**
     * The current observer waits for the permission's answer.
     */
    public void addPermission(String permission) {
        List<PermissionsObserver> observers = mPendingPermissions.get(permission);
        if (observers == null) {
            observers = new ArrayList<>();
            mPendingPermissions.put(permission, observers);
        }
        if (!observers.contains(mObserver)) {
            observers.add(mObserver);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissions(String[] permissions) {
        requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean isGranted(String permission) {
        return getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Revoked by a device policy, so no request can grant it.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean isRevoked(String permission) {
        return getActivity().getPackageManager().isPermissionRevokedByPolicy(permission, getActivity().getPackageName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST_CODE) {
            return;
        }
        // An interrupted request answers nothing: what it asked for may be asked again.
        if (permissions.length == 0) {
            mPendingPermissions.clear();
        }
        Map<PermissionsObserver, List<String>> denied = new LinkedHashMap<>();
        for (int i = 0; i < permissions.length; i++) {
            log("onRequestPermissionsResult  " + permissions[i]);
            List<PermissionsObserver> observers = mPendingPermissions.remove(permissions[i]);
            if (observers == null) {
                continue;
            }
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            for (PermissionsObserver observer : observers) {
                if (!denied.containsKey(observer)) {
                    denied.put(observer, new ArrayList<String>());
                }
                if (!granted) {
                    denied.get(observer).add(permissions[i]);
                }
                observer.onNext(new Permission(permissions[i], granted,
                        !granted && shouldShowRequestPermissionRationale(permissions[i])));
            }
        }
        for (Map.Entry<PermissionsObserver, List<String>> entry : denied.entrySet()) {
            entry.getKey().onComplete(TextUtils.join(",", entry.getValue()));
            if (entry.getValue().isEmpty()) {
                entry.getKey().onGranted();
            } else {
                entry.getKey().onDenied();
            }
        }
    }
}
