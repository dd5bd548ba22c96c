// Stand-in for the B4A runtime's Label, written for this project from its callers.
package anywheresoftware.b4a.objects;

import android.widget.TextView;

public class LabelWrapper extends TextViewWrapper<TextView> {
}
