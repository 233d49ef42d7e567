package permissions;

/**
 * Told each permission's state, then the comma list of those not granted, then whether all were
 * granted.
 */
public interface PermissionsObserver {
    void onNext(Permission permission);

    void onComplete(String notAuthorizedPermissions);

    void onGranted();

    void onDenied();
}
