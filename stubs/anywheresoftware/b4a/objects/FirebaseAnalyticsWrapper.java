// Plain stand-in for Firebase Analytics (a service not rebuilt here): it only logs.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;

public class FirebaseAnalyticsWrapper {
    public void Initialize() {
        BA.LogInfo("analytics stand-in initialized");
    }
}
