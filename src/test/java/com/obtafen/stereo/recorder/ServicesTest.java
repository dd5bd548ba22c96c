/*
 * Robolectric tests that start the app through App.start and then check what it leaves behind:
 * files, log lines, started activities, consent state and translated text. Each test begins with
 * App.reset. Tests that change the JVM default locale rely on tearDown to restore the value saved
 * in the device field. The message helper delivers a push broadcast to the firebasemessaging
 * receiver and calls App.run(50) before anything is checked. Ads and consent come from the stub
 * classes, which fail every ad load and answer the form with NON_PERSONALIZED, so the expected log
 * lines depend on that behaviour.
 */
package com.obtafen.stereo.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import anywheresoftware.b4a.admobwrapper.ConsentManager;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.collections.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * This is read when JUnit creates the test instance, which happens once per test, so it holds
     * the default locale before this test switches to German or French.
     */
    private final Locale device = Locale.getDefault();
    private Application app;

    @Before
    public void setUp() throws Exception {
        App.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Locale.setDefault(device);
    }

    /**
     * Builds a B4A List holding the arguments in order, for the localizer calls that take a List.
     */
    private static List list(Object... items) {
        List l = new List();
        l.Initialize();
        for (Object o : items) {
            l.Add(o);
        }
        return l;
    }

    /**
     * Sends the push RECEIVE action directly to the firebasemessaging receiver class, with the
     * text in the body extra. A null title leaves the title extra out entirely, which is the case
     * the no-title test needs.
     */
    private void message(String title, String body) {
        Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setClass(app, firebasemessaging.firebasemessaging_BR.class).putExtra("body", body);
        if (title != null) {
            i.putExtra("title", title);
        }
        app.sendBroadcast(i);
        App.run(50);
    }

    /**
     * A first start with the consent stub's defaults (state UNKNOWN, location in the EEA) shows
     * the form, which sets NON_PERSONALIZED. The ad load that follows fails with the stub's "no ad
     * service" reason.
     */
    @Test
    public void starterSetsUpTheServicesAndConsentThenLoadsTheAd() throws Exception {
        App.start(new Intent());
        assertTrue(new java.io.File(app.getFilesDir(), "shared").isDirectory());
        assertTrue(new java.io.File(app.getFilesDir(), "strings.db").isFile());
        assertTrue(App.logged("subscribed to topic: general"));
        assertTrue(App.logged("Consent state: UNKNOWN"));
        assertTrue(App.logged("EU: true"));
        assertEquals("NON_PERSONALIZED", starter._consentmanager.getConsentState());
        assertTrue(App.logged("Consent form result: NON_PERSONALIZED, AdFree: false"));
        assertTrue(App.logged("Failed: no ad service"));
    }

    @Test
    public void consentFormOnlyWhenUnknownInTheEea() throws Exception {
        App.start(new Intent());
        ConsentManager consent = starter._consentmanager;
        consent.consentState = "PERSONALIZED";
        // Earlier log lines are dropped so the checks that follow look only at what this call
        // produces.
        ShadowLog.clear();
        main._consentstateavailable();
        App.run(50);
        assertEquals("PERSONALIZED", consent.getConsentState());
        assertTrue(App.logged("Failed: no ad service"));
        consent.consentState = consent.STATE_UNKNOWN;
        consent.inEeaOrUnknown = false;
        ShadowLog.clear();
        main._consentstateavailable();
        App.run(50);
        assertEquals(consent.STATE_UNKNOWN, consent.getConsentState());
        assertFalse(App.logged("Failed: no ad service"));
    }

    @Test
    public void interstitialWaitsForConsentInTheEea() throws Exception {
        App.start(new Intent());
        // With UNKNOWN and the stub's default of being inside the EEA, the load must wait for
        // consent. The absence of a failed-ad line shows that no request was made.
        starter._consentmanager.consentState = starter._consentmanager.STATE_UNKNOWN;
        ShadowLog.clear();
        main._loadinterstitialad();
        App.run(50);
        assertFalse(App.logged("Failed: no ad service"));
    }

    @Test
    public void messageWithTitleOpensTheLinkInItsBody() throws Exception {
        App.start(new Intent());
        // Drops the activities started during App.start, so the next one read is the one the
        // message opened.
        shadowOf(app).clearNextStartedActivities();
        message("News", "read https://example.org/n today");
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.org/n", open.getDataString());
        message("News", "read http://example.org/h");
        assertEquals("http://example.org/h", shadowOf(app).getNextStartedActivity().getDataString());
        // With two links, the first one in the text wins, whatever its scheme.
        message("News", "https://example.org/s before http://example.org/p");
        assertEquals("https://example.org/s", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void messageWithoutTitleOrLinkOpensNothing() throws Exception {
        App.start(new Intent());
        shadowOf(app).clearNextStartedActivities();
        // Two messages, each missing one thing: first no title, then no link. Neither may start an
        // activity, though the arrival is still logged.
        message(null, "read https://example.org/n");
        message("News", "no link here");
        assertTrue(App.logged("Message arrived"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void uiFollowsTheDeviceLanguage() throws Exception {
        Locale.setDefault(Locale.GERMAN);
        main m = App.start(new Intent()).get();
        assertEquals("de", starter._localizer._getlocale());
        assertEquals("Stereo-Rekorder", m.getTitle().toString());
        // endsWith allows for a leading icon glyph, like the one at the start of button1's text in
        // StartTest.
        assertTrue(m._button2.getText().endsWith("Audio laden"));
    }

    @Test
    public void absentLanguageFallsBackToEnglish() throws Exception {
        Locale.setDefault(Locale.FRENCH);
        main m = App.start(new Intent()).get();
        assertTrue(App.logged("Locale not found: fr. Switching to 'en'."));
        assertEquals("en", starter._localizer._getlocale());
        assertEquals("Stereo Recorder", m.getTitle().toString());
    }

    @Test
    public void localizerCalls() throws Exception {
        App.start(new Intent());
        localizator l = starter._localizer;
        assertEquals("Share", l._translate("SHARE"));
        // A key that is not in the table comes back unchanged.
        assertEquals("not in the table", l._translate("not in the table"));
        // Placeholders index the list from 1: {1} gets 3 and {2} gets 5. {3} points past the two
        // items, so it stays as written.
        assertEquals("3 of 5 {3}", l._translateformat("{1} of {2} {3}", list(3, 5)));
        List in = list("Exit", "Cancel");
        l._setlocale("de");
        assertEquals("de", l._getlocale());
        // translatelist returns a new list; the next assert shows that the input keeps its English
        // items.
        List out = l._translatelist(in);
        assertEquals(Arrays.asList("Beenden", "Abbrechen"), out.getObject());
        assertEquals(Arrays.asList("Exit", "Cancel"), in.getObject());
        LinearLayout p = new LinearLayout(app);
        TextView label = new TextView(app);
        label.setText("Share");
        EditText edit = new EditText(app);
        edit.setHint("Setting");
        p.addView(label);
        p.addView(edit);
        PanelWrapper panel = new PanelWrapper();
        panel.setObject(p);
        // The panel's children are translated in place: a TextView's text and an EditText's hint,
        // each looked up by its English wording.
        l._translatepanel(panel);
        assertEquals("Teilen", label.getText().toString());
        assertEquals("Einstellung", edit.getHint().toString());
    }

    @Test
    public void errorLeavingASubIsThrownOnAsApplicationErrorAsks() throws Exception {
        App.start(new Intent());
        try {
            // The null argument makes the sub fail with a NullPointerException. BA.handleError
            // throws it on when starter's Application_Error returns true or cannot be called. A
            // RuntimeException leaves as itself, which the class check confirms.
            firebasemessaging.processBA.raiseEvent(null, "fm_messagearrived", (Object) null);
            fail();
        } catch (RuntimeException e) {
            assertSame(NullPointerException.class, e.getClass());
        }
    }
}
