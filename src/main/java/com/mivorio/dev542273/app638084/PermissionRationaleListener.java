/*
 * Handles clicks in Gallery95953's storage-permission rationale dialog. OK requests write access
 * with the activity's stored request code, so the result returns to
 * Gallery95953.onRequestPermissionsResult and resumes the pending wallpaper action; any other
 * button does nothing.
 */
package com.mivorio.dev542273.app638084;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class PermissionRationaleListener implements DialogInterface.OnClickListener {

    final Gallery95953 activity;

    PermissionRationaleListener(Gallery95953 actv) {
        activity = actv;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Ok button hit
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        activity.permissionRequestCode);
                break;
            default:
                break;
        }
    }
}
