/*
 * Prints a text snapshot of the main screen after a launcher-style start: the title, the text of
 * the six buttons, the label, each options menu item title, and the title and text of each posted
 * notification. It asserts nothing, so it passes whenever the start itself does not throw.
 */
package com.obtafen.stereo.recorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as a launcher would and prints what the main screen shows. Kept out of
 * the test run; README names the command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void launch() throws Exception {
        App.reset();
        // ACTION_MAIN with CATEGORY_LAUNCHER, as a launcher icon sends it, so any code that
        // depends on the start intent takes the path of a normal launch.
        main m = App.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
        StringBuilder out = new StringBuilder("\n== Stereo Recorder: main screen ==\n");
        out.append("title: ").append(m.getTitle()).append('\n');
        for (anywheresoftware.b4a.objects.ButtonWrapper b : new anywheresoftware.b4a.objects.ButtonWrapper[]{
                m._button1, m._button2, m._button3, m._button4, m._button5, m._button6}) {
            out.append("button: ").append(b.getText()).append('\n');
        }
        out.append("label: ").append(m._label1.getText()).append('\n');
        Menu menu = shadowOf(m).getOptionsMenu();
        // The menu is null when no options menu was created; the loop guard then skips it.
        for (int i = 0; menu != null && i < menu.size(); i++) {
            out.append("menu item: ").append(menu.getItem(i).getTitle()).append('\n');
        }
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the notifications still posted once the start has finished are listed.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            out.append("notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" - ")
                    .append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        System.out.println(out);
    }
}
