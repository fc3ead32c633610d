/*
 * Tells whether a permission is one of the two external-storage permissions; the null permission
 * that RuntimePermission gives for an unlisted name answers false.
 */
package com.galvano.platform.common.permission;

import com.galvano.platform.common.permission.RuntimePermission.Permission;

public class PermissionUtils {

    public static boolean IsStoragePermission(Permission permission) {
        return permission == Permission.READ_EXTERNAL_STORAGE || permission == Permission.WRITE_EXTERNAL_STORAGE;
    }
}
