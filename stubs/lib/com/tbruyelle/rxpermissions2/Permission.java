/*
 * Replacement for the RxPermissions library (not served by any registry): the answer for one
 * permission, as emitted by RxPermissions.requestEach.
 */
package com.tbruyelle.rxpermissions2;

/**
 * No equals or hashCode here, unlike the library's class, so instances compare by identity.
 */
public class Permission {

    public final String name;
    /** The permission is granted. */
    public final boolean granted;
    /** Denied, and the system still lets the app ask again (false after "never ask again"). */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    @Override
    public String toString() {
        return "Permission{name='" + name + "', granted=" + granted
                + ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale + '}';
    }
}
