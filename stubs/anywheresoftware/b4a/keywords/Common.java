// Stand-in for the B4A runtime's keywords (Common), written for this project from its callers.
package anywheresoftware.b4a.keywords;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.objects.B4AException;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.streams.File;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Common {
    public static final Object Null = null;
    /**
     * Fixed at 1 in this stub, while B4A's Density holds the device scale (dpi divided by 160);
     * DipToCurrent does not use it and reads the display metrics instead.
     */
    public static float Density = 1;
    /** Delayed calls waiting for their module to be ready, by module class name. */
    private static final HashMap<String, ArrayList<Runnable>> waitingCalls = new HashMap<>();

    public static void LogImpl(String id, String message, int color) {
        Log.i("B4A", message);
    }

    public static boolean Not(boolean b) {
        return !b;
    }

    public static char Chr(int code) {
        return (char) code;
    }

    public static int Asc(char c) {
        return c;
    }

    /**
     * The format argument is ignored in this stub: numbers always go through BA.NumberToString and
     * all else through String.valueOf, while B4A's smart strings apply formatters such as 1.2,
     * date, time and xml.
     */
    public static String SmartStringFormatter(String format, Object o) {
        return o instanceof Number ? BA.NumberToString(((Number) o).doubleValue()) : String.valueOf(o);
    }

    public static List ArrayToList(Object[] items) {
        List list = new List();
        list.setObject(new ArrayList<>(Arrays.asList(items)));
        return list;
    }

    public static B4AException LastException(BA ba) {
        B4AException e = new B4AException();
        e.setObject(ba.getLastException());
        return e;
    }

    public static int DipToCurrent(int dip) {
        return (int) (dip * BA.applicationContext.getResources().getDisplayMetrics().density);
    }

    public static int PerXToCurrent(float percent, BA ba) {
        return (int) (percent / 100 * ba.context.getResources().getDisplayMetrics().widthPixels);
    }

    public static int PerYToCurrent(float percent, BA ba) {
        return (int) (percent / 100 * ba.context.getResources().getDisplayMetrics().heightPixels);
    }

    public static CanvasWrapper.BitmapWrapper LoadBitmap(String dir, String fileName) throws Exception {
        try (InputStream in = File.OpenInput(dir, fileName).getObject()) {
            CanvasWrapper.BitmapWrapper b = new CanvasWrapper.BitmapWrapper();
            b.setObject(BitmapFactory.decodeStream(in));
            return b;
        }
    }

    public static CanvasWrapper.BitmapWrapper LoadBitmapResize(String dir, String fileName, int width, int height,
            boolean keepAspectRatio) throws Exception {
        Bitmap full = LoadBitmap(dir, fileName).getObject();
        if (keepAspectRatio) {
            float scale = Math.min((float) width / full.getWidth(), (float) height / full.getHeight());
            width = Math.round(full.getWidth() * scale);
            height = Math.round(full.getHeight() * scale);
        }
        CanvasWrapper.BitmapWrapper b = new CanvasWrapper.BitmapWrapper();
        b.setObject(Bitmap.createScaledBitmap(full, width, height, true));
        return b;
    }

    public static void StartActivity(BA ba, Object activity) {
        // Only an Intent works in this stub, since any other argument fails this cast; B4A's
        // StartActivity also takes an activity module.
        Intent intent = (Intent) activity;
        Context c = ba.currentActivity();
        if (c == null) {
            c = ba.context;
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        c.startActivity(intent);
    }

    public static void WaitFor(String event, BA ba, BA.ResumableSub rs, Object senderFilter) {
        ba.addWaiter(event, rs, senderFilter);
    }

    public static void Sleep(BA ba, BA.ResumableSub rs, int milliseconds) {
        BA.handler.postDelayed(() -> {
            try {
                rs.resume(ba, null);
            } catch (Exception e) {
                BA.handleError(e);
            }
        }, milliseconds);
    }

    public static boolean IsPaused(BA ba, Object component) throws Exception {
        BA target = (BA) ((Class<?>) component).getField("processBA").get(null);
        return target == null || target.isActivityPaused();
    }

    /** Calls the sub once its module is ready; a service that is not running is started first. */
    public static void CallSubDelayed(BA ba, Object component, String sub) throws Exception {
        Class<?> cls = (Class<?>) component;
        Runnable call = () -> {
            try {
                BA target = (BA) cls.getField("processBA").get(null);
                target.raiseEvent2(null, true, sub, false);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        };
        if (!IsPaused(ba, cls)) {
            BA.handler.post(call);
            return;
        }
        synchronized (waitingCalls) {
            waitingCalls.computeIfAbsent(cls.getName(), k -> new ArrayList<>()).add(call);
        }
        // For a paused target, only a service is started in this stub; a paused activity just
        // waits in waitingCalls until readyForDelayedCalls, while B4A brings such an activity to
        // the front.
        if (Service.class.isAssignableFrom(cls)) {
            BA target = (BA) cls.getField("processBA").get(null);
            if (target == null || target.service == null) {
                ba.context.startService(new Intent(ba.context, cls));
            }
        }
    }

    /** Runs the delayed calls that waited for this module. */
    public static void readyForDelayedCalls(String moduleClass) {
        ArrayList<Runnable> calls;
        synchronized (waitingCalls) {
            calls = waitingCalls.remove(moduleClass);
        }
        if (calls != null) {
            for (Runnable r : calls) {
                BA.handler.post(r);
            }
        }
    }

    public static Object Msgbox2Async(CharSequence message, CharSequence title, String positive, String cancel,
            String negative, CanvasWrapper.BitmapWrapper icon, BA ba, boolean cancelable) {
        Activity activity = ba.currentActivity();
        AlertDialog.Builder b = new AlertDialog.Builder(activity).setMessage(message).setTitle(title)
                .setCancelable(cancelable);
        if (icon != null && icon.IsInitialized()) {
            b.setIcon(new BitmapDrawable(activity.getResources(), icon.getObject()));
        }
        AlertDialog dialog = b.create();
        DialogInterface.OnClickListener click = (d, which) -> ba.raiseEvent2(dialog, true, "msgbox_result", false,
                which);
        setButton(dialog, DialogInterface.BUTTON_POSITIVE, positive, click);
        setButton(dialog, DialogInterface.BUTTON_NEUTRAL, cancel, click);
        setButton(dialog, DialogInterface.BUTTON_NEGATIVE, negative, click);
        dialog.setOnCancelListener(d -> ba.raiseEvent2(dialog, true, "msgbox_result", false,
                DialogInterface.BUTTON_NEUTRAL));
        dialog.show();
        return dialog;
    }

    /** Adds a dialog button only for a non-empty text. */
    public static void setButton(AlertDialog dialog, int which, String text, DialogInterface.OnClickListener click) {
        if (text != null && text.length() > 0) {
            dialog.setButton(which, text, click);
        }
    }

    public static void ProgressDialogShow2(BA ba, CharSequence text, boolean cancelable) {
        ProgressDialogHide();
        ProgressDialog pd = new ProgressDialog(ba.currentActivity());
        pd.setMessage(text);
        pd.setCancelable(cancelable);
        pd.show();
        Msgbox.progress = pd;
    }

    public static void ProgressDialogHide() {
        Msgbox.dismiss(true);
    }
}
