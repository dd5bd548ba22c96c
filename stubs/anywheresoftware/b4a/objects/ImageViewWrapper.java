// Stand-in for the B4A runtime's ImageView, written for this project from its callers.
package anywheresoftware.b4a.objects;

import android.widget.ImageView;

public class ImageViewWrapper extends ViewWrapper<ImageView> {
}
