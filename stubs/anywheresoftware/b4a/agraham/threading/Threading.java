// Stand-in for the Threading library, written for this project from its callers: a sub of a module runs on a
// new thread and raises subs back on the main thread.
package anywheresoftware.b4a.agraham.threading;

import android.util.Log;

import anywheresoftware.b4a.BA;

public class Threading {
    private BA ba;
    private Thread thread;

    public void Initialise(BA ba, String eventName) {
        this.ba = ba;
    }

    public boolean IsInitialized() {
        return ba != null;
    }

    public boolean getRunning() {
        return thread != null && thread.isAlive();
    }

    public void Start(Object module, String sub, Object[] args) {
        Class<?> cls = (Class<?>) module;
        thread = new Thread(() -> {
            try {
                for (java.lang.reflect.Method m : cls.getDeclaredMethods()) {
                    if (m.getName().equalsIgnoreCase("_" + sub)) {
                        m.invoke(null, args);
                        return;
                    }
                }
            } catch (Exception e) {
                Log.e("B4A", "thread " + sub, e);
            }
        }, sub);
        thread.start();
    }

    public void Sleep(long milliseconds) throws InterruptedException {
        Thread.sleep(milliseconds);
    }

    public void RunOnGuiThread(String sub, Object[] args) {
        ba.raiseEventFromUI(null, sub, args);
    }
}
