// Stand-in for the B4A runtime's RuntimePermissions, written for this project from its callers.
package anywheresoftware.b4a.objects;

import android.content.pm.PackageManager;

import anywheresoftware.b4a.BA;

public class RuntimePermissions {
    public boolean Check(String permission) {
        return BA.applicationContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Raises Activity_PermissionResult at once when granted, else asks the user from the activity. */
    public void CheckAndRequest(BA ba, String permission) {
        if (Check(permission)) {
            ba.raiseEventFromUI(null, "activity_permissionresult", permission, true);
        } else {
            ba.currentActivity().requestPermissions(new String[]{permission}, 1);
        }
    }

    public String GetSafeDirDefaultExternal(String subFolder) {
        java.io.File dir = new java.io.File(BA.applicationContext.getExternalFilesDir(null), subFolder);
        dir.mkdirs();
        return dir.getPath();
    }
}
