/*
 * Maps an android.permission name string to one of three listed Permission constants, wrapped in a
 * RuntimePermission that getPermission reads back.
 */
package com.galvano.platform.common.permission;

public class RuntimePermission {

    public enum Permission {
        READ_PHONE_STATE("android.permission.READ_PHONE_STATE"),
        READ_EXTERNAL_STORAGE("android.permission.READ_EXTERNAL_STORAGE"),
        WRITE_EXTERNAL_STORAGE("android.permission.WRITE_EXTERNAL_STORAGE");

        private final String permissionName;

        Permission(String permissionName) {
            this.permissionName = permissionName;
        }
    }

    private final Permission permission;

    private RuntimePermission(Permission permission) {
        this.permission = permission;
    }

    /**
     * The permission of that android.permission name; getPermission() is null for a name that is
     * not listed.
     */
    public static RuntimePermission getRuntimePermissions(String permissionName) {
        // The search is linear over the constants by exact, case-sensitive match;
        // "android.permission.CAMERA", for example, matches none and falls through to the null
        // case.
        for (Permission permission : Permission.values()) {
            if (permission.permissionName.equals(permissionName)) {
                return new RuntimePermission(permission);
            }
        }
        // An unknown name still yields an object, so callers must check getPermission for null
        // rather than the result itself.
        return new RuntimePermission(null);
    }

    public Permission getPermission() {
        return permission;
    }
}
