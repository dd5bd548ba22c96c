// Stand-in for the B4A runtime's Intent object, written for this project from its callers.
package anywheresoftware.b4a.objects;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import anywheresoftware.b4a.AbsObjectWrapper;

import java.io.Serializable;

public class IntentWrapper extends AbsObjectWrapper<Intent> {
    public void Initialize(String action, String uri) {
        Intent i = new Intent(action);
        if (uri != null && uri.length() > 0) {
            i.setData(Uri.parse(uri));
        }
        setObject(i);
    }

    public void setAction(String action) {
        getObject().setAction(action);
    }

    public void SetType(String type) {
        getObject().setType(type);
    }

    public void setFlags(int flags) {
        getObject().setFlags(flags);
    }

    public void SetComponent(String component) {
        getObject().setComponent(ComponentName.unflattenFromString(component));
    }

    public void PutExtra(String name, Object value) {
        if (value instanceof Parcelable) {
            getObject().putExtra(name, (Parcelable) value);
        } else {
            getObject().putExtra(name, (Serializable) value);
        }
    }

    public boolean HasExtra(String name) {
        return getObject().hasExtra(name);
    }

    public Object GetExtra(String name) {
        return getObject().getExtras().get(name);
    }

    public String GetData() {
        return getObject().getDataString();
    }

    public String ExtrasToString() {
        Bundle extras = getObject().getExtras();
        if (extras == null) {
            return "no extras";
        }
        StringBuilder sb = new StringBuilder("Bundle[");
        for (String key : extras.keySet()) {
            sb.append(key).append('=').append(extras.get(key)).append(", ");
        }
        return sb.append(']').toString();
    }
}
