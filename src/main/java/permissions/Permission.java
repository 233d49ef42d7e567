/*
 * Immutable value that holds a permission name, whether it is granted and whether a rationale
 * should be shown. Equality and hash code cover all three fields.
 */
package permissions;

public class Permission {

    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String permission, boolean granted) {
        // Without a rationale flag, it defaults to false.
        this(permission, granted, false);
    }

    public Permission(String permission, boolean isGranted, boolean shouldShowRequestPermissionRationale) {
        name = permission;
        granted = isGranted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Permission that = (Permission) o;

        if (granted != that.granted) return false;
        // Two permissions are equal only when both flags match and the names are equal.
        return shouldShowRequestPermissionRationale == that.shouldShowRequestPermissionRationale
                ? name.equals(that.name)
                : false;
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        // The standard 31-multiplier combination: for a name hash h, granted true and rationale
        // false, the result is (31h + 1) * 31 = 961h + 31.
        result = 31 * result + (granted ? 1 : 0);
        result = 31 * result + (shouldShowRequestPermissionRationale ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Permission{" +
                "name='" + name + '\'' +
                ", granted=" + granted +
                ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale +
                '}';
    }

}
