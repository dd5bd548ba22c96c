/*
 * Checks that a first start of main with an empty Intent shows the first page in English. It
 * covers the title, the button and label texts, the image, the options menu, a notification posted
 * with id 4, the loaded localizer table and the running background thread. App.reset runs before
 * the test.
 */
package com.obtafen.stereo.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        App.reset();
    }

    @Test
    public void startShowsPage1() throws Exception {
        main m = App.start(new Intent()).get();
        assertEquals("Stereo Recorder", m.getTitle().toString());
        assertEquals("\uF130 Record an Audio", m._button1.getText());
        assertNotNull(m._imageview1.getObject().getDrawable());
        assertTrue(m._button6.getText().endsWith("More Apps"));
        assertEquals("No File", m._label1.getText());
        Menu menu = shadowOf(m).getOptionsMenu();
        assertNotNull(menu);
        assertEquals("Setting", menu.getItem(0).getTitle().toString());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(4));
        assertEquals("en", starter._localizer._getlocale());
        assertEquals(20, starter._localizer._locstrings.getSize());
        // getRunning is true only while the thread started by Threading.Start is alive, so the sub
        // running on it must still be going at this point.
        assertTrue(main._pthread.getRunning());
    }
}
