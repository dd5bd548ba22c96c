// Stand-in for the B4A runtime's dialog holder, written for this project from its callers: it keeps the
// progress dialog, which a pause dismisses.
package anywheresoftware.b4a;

import android.app.Dialog;

public class Msgbox {
    public static boolean isDismissing;
    public static Dialog progress;

    public static void dismiss(boolean force) {
        if (progress != null) {
            isDismissing = true;
            progress.dismiss();
            progress = null;
        }
    }
}
