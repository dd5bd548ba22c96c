// Stand-in for the B4A runtime's Activity object, written for this project from its callers.
package anywheresoftware.b4a.objects;

import android.app.Activity;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;

public class ActivityWrapper extends PanelWrapper {
    private BA ba;

    public ActivityWrapper(BA ba, String eventName) {
        reinitializeForShell(ba, eventName);
    }

    /**
     * eventName is ignored here, while B4A's Activity raises events such as KeyPress under it.
     */
    public void reinitializeForShell(BA ba, String eventName) {
        this.ba = ba;
        setObject(ba.vg);
    }

    private Activity activity() {
        return ba.activity;
    }

    public void setTitle(CharSequence title) {
        activity().setTitle(title);
    }

    public void AddMenuItem(CharSequence title, String eventName) {
        ((B4AActivity) activity()).addMenuItem(new B4AMenuItem(title, null, eventName, false));
    }

    public void Finish() {
        activity().finish();
    }

    public IntentWrapper GetStartingIntent() {
        IntentWrapper i = new IntentWrapper();
        i.setObject(activity().getIntent());
        return i;
    }
}
