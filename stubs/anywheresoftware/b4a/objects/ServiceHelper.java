// Stand-in for the B4A runtime's ServiceHelper and its starter-first start, written for this project from its callers.
package anywheresoftware.b4a.objects;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.BA;

import java.util.ArrayList;

public class ServiceHelper {
    public ServiceHelper(Service service) {
    }

    public static void init() {
    }

    /** Until the starter service is created, the start of every other module waits for it. */
    public static class StarterHelper {
        static boolean starterCreated;
        static final ArrayList<Runnable> waitForLayouts = new ArrayList<>();

        private static void startStarter(Context context) {
            try {
                context.startService(new Intent(context, Class.forName(BA.packageName + ".starter")));
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }

        public static boolean startFromActivity(Context activity, BA processBA, Runnable waitForLayout,
                boolean isService) {
            if (starterCreated) {
                return true;
            }
            waitForLayouts.add(waitForLayout);
            startStarter(activity);
            return false;
        }

        public static boolean startFromServiceCreate(BA processBA, boolean isStarter) {
            if (!starterCreated) {
                startStarter(processBA.context);
            }
            return starterCreated;
        }

        public static boolean onStartCommand(BA processBA, Runnable handleStart) {
            if (starterCreated) {
                handleStart.run();
            }
            return starterCreated;
        }

        public static void addWaitForLayout(Runnable r) {
            waitForLayouts.add(r);
        }

        public static void removeWaitForLayout() {
        }

        public static void runWaitForLayouts() {
            starterCreated = true;
            ArrayList<Runnable> waiting = new ArrayList<>(waitForLayouts);
            waitForLayouts.clear();
            for (Runnable r : waiting) {
                BA.handler.post(r);
            }
        }

        /** The intent that a _BR receiver wrapped, else the service's own start intent. */
        public static IntentWrapper handleStartIntent(Intent intent, ServiceHelper helper, BA processBA) {
            IntentWrapper w = new IntentWrapper();
            if (intent != null && intent.hasExtra("b4a_internal_intent")) {
                intent = intent.getParcelableExtra("b4a_internal_intent");
            }
            w.setObject(intent);
            return w;
        }

        public static void startServiceFromReceiver(Context context, Intent intent, boolean isStarter,
                Class<?> baClass) {
            // A plain startService, with isStarter and baClass ignored; Android 8 and later refuse
            // such a start while the app is in the background, which B4A's runtime handles by
            // starting the service in the foreground.
            context.startService(intent);
        }
    }
}
