/*
 * Covers main's screen behaviour apart from audio: the settings dialog, the notification on pause,
 * the back-key exit dialog, the menu key, the more-apps button, links in the start intent, the
 * launcher shortcut and the progress label. setUp only resets the process, and each test starts
 * main itself, because some of them need the controller or a custom start intent. Dialogs and
 * started activities are checked through Robolectric shadows after App.run lets the looper deliver
 * the posted work.
 */
package com.obtafen.stereo.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        App.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Each back press opens a new dialog, and the latest one is returned, so a caller always gets
     * the dialog this press opened.
     */
    private static AlertDialog back(main m) {
        m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        App.run(50);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void settingsDialogChangesBothSettings() throws Exception {
        main m = App.start(new Intent()).get();
        Menu menu = shadowOf(m).getOptionsMenu();
        // The first menu item opens the settings dialog.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        App.run(50);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Setting", shadowOf(d).getTitle().toString());
        CheckBox show = m._checkbox1.getObject(), swap = m._checkbox2.getObject();
        assertEquals("Show Notification", show.getText().toString());
        assertEquals("Swap Audio Channels", swap.getText().toString());
        // Defaults: show notification on, swap channels off.
        assertTrue(show.isChecked());
        assertFalse(swap.isChecked());
        show.performClick();
        swap.performClick();
        // The checkbox clicks change the static settings at once, before OK is pressed.
        assertFalse(main._shownotification);
        assertTrue(main._swapchannels);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.run(50);
        assertFalse(d.isShowing());
    }

    @Test
    public void pauseShowsOrCancelsTheNotification() throws Exception {
        ActivityController<main> c = App.start(new Intent());
        // Clears whatever was posted during start, so the check below sees only what pause posts.
        notifications().cancelAll();
        c.pause();
        App.run(50);
        // Pause posts notification id 4, whose content intent opens main.
        Notification n = shadowOf(notifications()).getNotification(4);
        assertEquals(main.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        c.resume();
        App.run(50);
        // With the setting off, the next pause leaves no notification with id 4.
        main._shownotification = false;
        c.pause();
        App.run(50);
        assertNull(shadowOf(notifications()).getNotification(4));
    }

    @Test
    public void backOpensTheExitDialogWhoseYesFinishes() throws Exception {
        main m = App.start(new Intent()).get();
        AlertDialog d = back(m);
        assertEquals("Exit the Stereo Recorder?", shadowOf(d).getMessage().toString());
        assertEquals("Cancel", d.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // Neutral is Cancel, and it leaves the activity running.
        d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        App.run(50);
        assertFalse(m.isFinishing());
        shadowOf(app).clearNextStartedActivities();
        // The negative button starts a viewer for the app's page, named by its package id.
        back(m).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.run(50);
        assertEquals("https://play.google.com/store/apps/details?id=com.obtafen.stereo.recorder",
                shadowOf(app).getNextStartedActivity().getDataString());
        AlertDialog exit = back(m);
        assertEquals("Yes", exit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.run(50);
        assertTrue(m.isFinishing());
    }

    @Test
    public void menuKeyLoadsTheInterstitialAgain() throws Exception {
        main m = App.start(new Intent()).get();
        ShadowLog.clear();
        // true means the menu key was handled here.
        assertTrue(m.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        App.run(50);
        assertTrue(App.logged("LoadAD"));
        // No ad service is available under the test, so the load logs its failure.
        assertTrue(App.logged("Failed: no ad service"));
    }

    @Test
    public void moreAppsOpensTheDeveloperPage() throws Exception {
        main m = App.start(new Intent()).get();
        shadowOf(app).clearNextStartedActivities();
        m._button6.getObject().performClick();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=ExampleDeveloper", i.getDataString());
    }

    @Test
    public void linkInTheStartIntentOpensOnce() throws Exception {
        // The first link in the "body" extra opens in a viewer during start.
        ActivityController<main> c = App.start(new Intent().putExtra("body", "news at https://example.org/a"));
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://example.org/a", i.getDataString());
        // A pause and resume must not open the link a second time.
        c.pause().resume();
        App.run(50);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void httpLinkInTheStartIntentOpensToo() throws Exception {
        App.start(new Intent().putExtra("body", "see http://example.org/b or https://example.org/c"));
        // The first link in the text wins, even when it is http and a later one is https.
        assertEquals("http://example.org/b", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void launcherShortcutIsSentOnTheFirstStartOnly() throws Exception {
        ActivityController<main> c = App.start(new Intent());
        // No App.reset runs between the two starts, so the second start sees the state the first
        // left behind and sends no second shortcut broadcast.
        c.pause().stop().destroy();
        App.start(new Intent());
        long sent = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
        assertEquals(1, sent);
    }

    @Test
    public void progressLabelFollowsTheWorkerState() throws Exception {
        main m = App.start(new Intent()).get();
        // Stops the worker so the state and counters set next stay as set.
        App.stopWorker();
        main._samplerate = 8000;
        main._audiochannels = 1;
        // Mono 16-bit audio at 8000 Hz uses 16000 bytes per second, so 32000 bytes are 2 s in
        // total and 16000 bytes played are 1 s.
        main._totalbytes = 32000;
        main._bytesplayed = 16000;
        // The busy states show played and total time behind their own character; idle shows only
        // the total.
        String[][] cases = {{"play", "\uF04B 00:00:01/00:00:02"}, {"filter", "\uF252 00:00:01/00:00:02"},
                {"save", "\uF0C7 00:00:01/00:00:02"}, {"idle", "\uF04D 00:00:02"}};
        for (String[] c : cases) {
            main._workerstate = c[0];
            // Called directly, as the timer would call it.
            main._tr_tick();
            assertEquals(c[0], c[1], m._label1.getText());
        }
        // A total of zero makes the label read "No File" whatever the state is.
        main._totalbytes = 0;
        main._tr_tick();
        assertEquals("No File", m._label1.getText());
    }
}
