// Stand-in for the Phone library's PackageManager, written for this project from its callers.
package anywheresoftware.b4a.phone;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

public class PackageManagerWrapper {
    private static PackageManager pm() {
        return BA.applicationContext.getPackageManager();
    }

    public String GetApplicationLabel(String packageName) throws PackageManager.NameNotFoundException {
        return String.valueOf(pm().getApplicationLabel(pm().getApplicationInfo(packageName, 0)));
    }

    /** The component names of the activities that handle the intent. */
    public List QueryIntentActivities(Intent intent) {
        List list = new List();
        list.Initialize();
        for (ResolveInfo ri : pm().queryIntentActivities(intent, 0)) {
            list.Add(ri.activityInfo.packageName + "/" + ri.activityInfo.name);
        }
        return list;
    }
}
