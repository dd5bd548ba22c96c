// Plain stand-in for Firebase Cloud Messaging (a service not rebuilt here): a message intent handed to
// HandleIntent is raised as <event>_MessageArrived with its extras as the data; subscriptions are logged.
package anywheresoftware.b4a.objects;

import android.content.Intent;
import android.os.Bundle;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;

public class FirebaseNotificationsService {
    public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    public static class RemoteMessageWrapper extends AbsObjectWrapper<Bundle> {
        public Map GetData() {
            Map data = new Map();
            data.Initialize();
            // Every intent extra becomes an entry, while the real RemoteMessage data holds only
            // the message's data payload, so keys that Firebase adds to the intent also appear
            // here.
            for (String key : getObject().keySet()) {
                data.Put(key, getObject().get(key));
            }
            return data;
        }
    }

    public static class FirebaseMessageWrapper {
        private BA ba;
        private String event;

        public void Initialize(BA ba, String eventName) {
            this.ba = ba;
            this.event = eventName.toLowerCase(BA.cul);
        }

        public boolean HandleIntent(Intent intent) {
            if (!RECEIVE.equals(intent.getAction())) {
                return false;
            }
            RemoteMessageWrapper message = new RemoteMessageWrapper();
            message.setObject(intent.getExtras() == null ? new Bundle() : intent.getExtras());
            ba.raiseEvent(null, event + "_messagearrived", message);
            return true;
        }

        public void SubscribeToTopic(String topic) {
            BA.LogInfo("subscribed to topic: " + topic);
        }
    }
}
