// Stand-in for the B4A runtime's Panel and its layouts: res/layout XML in place of designer files, each view bound to the module's field of its id name, its events raised under that name, written for this project from its callers.
package anywheresoftware.b4a.objects;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class PanelWrapper extends ViewWrapper<ViewGroup> {
    public void LoadLayout(String layout, BA ba) throws Exception {
        ViewGroup parent = getObject();
        int id = ba.context.getResources().getIdentifier(layout.toLowerCase(BA.cul), "layout", BA.packageName);
        LayoutInflater.from(ba.context).inflate(id, parent, true);
        for (Object o : GetAllViewsRecursive().getObject()) {
            bind((View) o, ba);
        }
    }

    @SuppressWarnings("unchecked")
    private static void bind(View view, BA ba) throws Exception {
        if (view.getId() == View.NO_ID) {
            return;
        }
        String name = view.getResources().getResourceEntryName(view.getId()).toLowerCase(BA.cul);
        try {
            Field f = ba.activity.getClass().getField("_" + name);
            ((AbsObjectWrapper<View>) f.get(ba.activity)).setObject(view);
        } catch (NoSuchFieldException notBound) {
            // A view with no public field of its name gets no listener in this stub, while B4A
            // raises a layout view's events whether or not the module declares a variable for it.
            return;
        }
        if (view instanceof SeekBar) {
            ((SeekBar) view).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar s, int value, boolean fromUser) {
                    ba.raiseEvent(view, name + "_valuechanged", value, fromUser);
                }

                @Override
                public void onStartTrackingTouch(SeekBar s) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar s) {
                }
            });
        } else if (view instanceof CompoundButton) {
            ((CompoundButton) view).setOnCheckedChangeListener(
                    (b, checked) -> ba.raiseEvent(view, name + "_checkedchange", checked));
        } else if (ba.subExists(name + "_click")) {
            view.setOnClickListener(v -> ba.raiseEvent(view, name + "_click"));
        }
    }

    public List GetAllViewsRecursive() {
        ArrayList<Object> views = new ArrayList<>();
        addViews(getObject(), views);
        List list = new List();
        list.setObject(views);
        return list;
    }

    private static void addViews(ViewGroup group, ArrayList<Object> views) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            views.add(v);
            if (v instanceof ViewGroup) {
                addViews((ViewGroup) v, views);
            }
        }
    }
}
