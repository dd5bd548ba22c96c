// Plain stand-in for the Umeng analytics SDK (a service not rebuilt here; the served SDK does not load on
// the JVM): it only logs what main hands it.
package com.umeng.analytics;

import android.content.Context;

import anywheresoftware.b4a.BA;

public class MobclickAgent {
    public static void onEvent(Context context, String event) {
        BA.LogInfo("analytics event: " + event);
    }

    public static void onResume(Context context) {
        BA.LogInfo("analytics resume");
    }

    public static void onPause(Context context) {
        BA.LogInfo("analytics pause");
    }
}
