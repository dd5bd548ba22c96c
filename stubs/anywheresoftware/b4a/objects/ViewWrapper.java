// Stand-in for the B4A runtime's view wrapper, written for this project from its callers.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.AbsObjectWrapper;

import android.view.View;

public class ViewWrapper<T extends View> extends AbsObjectWrapper<T> {
    public static int lastId;

    public void setColor(int color) {
        getObject().setBackgroundColor(color);
    }
}
