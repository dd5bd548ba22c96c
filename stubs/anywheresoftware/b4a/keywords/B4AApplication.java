// Stand-in for the B4A runtime's Application keywords, written for this project from its callers.
package anywheresoftware.b4a.keywords;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;

public class B4AApplication {
    public static String getPackageName() {
        return BA.packageName;
    }

    public static String getLabelName() {
        return String.valueOf(BA.applicationContext.getApplicationInfo()
                .loadLabel(BA.applicationContext.getPackageManager()));
    }

    /** The application's icon; left uninitialized when it is not a bitmap. */
    public static CanvasWrapper.BitmapWrapper getIcon() {
        CanvasWrapper.BitmapWrapper icon = new CanvasWrapper.BitmapWrapper();
        Drawable d = BA.applicationContext.getApplicationInfo().loadIcon(BA.applicationContext.getPackageManager());
        if (d instanceof BitmapDrawable) {
            icon.setObject(((BitmapDrawable) d).getBitmap());
        }
        return icon;
    }
}
