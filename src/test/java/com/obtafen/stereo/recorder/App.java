package com.obtafen.stereo.recorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric: a fresh process for each test, main started as the launcher starts it,
 * and each service that the app starts built, created and started while the main looper runs.
 */
final class App {
    private static final HashMap<String, ServiceController<?>> services = new HashMap<>();

    /** Clears what a process keeps in static fields, as a new process would have it. */
    static void reset() throws Exception {
        if (main._pthread != null) {
            main._workerrunning = false;
            Field thread = main._pthread.getClass().getDeclaredField("thread");
            thread.setAccessible(true);
            Thread t = (Thread) thread.get(main._pthread);
            if (t != null) {
                t.join(2000);
            }
        }
        services.clear();
        if (starter._localizer != null && starter._localizer._db != null) {
            Field db = starter._localizer._db.getClass().getDeclaredField("db");
            db.setAccessible(true);
            ((android.database.sqlite.SQLiteDatabase) db.get(starter._localizer._db)).close();
        }
        for (Class<?> c : new Class<?>[]{main.class, starter.class, firebasemessaging.class, localizator.class,
                anywheresoftware.b4a.BA.class, anywheresoftware.b4a.Msgbox.class,
                anywheresoftware.b4a.keywords.Common.class,
                anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
                    continue;
                }
                f.setAccessible(true);
                Object v = f.get(null);
                if (!Modifier.isFinal(f.getModifiers())) {
                    f.set(null, Array.get(Array.newInstance(f.getType(), 1), 0));
                } else if (v instanceof Collection) {
                    ((Collection<?>) v).clear();
                } else if (v instanceof Map) {
                    ((Map<?, ?>) v).clear();
                }
            }
        }
        main.isFirst = true;
    }

    static ActivityController<main> start(Intent intent) {
        ActivityController<main> c = Robolectric.buildActivity(main.class, intent).setup();
        run(300);
        return c;
    }

    /** Runs the main looper for the given time in 10 ms steps, starting each service asked for. */
    static void run(long ms) {
        for (long t = 0; t <= ms; t += 10) {
            startServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        startServices();
    }

    /** Runs the main looper until the condition holds, with the worker thread running in real time. */
    static void runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            run(10);
            Thread.sleep(5);
        }
        run(10);
    }

    /** Whether the app logged this line. */
    static boolean logged(String line) {
        return ShadowLog.getLogsForTag("B4A").stream().anyMatch(l -> l.msg.equals(line));
    }

    /** Ends the worker thread through its own "close" state, so that a test may set the worker's state. */
    static void stopWorker() throws InterruptedException {
        main._workerstate = "close";
        runUntil(() -> !main._pthread.getRunning());
    }

    @SuppressWarnings("unchecked")
    private static void startServices() {
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            String name = next.getComponent().getClassName();
            ServiceController<?> c = services.get(name);
            try {
                if (c == null) {
                    c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), next).create();
                    services.put(name, c);
                } else {
                    c.withIntent(next);
                }
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            c.startCommand(0, services.size());
        }
    }
}
