// Stand-in for the B4A runtime's view wrapper of any view, written for this project from its callers.
package anywheresoftware.b4a.objects;

import android.view.View;

public class ConcreteViewWrapper extends ViewWrapper<View> {
}
