// Stand-in for the Phone library, written for this project from its callers.
package anywheresoftware.b4a.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.IOnActivityResult;

public class Phone {
    public static void SendBroadcastIntent(Intent intent) {
        BA.applicationContext.sendBroadcast(intent);
    }

    public static class PhoneIntents {
        public static Intent OpenBrowser(String uri) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        }
    }

    public static class PhoneWakeState {
        private static PowerManager.WakeLock lock;

        @SuppressWarnings("deprecation")
        public static void KeepAlive(BA ba, boolean brightScreen) {
            ReleaseKeepAlive();
            PowerManager pm = (PowerManager) BA.applicationContext.getSystemService(Context.POWER_SERVICE);
            lock = pm.newWakeLock((brightScreen ? PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    : PowerManager.SCREEN_DIM_WAKE_LOCK) | PowerManager.ON_AFTER_RELEASE, "B4A:KeepAlive");
            lock.acquire();
        }

        public static void ReleaseKeepAlive() {
            if (lock != null && lock.isHeld()) {
                lock.release();
            }
            lock = null;
        }
    }

    /** Lets the user pick content; raises <event>_Result(Success, Dir, FileName) with Dir "ContentDir". */
    public static class ContentChooser {
        private String event;

        public void Initialize(String eventName) {
            event = eventName.toLowerCase(BA.cul);
        }

        public void Show(BA ba, String mimeType, String title) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(mimeType)
                    .addCategory(Intent.CATEGORY_OPENABLE).putExtra(Intent.EXTRA_TITLE, title);
            ba.startActivityForResult(new IOnActivityResult() {
                @Override
                public void ResultArrived(int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                        ba.raiseEvent2(null, true, event + "_result", false, true, "ContentDir",
                                data.getDataString());
                    } else {
                        ba.raiseEvent2(null, true, event + "_result", false, false, "", "");
                    }
                }
            }, intent);
        }
    }
}
