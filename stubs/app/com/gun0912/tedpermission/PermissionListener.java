// Stand-in for TedPermission 2.x's PermissionListener (only 3.x is served, under another call form).
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
