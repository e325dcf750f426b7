// Stand-in for XXPermissions: told which of the requested permissions were granted and denied.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** Some or all were granted; all is true when nothing was denied. */
    void onGranted(List<String> permissions, boolean all);

    /** never: at least one was denied for good (the system no longer asks). */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
