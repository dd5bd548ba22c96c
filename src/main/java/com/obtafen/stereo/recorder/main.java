package com.obtafen.stereo.recorder;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.admobwrapper.AdViewWrapper;
import anywheresoftware.b4a.admobwrapper.ConsentManager;
import anywheresoftware.b4a.agraham.byteconverter.ByteConverter;
import anywheresoftware.b4a.agraham.dialogs.InputDialog;
import anywheresoftware.b4a.agraham.reflection.Reflection;
import anywheresoftware.b4a.agraham.threading.Threading;
import anywheresoftware.b4a.keywords.B4AApplication;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.constants.TypefaceWrapper;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.CSBuilder;
import anywheresoftware.b4a.objects.CompoundButtonWrapper;
import anywheresoftware.b4a.objects.ImageViewWrapper;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.NotificationWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.RuntimePermissions;
import anywheresoftware.b4a.objects.SeekBarWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.ViewWrapper;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.preferenceactivity;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.phone.PackageManagerWrapper;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4a.randomaccessfile.RandomAccessFile;
import anywheresoftware.b4j.object.JavaObject;

import com.stevel05.audiotrack.AudioTracker;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Both the launcher activity and the holder of all module state: the static underscore methods are
 * event handlers run through processBA, while each instance holds the decoder state used by
 * aacToPCM and its helpers.
 */
public class main extends Activity implements B4AActivity {
    /**
     * A zero timeout makes each dequeue call in decodecAacToPCMSync return at once, with a
     * negative index when nothing is ready, so that loop polls rather than waits.
     */
    private static final long TIMEOUT_US = 0L;
    /**
     * Bound in _activity_create to a class looked up by name; every call through it sits in its
     * own try block, so a class that cannot be loaded or a failing call is only logged and never
     * stops a handler.
     */
    public static JavaObject analytics;
    public static RuntimePermissions _permissions;
    /**
     * Name of the raw PCM file in the fileprovider's shared folder: decoding writes it, a finished
     * conversion overwrites it, and play, convert and save all read it.
     */
    public static String _processedfilename = "";
    /**
     * While true, the next _activity_resume does not show a ready interstitial; it is set before
     * flows that open another screen, such as the file chooser, the recorder, a permission prompt
     * or sharing, and _activity_resume clears it.
     */
    public static boolean _adsuppressed;
    /**
     * Set when back shows an interstitial instead of the exit dialog; the next _activity_resume
     * clears it and opens the exit dialog then, and while it is set that resume shows no ad.
     */
    public static boolean _exitpending;
    /**
     * The starting intent already acted on; _handlestartintent compares against it so that a link
     * carried by the same intent opens once rather than on every resume.
     */
    public static IntentWrapper _lastintent;
    /**
     * Setting from the first checkbox; read in _activity_create and in the pause steps to post or
     * cancel the notification.
     */
    public static boolean _shownotification;
    /**
     * Setting from the second checkbox; _init_samplerate reads it to give each channel the other
     * channel's filter.
     */
    public static boolean _swapchannels;
    /**
     * Content chooser with event prefix ccr, set up in the load flow; its answer arrives as the
     * ccr_result event.
     */
    public static Phone.ContentChooser _filechooser;
    /**
     * Name of the copy of the chosen or recorded source file in the shared folder, the input that
     * aacToPCM decodes.
     */
    public static String _loadedfilename = "";
    /**
     * Channel count of the PCM file: taken from the decoder in _decode_end, and set to 2 once a
     * mono file has been converted, so later play and save treat the file as stereo.
     */
    public static int _audiochannels;
    /**
     * Name of the conversion output in the shared folder; a finished conversion copies it over the
     * PCM file, and the worker's idle branch deletes it.
     */
    public static String _tempfilename = "";
    /**
     * Name of the WAV file written into _savefolder, set by _button5_click from the current time
     * of day.
     */
    public static String _savedfilename = "";
    /**
     * Folder that receives saved WAV files, from GetSafeDirDefaultExternal in _activity_create.
     */
    public static String _savefolder = "";
    /**
     * Ticks every 1000 ms with event prefix tr, calling _tr_tick; _activity_resume enables it and
     * the pause steps disable it, so the label only updates while shown.
     */
    public static Timer _progresstimer;
    /**
     * Output track wrapper; _init_samplerate releases and re-initializes it for each play,
     * conversion or save start.
     */
    public static AudioTracker _audiotrack;
    /**
     * Minimum AudioTrack buffer size in bytes for the current format; every worker buffer is sized
     * from it, so it sets how many bytes each pass reads.
     */
    public static int _minbuffersize;
    /**
     * Sample rate of the PCM file, copied from the decoder in _decode_end; while it is zero every
     * worker init state refuses to start.
     */
    public static int _samplerate;
    /**
     * Filter for the left channel, created anew in each _init_samplerate, so no filter history
     * carries over from an earlier run.
     */
    public static JavaObject _leftfilter;
    /**
     * Channel mask for the track, mono for one channel and stereo for any other count.
     */
    public static int _channelconfig;
    /**
     * Bytes of the PCM file consumed by the current play, conversion or save; _tr_tick shows it as
     * elapsed time and as the seek bar value.
     */
    public static int _bytesplayed;
    /**
     * Byte offset asked for by the seek bar, rounded down to a multiple of four; read once by the
     * worker's seek branch.
     */
    public static int _seektarget;
    /**
     * Size in bytes of the PCM file; the seek bar maximum and the total time that _tr_tick shows.
     */
    public static int _totalbytes;
    /**
     * Background thread running _p_thread; the object outlives the activity and is started again
     * only when its loop is not running.
     */
    public static Threading _pthread;
    /**
     * Command and state of the worker: initplay, play, seek, initfilter, filter, initsave, save,
     * close or idle. The UI thread writes the init states, seek, close and idle; the worker moves
     * each init state on to its working state and each working state back to idle. Any value the
     * loop does not test for acts as idle.
     */
    public static String _workerstate = "";
    /**
     * Loop condition of _p_thread; only the close state clears it, and _activity_create sets it
     * again before it checks whether to start the thread.
     */
    public static boolean _workerrunning;
    /**
     * Filter for the right channel, built together with _leftfilter in _init_samplerate.
     */
    public static JavaObject _rightfilter;
    /**
     * Event proxy created in _startactivityforresult and kept in a static field while the other
     * activity is open.
     */
    public static Object _resultevent;
    /**
     * Last notification built by _show_notification; _hide_notification only cancels once it has
     * been initialized.
     */
    public static NotificationWrapper _notification;
    /**
     * Wrapper set up in _activity_create through which this class's instance methods aacToPCM and
     * shortcutIcon are called and its samplerate and channels fields are read.
     */
    public static JavaObject _nativedecoder;
    /**
     * Set by WaitForLayout once the layout has a size and cleared in each onCreate; while it is
     * set the poll stops.
     */
    static boolean afterFirstLayout;
    /**
     * Cache for decodeWithAppKey: the first three key parts are filled on the first call in the
     * process, the fourth is rebuilt on every call.
     */
    private static byte[][] keyParts;
    /**
     * When true, onPause still raises activity_pause but leaves the process marked as running and
     * keeps mostCurrent.
     */
    public static boolean dontPause;
    public static final boolean fullScreen = false;
    public static final boolean includeTitle = true;
    static boolean isFirst = true;
    /**
     * Instance currently created or resumed, or null after a real pause; the static handlers reach
     * views and activityBA through it and take for granted that it is set.
     */
    public static main mostCurrent;
    /**
     * Instance that paused without finishing; the next onCreate finishes it if it is still alive.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * Process-wide event runtime, created by the first onCreate and kept for later instances;
     * every static handler raises events and records exceptions through it.
     */
    public static BA processBA;
    /**
     * Guards initializeProcessGlobals so the process globals of all modules run once per process.
     */
    private static boolean processGlobalsRun;
    ActivityWrapper _activity;
    BA activityBA;
    /**
     * Channel count found by initMediaCodec, zeroed at the start of aacToPCM and on failure;
     * _decode_end reads it by name.
     */
    public int channels;
    /**
     * Decoder for the current aacToPCM call, or null when no audio track was found or the decoder
     * could not be created.
     */
    private MediaCodec decodec;
    /**
     * Stream to the PCM output file, opened by initFile and closed by close or decodeFailed.
     */
    private FileOutputStream fileOutputStream;
    /**
     * Codec buffer arrays used only below API 21, where the per-index buffer getters of MediaCodec
     * do not exist.
     */
    private ByteBuffer[] inputBuffers;
    BALayout layout;
    private MediaExtractor mediaExtractor;
    /**
     * Items added by the handlers through AddMenuItem before the menu is built; null until the
     * first one.
     */
    ArrayList<B4AMenuItem> menuItems;
    private ByteBuffer[] outputBuffers;
    public int samplerate;
    /**
     * Cached answer to whether an activity_keypress handler exists; null until the first key press
     * asks.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;
    public Common __c = null;
    public ButtonWrapper _button1 = null;
    public ButtonWrapper _button2 = null;
    public ButtonWrapper _button3 = null;
    public ButtonWrapper _button4 = null;
    public ButtonWrapper _button5 = null;
    public ButtonWrapper _button6 = null;
    public ImageViewWrapper _imageview1 = null;
    public InputDialog.CustomLayoutDialog _settingsdialog = null;
    public AdViewWrapper.InterstitialAdWrapper _interstitialad = null;
    public CompoundButtonWrapper.CheckBoxWrapper _checkbox1 = null;
    public CompoundButtonWrapper.CheckBoxWrapper _checkbox2 = null;
    public LabelWrapper _label1 = null;
    public SeekBarWrapper _seekbar1 = null;
    public detecter _detecter = null;
    public firebasemessaging _firebasemessaging = null;
    public starter _starter = null;
    public b4xcollections _b4xcollections = null;

    /**
     * Makes this instance current, creates processBA on the first creation in the process or else
     * finishes a paused earlier instance, installs an empty BALayout, and defers the create and
     * resume events to afterFirstLayout, which runs once the layout has a size.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
        if (processBA == null) {
            processBA = new BA(getApplicationContext(), null, null, "com.obtafen.stereo.recorder",
                    "com.obtafen.stereo.recorder.main");
            processBA.loadHtSubs(getClass());
            BALayout.setDeviceScale(getApplicationContext().getResources().getDisplayMetrics().density);
        } else {
            WeakReference<Activity> previous = main.previousOne;
            if (previous != null) {
                Activity activity = previous.get();
                if (activity != null && activity != this) {
                    BA.LogInfo("Killing previous instance (main).");
                    activity.finish();
                }
            }
        }
        // Stays marked paused until afterFirstLayout clears the flag, because no views exist yet.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
        // The activity BA is published only after layout; until then the shared process BA holds
        // none.
        processBA.sharedProcessBA.activityBA = null;
        layout = new BALayout(this);
        setContentView(layout);
        // Reset for each instance so that WaitForLayout polls again for this layout.
        afterFirstLayout = false;
        WaitForLayout waitForLayout = new WaitForLayout();
        // The starter helper receives the poll as well; it is posted here only when the helper
        // returns true.
        if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, waitForLayout, false)) {
            BA.handler.postDelayed(waitForLayout, 5L);
        }
    }

    /**
     * Runs once per instance from WaitForLayout: builds the activity BA bound to the measured
     * layout, runs process globals once and activity globals every time, raises activity_create
     * and then activity_resume.
     */
    private void afterFirstLayout() {
        // A newer instance may have been created before this layout finished; only the current one
        // goes on.
        if (this != mostCurrent) {
            return;
        }
        activityBA = new BA(this, layout, main.processBA, "com.obtafen.stereo.recorder",
                "com.obtafen.stereo.recorder.main");
        main.processBA.sharedProcessBA.activityBA = new WeakReference<>(activityBA);
        ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        Msgbox.isDismissing = false;
        if (BA.isShellModeRuntimeCheck(main.processBA)) {
            if (isFirst) {
                main.processBA.raiseEvent2(null, true, "SHELL", false);
            }
            main.processBA.raiseEvent2(null, true, "CREATE", true, "com.obtafen.stereo.recorder.main", main.processBA,
                    activityBA, _activity, Common.Density, mostCurrent);
            _activity.reinitializeForShell(activityBA, "activity");
        }
        // Process globals must exist before globals and create, since _activity_create uses the
        // static wrappers they build.
        initializeProcessGlobals();
        initializeGlobals();
        BA.LogInfo("** Activity (main) Create, isFirst = " + isFirst + " **");
        // isFirst is true only for the first create in the process and is cleared right after.
        main.processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
        isFirst = false;
        // The create handler can finish this activity or start another one; resume is raised only
        // if this one is still current.
        if (this != mostCurrent) {
            return;
        }
        main.processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (main) Resume **");
        main.processBA.raiseEvent(null, "activity_resume");
        // Rebuilds the options menu through reflection, so items added during activity_create
        // appear.
        if (Build.VERSION.SDK_INT >= 11) {
            try {
                Activity.class.getMethod("invalidateOptionsMenu").invoke(this, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Collects items from AddMenuItem; onCreateOptionsMenu turns them into real menu entries.
     */
    @Override
    public void addMenuItem(B4AMenuItem item) {
        if (menuItems == null) {
            menuItems = new ArrayList<>();
        }
        menuItems.add(item);
    }

    /**
     * Enables the action bar home button when a handler for it exists, lets a hook take over, then
     * adds one entry per collected item; it returns false when none were collected, so no menu is
     * shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        try {
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class)
                        .invoke(getClass().getMethod("getActionBar").invoke(this), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[]{menu})) {
            return true;
        }
        ArrayList<B4AMenuItem> items = this.menuItems;
        if (items == null) {
            return false;
        }
        for (B4AMenuItem bmi : items) {
            MenuItem mi = menu.add(bmi.title);
            if (bmi.drawable != null) {
                mi.setIcon(bmi.drawable);
            }
            if (Build.VERSION.SDK_INT >= 11) {
                try {
                    if (bmi.addToBar) {
                        MenuItem.class.getMethod("setShowAsAction", int.class)
                                .invoke(mi, MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A click raises the item's event name in lower case plus _click; the item added in
            // _load_res with name mnu therefore calls _mnu_click.
            mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
        }
        return true;
    }

    /**
     * The home button raises activity_actionbarhomeclick; any other item falls through to the
     * platform.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            processBA.raiseEvent(null, "activity_actionbarhomeclick");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        processBA.runHook("onprepareoptionsmenu", this, new Object[]{menu});
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        processBA.runHook("onstart", this, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        processBA.runHook("onstop", this, null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (processBA.subExists("activity_windowfocuschanged")) {
            processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
        }
    }

    public static Class<?> getObject() {
        return main.class;
    }

    /**
     * A hook may consume the key first; otherwise, when an activity_keypress handler exists,
     * HandleKeyDelayed asks it, and only keys it leaves unhandled reach the platform.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (processBA.runHook("onkeydown", this, new Object[]{keyCode, event})) {
            return true;
        }
        // Looked up once and cached, since the set of handlers does not change while the process
        // runs.
        if (onKeySubExist == null) {
            onKeySubExist = processBA.subExists("activity_keypress");
        }
        if (onKeySubExist) {
            // back key is handled asynchronously on newer devices
            if (keyCode == KeyEvent.KEYCODE_BACK && Build.VERSION.SDK_INT >= 18) {
                // Returning true now consumes the back key; the handler runs later from the main
                // handler and finishes the activity from there if it answers false.
                HandleKeyDelayed hk = new HandleKeyDelayed();
                hk.kc = keyCode;
                BA.handler.post(hk);
                return true;
            }
            // Other keys run the handler at once; false from runDirectly hands the key to the
            // platform.
            if (new HandleKeyDelayed().runDirectly(keyCode)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks activity_keyup when it exists; a null or true answer consumes the key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (processBA.runHook("onkeyup", this, new Object[]{keyCode, event})) {
            return true;
        }
        if (onKeyUpSubExist == null) {
            onKeyUpSubExist = processBA.subExists("activity_keyup");
        }
        if (onKeyUpSubExist) {
            Boolean res = (Boolean) processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
            if (res == null || res) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Stores the new intent as the activity's intent, so later reads of the starting intent, as in
     * _handlestartintent, see it.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[]{intent});
    }

    /**
     * Only the current, fully created instance reports a pause: it dismisses open message boxes,
     * raises activity_pause with whether the activity is finishing, and unless dontPause is set it
     * marks the process paused and clears mostCurrent.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Null when the first layout never completed, so no create was raised and there is nothing
        // to pause.
        if (_activity == null) {
            return;
        }
        if (this != mostCurrent) {
            return;
        }
        Msgbox.dismiss(true);
        if (!dontPause) {
            BA.LogInfo("** Activity (main) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        } else {
            BA.LogInfo("** Activity (main) Pause event (activity is not paused). **");
        }
        if (mostCurrent != null) {
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());
        }
        if (!dontPause) {
            processBA.setActivityPaused(true);
            mostCurrent = null;
        }
        // Kept so the next onCreate can finish this instance; a finishing instance needs no such
        // step.
        if (!activityBA.activity.isFinishing()) {
            previousOne = new WeakReference<>(this);
        }
        Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The earlier instance is gone, so the next onCreate has nothing to finish.
        previousOne = null;
        processBA.runHook("ondestroy", this, null);
    }

    /**
     * Makes this instance current again; the resume event is posted only when the first layout has
     * already built activityBA, because the first resume is raised by afterFirstLayout.
     */
    @Override
    public void onResume() {
        super.onResume();
        mostCurrent = this;
        Msgbox.isDismissing = false;
        if (activityBA != null) {
            ResumeMessage rm = new ResumeMessage(mostCurrent);
            BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
    }

    /**
     * Hands the result to processBA first, then to a hook that receives only the request and
     * result codes, not the returned data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[]{requestCode, resultCode});
    }

    private static void initializeGlobals() {
        processBA.raiseEvent2(null, true, "globals", false, (Object[]) null);
    }

    /**
     * Raises activity_permissionresult once per permission with whether that entry was granted;
     * the two arrays are read in parallel by index.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            Object[] o = {permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED};
            processBA.raiseEventFromDifferentThread(null, null, 0, "activity_permissionresult", true, o);
        }
    }

    /**
     * True from creation or resume until a real pause clears mostCurrent.
     */
    public static boolean isAnyActivityVisible() {
        return mostCurrent != null;
    }

    /**
     * Runs on each activity creation: binds the analytics class and the decoder wrapper, loads the
     * Page1 layout, sets texts and ads, checks the app label, installs the launcher shortcut once,
     * posts or cancels the notification, prepares the timer and starts the worker thread if it is
     * not running.
     */
    public static String _activity_create(boolean _firsttime) throws Exception {
        try {
            analytics.InitializeStatic("com.umeng.analytics.MobclickAgent");
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.LogImpl("", "", 0);
        }
        // The decoder wrapper is static, so it is set up on the first create and reused by later
        // instances.
        if (Common.Not(_nativedecoder.IsInitialized())) {
            _nativedecoder.InitializeContext(processBA);
        }
        // The layout has to load before _load_res, which sets the image, texts and label.
        mostCurrent._activity.LoadLayout("Page1", mostCurrent.activityBA);
        _load_res(_firsttime);
        _initads();
        PackageManagerWrapper _pm = new PackageManagerWrapper();
        String _s = "";
        try {
            // The label of this package is compared with the expected title; if the lookup throws
            // or the label differs the activity is finished, though the rest of this method still
            // runs.
            _s = _pm.GetApplicationLabel("com.obtafen.stereo.recorder");
            Common.LogImpl("", "" + _s, 0);
        } catch (Exception e) {
            processBA.setLastException(e);
            main.mostCurrent._activity.Finish();
        }
        if (!_s.equals("Stereo Recorder")) {
            main.mostCurrent._activity.Finish();
        }
        // Sends the shortcut broadcast only on the first run, as tracked by a stored preference.
        _createlaunchershortcut();
        if (_shownotification) {
            _show_notification();
        } else {
            _hide_notification();
        }
        _savefolder = _permissions.GetSafeDirDefaultExternal(".");
        // The timer is created once per process; later creates reuse it and _activity_resume
        // enables it.
        if (Common.Not(_progresstimer.IsInitialized())) {
            _progresstimer.Initialize(processBA, "tr", 1000L);
        }
        _savefolder = _permissions.GetSafeDirDefaultExternal(".");
        // Set again because a pause with userclosed ends the loop through the close state, and a
        // new create must let the loop run.
        _workerrunning = true;
        // The thread object outlives the activity: it is started again only when its loop has
        // ended, and it is created on the very first run.
        if (_pthread.IsInitialized()) {
            Common.LogImpl("", "pthread.IsInitialized", 0);
            if (Common.Not(_pthread.getRunning())) {
                _pthread.Start(getObject(), "p_thread", (Object[]) Common.Null);
            }
        } else {
            _pthread.Initialise(processBA, "p_thread");
            _pthread.Start(getObject(), "p_thread", (Object[]) Common.Null);
        }
        return "";
    }

    /**
     * Handles the menu and back keys and reports both as consumed; any other key returns false so
     * HandleKeyDelayed passes it on. Menu shows a ready interstitial or starts loading one. Back
     * shows a ready ad and defers the exit dialog to the next resume, or else loads an ad and
     * opens the exit dialog right away.
     */
    public static boolean _activity_keypress(int _keycode) throws Exception {
        if (_keycode == KeyEvent.KEYCODE_MENU) {
            try {
                analytics.RunMethod("onEvent", new Object[]{_getcontext().getObject(), "menu_click"});
            } catch (Exception e) {
                processBA.setLastException(e);
                Common.LogImpl("", Common.LastException(mostCurrent.activityBA).getMessage(), 0);
            }
            try {
                if (mostCurrent._interstitialad.getReady()) {
                    Common.LogImpl("", "ShowAD", 0);
                    mostCurrent._interstitialad.Show(mostCurrent.activityBA);
                } else {
                    Common.LogImpl("", "LoadAD", 0);
                    _loadinterstitialad();
                }
            } catch (Exception e) {
                processBA.setLastException(e);
                Common.LogImpl("", "", 0);
            }
            return true;
        }
        if (_keycode == KeyEvent.KEYCODE_BACK) {
            try {
                analytics.RunMethod("onEvent", new Object[]{_getcontext().getObject(), "back_click"});
            } catch (Exception e) {
                processBA.setLastException(e);
                Common.LogImpl("", Common.LastException(mostCurrent.activityBA).getMessage(), 0);
            }
            try {
                if (mostCurrent._interstitialad.getReady()) {
                    Common.LogImpl("", "ShowAD", 0);
                    mostCurrent._interstitialad.Show(mostCurrent.activityBA);
                    // The exit dialog is not opened now; _activity_resume opens it when the
                    // activity next resumes.
                    _exitpending = true;
                } else {
                    Common.LogImpl("", "LoadAD", 0);
                    _loadinterstitialad();
                    // A delayed call, so the dialog opens after this key event has been handled.
                    Common.CallSubDelayed(processBA, getObject(), "showExit");
                }
            } catch (Exception e) {
                processBA.setLastException(e);
                Common.LogImpl("", "", 0);
                // Even when the ad calls throw, the exit dialog still opens.
                Common.CallSubDelayed(processBA, getObject(), "showExit");
            }
            return true;
        }
        return false;
    }

    /**
     * Runs the pause steps as a resumable sub so they can include a short Sleep; the sub starts at
     * state 0 with no result.
     */
    public static void _activity_pause(boolean _userclosed) throws Exception {
        new ResumableSub_Activity_Pause(null, _userclosed).resume(processBA, null);
    }

    /**
     * Only logs; flows that need the permission check it again on the user's next tap.
     */
    public static String _activity_permissionresult(String _permission, boolean _result) throws Exception {
        Common.LogImpl("", _permission + ":" + BA.ObjectToString(_result), 0);
        return "";
    }

    /**
     * Keeps the device awake while shown, handles a link in the starting intent, reports to
     * analytics, shows a ready interstitial unless suppressed or an exit is pending or else starts
     * loading one, then clears the suppression, opens a pending exit dialog and restarts the
     * progress timer.
     */
    public static String _activity_resume() throws Exception {
        Phone.PhoneWakeState.KeepAlive(processBA, true);
        _handlestartintent();
        try {
            analytics.RunMethod("onResume", new Object[]{_getcontext().getObject()});
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.LogImpl("", Common.LastException(mostCurrent.activityBA).getMessage(), 0);
        }
        try {
            if (mostCurrent._interstitialad.getReady()) {
                Common.LogImpl("", "ShowAD", 0);
                // A ready ad stays unshown while either flag is set.
                if (Common.Not(_adsuppressed) && Common.Not(_exitpending)) {
                    mostCurrent._interstitialad.Show(mostCurrent.activityBA);
                }
            } else {
                Common.LogImpl("", "LoadAD", 0);
                _loadinterstitialad();
            }
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.LogImpl("", "", 0);
        }
        // Cleared here on each resume, so one suppression covers only the next resume.
        _adsuppressed = false;
        if (_exitpending) {
            _exitpending = false;
            _showexit();
        }
        _progresstimer.setEnabled(true);
        return "";
    }

    /**
     * A resumable sub, because the recording flow waits for a permission check and for the
     * recorder's result.
     */
    public static void _button1_click() throws Exception {
        new ResumableSub_Button1_Click(null).resume(processBA, null);
    }

    /**
     * A resumable sub, because the load flow waits for the chooser's result.
     */
    public static void _button2_click() throws Exception {
        new ResumableSub_Button2_Click(null).resume(processBA, null);
    }

    /**
     * Toggles conversion: from any state but filter it asks the worker for initfilter; during
     * filter it sets idle, and the idle branch then closes both streams and deletes the temp file,
     * leaving the PCM file as it was.
     */
    public static String _button3_click() throws Exception {
        try {
            analytics.RunMethod("onEvent", new Object[]{_getcontext().getObject(), "Button3_Click"});
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.LogImpl("", Common.LastException(mostCurrent.activityBA).getMessage(), 0);
        }
        if (!_workerstate.equals("filter")) {
            _workerstate = "initfilter";
        } else {
            _workerstate = "idle";
        }
        return "";
    }

    /**
     * Toggles playback the same way: initplay from any other state, idle while playing, which
     * stops the writes and lets the idle branch close the input.
     */
    public static String _button4_click() throws Exception {
        try {
            analytics.RunMethod("onEvent", new Object[]{_getcontext().getObject(), "Button4_Click"});
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.LogImpl("", Common.LastException(mostCurrent.activityBA).getMessage(), 0);
        }
        if (!_workerstate.equals("play")) {
            _workerstate = "initplay";
        } else {
            _workerstate = "idle";
        }
        return "";
    }

    /**
     * With storage permission, names the WAV after the current time and asks the worker for
     * initsave, e.g. 14:03:07 gives 140307.wav; without it, it requests the permission and the
     * user must tap again.
     */
    public static String _button5_click() throws Exception {
        try {
            analytics.RunMethod("onEvent", new Object[]{_getcontext().getObject(), "Button5_Click"});
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.LogImpl("", Common.LastException(mostCurrent.activityBA).getMessage(), 0);
        }
        if (_permissions.Check("android.permission.WRITE_EXTERNAL_STORAGE")) {
            // The time format is global and _tr_tick changes it every second, so it is set right
            // before use.
            DateTime.setTimeFormat("HHmmss");
            _savedfilename = DateTime.Time(DateTime.getNow()) + ".wav";
            _workerstate = "initsave";
        } else {
            _adsuppressed = true;
            _permissions.CheckAndRequest(processBA, "android.permission.WRITE_EXTERNAL_STORAGE");
        }
        return "";
    }

    /**
     * Opens the developer page of the store in a browser.
     */
    public static String _button6_click() throws Exception {
        try {
            analytics.RunMethod("onEvent", new Object[]{_getcontext().getObject(), "Button6_Click"});
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.LogImpl("", Common.LastException(mostCurrent.activityBA).getMessage(), 0);
        }
        Common.StartActivity(processBA,
                Phone.PhoneIntents.OpenBrowser("https://play.google.com/store/apps/developer?id=ExampleDeveloper"));
        return "";
    }

    // Converts a byte count of 16-bit PCM into milliseconds.
    public static int _calc_time(int _bytesread) throws Exception {
        // Example: 176400 bytes of stereo at 44100 Hz is 176400 / 2 / 44100 / 2 * 1000 = 1000 ms.
        // The division is in double, so a zero rate or channel count gives infinity or NaN instead
        // of throwing, and the cast turns these into Integer.MAX_VALUE or 0.
        return (int) ((double) _bytesread / _audiochannels / _samplerate / 2.0 * 1000.0);
    }

    /**
     * Applies at once, whatever the settings dialog returns; read on the next pause or create.
     */
    public static String _checkbox1_checkedchange(boolean _checked) throws Exception {
        _shownotification = _checked;
        return "";
    }

    /**
     * Takes effect at the next _init_samplerate, that is at the next start of play, conversion or
     * save.
     */
    public static String _checkbox2_checkedchange(boolean _checked) throws Exception {
        _swapchannels = _checked;
        return "";
    }

    /**
     * Stops and releases the track only if it was initialized; the worker's close state calls it.
     */
    public static String _close_audio() throws Exception {
        if (_audiotrack.IsInitialized) {
            _audiotrack.Stop();
            _audiotrack.Release();
        }
        return "";
    }

    /**
     * A resumable sub, because the consent flow waits for the form result.
     */
    public static void _consentstateavailable() throws Exception {
        new ResumableSub_ConsentStateAvailable(null).resume(processBA, null);
    }

    /**
     * The icon is drawn in the Material icons typeface and the rest in the default one: Pop closes
     * only the typeface span, so the colour covers both parts until PopAll closes it.
     */
    public static CSBuilder _materialicontext(String _icon, String _text, int _color) throws Exception {
        CSBuilder builder = new CSBuilder();
        builder.Initialize().Color(_color).Typeface(TypefaceWrapper.getMATERIALICONS())
                .Append(BA.ObjectToCharSequence(_icon)).Pop()
                .Append(BA.ObjectToCharSequence(" ")).Append(BA.ObjectToCharSequence(_text));
        return builder.PopAll();
    }

    /**
     * Same as _materialicontext with the FontAwesome typeface; _load_res uses it for each button
     * caption.
     */
    public static CSBuilder _fontawesometext(String _icon, String _text, int _color) throws Exception {
        CSBuilder builder = new CSBuilder();
        builder.Initialize().Color(_color).Typeface(TypefaceWrapper.getFONTAWESOME())
                .Append(BA.ObjectToCharSequence(_icon)).Pop()
                .Append(BA.ObjectToCharSequence(" ")).Append(BA.ObjectToCharSequence(_text));
        return builder.PopAll();
    }

    /**
     * Raised when aacToPCM ends: hides the loading dialog and copies the decoded format into the
     * static fields that the worker and the timer use.
     */
    public static String _decode_end() throws Exception {
        Common.LogImpl("", "decode_end", 0);
        Common.ProgressDialogHide();
        // Both are zero after a failed decode or an absent input file, which keeps every worker
        // init state from starting.
        _samplerate = (int) BA.ObjectToNumber(_nativedecoder.GetField("samplerate"));
        _audiochannels = (int) BA.ObjectToNumber(_nativedecoder.GetField("channels"));
        String _folder = starter._fileprovider._sharedfolder;
        // After a failed decode the file exists but is empty, so _totalbytes becomes 0 and the
        // timer shows No File; if no file exists the previous total is kept.
        if (File.Exists(_folder, _processedfilename)) {
            File.InputStreamWrapper _in = File.OpenInput(_folder, _processedfilename);
            _totalbytes = _in.BytesAvailable();
            _in.Close();
        }
        return "";
    }

    public static Object _getactivity() throws Exception {
        return new Reflection().GetActivity(processBA);
    }

    /**
     * Reads the wrapper's private at field through reflection so the worker can call methods of
     * the platform AudioTrack that the wrapper does not offer, such as the four-argument write.
     */
    public static JavaObject _getandroidaudiotrack() throws Exception {
        Reflection _r = new Reflection();
        _r.Target = _audiotrack;
        return (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _r.GetField("at"));
    }

    /**
     * Reads the static processBA field of this class through reflection; e.g. the class
     * description "class com.obtafen.stereo.recorder.main" becomes
     * "com.obtafen.stereo.recorder.main" after substring(6).
     */
    public static JavaObject _getprocessba() throws Exception {
        JavaObject _jo = new JavaObject();
        // strips the "class " prefix from the class description
        _jo.InitializeStatic(BA.ObjectToString(getObject()).substring(6));
        return (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _jo.GetField("processBA"));
    }

    /**
     * The context held by processBA, passed to every analytics call.
     */
    public static JavaObject _getcontext() throws Exception {
        return (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _getprocessba().GetField("context"));
    }

    /**
     * Runs on every create before activity_create, so each instance starts with new view and
     * dialog wrappers.
     */
    public static String _globals() throws Exception {
        mostCurrent._button1 = new ButtonWrapper();
        mostCurrent._button2 = new ButtonWrapper();
        mostCurrent._button3 = new ButtonWrapper();
        mostCurrent._button4 = new ButtonWrapper();
        mostCurrent._button5 = new ButtonWrapper();
        mostCurrent._button6 = new ButtonWrapper();
        mostCurrent._imageview1 = new ImageViewWrapper();
        mostCurrent._settingsdialog = new InputDialog.CustomLayoutDialog();
        mostCurrent._interstitialad = new AdViewWrapper.InterstitialAdWrapper();
        mostCurrent._checkbox1 = new CompoundButtonWrapper.CheckBoxWrapper();
        mostCurrent._checkbox2 = new CompoundButtonWrapper.CheckBoxWrapper();
        mostCurrent._label1 = new LabelWrapper();
        mostCurrent._seekbar1 = new SeekBarWrapper();
        return "";
    }

    /**
     * Id 4 is the id _show_notification posts under.
     */
    public static String _hide_notification() throws Exception {
        if (_notification.IsInitialized()) {
            _notification.Cancel(4);
        }
        return "";
    }

    /**
     * Events of the interstitial, named by the prefix iad given in _loadinterstitialad; these
     * handlers only log.
     */
    public static String _iad_adclosed() throws Exception {
        Common.LogImpl("", "Closed", 0);
        return "";
    }

    public static String _iad_adopened() throws Exception {
        Common.LogImpl("", "Opened", 0);
        return "";
    }

    public static String _iad_failedtoreceivead(String _errorcode) throws Exception {
        Common.LogImpl("", "Failed: " + _errorcode, 0);
        return "";
    }

    public static String _iad_receivead() throws Exception {
        Common.LogImpl("", "IAd received. Now wait for the right moment to show the ad.", 0);
        return "";
    }

    /**
     * Prepares output for the current file's format: picks the channel mask, sizes the buffer,
     * replaces any earlier track with a new streaming track already playing at full volume, and
     * builds new left and right filters. Each worker init state calls it, so a track is created
     * and started for conversion and save as well as for playback.
     */
    public static String _init_samplerate() throws Exception {
        int filterOrder = 4;
        // Any channel count other than 1 is treated as stereo.
        if (1 == _audiochannels) {
            _channelconfig = AudioFormat.CHANNEL_OUT_MONO;
        } else {
            _channelconfig = AudioFormat.CHANNEL_OUT_STEREO;
        }
        int minSize = AudioTracker.GetMinBuffersize(_samplerate, _channelconfig, AudioFormat.ENCODING_PCM_16BIT);
        Common.LogImpl("", "" + BA.NumberToString(minSize), 0);
        _minbuffersize = minSize;
        Common.LogImpl("", "" + BA.NumberToString(_minbuffersize), 0);
        try {
            // A track left from an earlier run is released first; GetState on a never-initialized
            // wrapper may throw, which is only logged.
            if (_audiotrack.GetState() == AudioTrack.STATE_INITIALIZED) {
                _audiotrack.Release();
            }
        } catch (Exception e) {
            main.processBA.setLastException(e);
            Common.LogImpl("", "AT no init", 0);
        }
        _audiotrack.Initialize(main.processBA, AudioManager.STREAM_MUSIC, _samplerate, _channelconfig,
                AudioFormat.ENCODING_PCM_16BIT, _minbuffersize, AudioTrack.MODE_STREAM);
        // A failed initialize is only logged, and the following calls go ahead.
        if (_audiotrack.GetState() == AudioTrack.STATE_UNINITIALIZED) {
            Common.LogImpl("", "Failed to initialize AudioTrack", 0);
        }
        _audiotrack.Play();
        _audiotrack.SetStereoVolume(AudioTracker.GetMaxVolume(), AudioTracker.GetMaxVolume());
        _leftfilter.InitializeNewInstance("uk.me.berndporr.iirj.Butterworth", (Object[]) Common.Null);
        _rightfilter.InitializeNewInstance("uk.me.berndporr.iirj.Butterworth", (Object[]) Common.Null);
        // Both filters get the same order and sample rate and differ only in the third argument,
        // 350 or 700; swapping channels exchanges which side gets which.
        double _freq = _samplerate;
        if (Common.Not(_swapchannels)) {
            _leftfilter.RunMethod("bandStop", new Object[]{filterOrder, _freq, 350.0, 400.0});
            _rightfilter.RunMethod("bandStop", new Object[]{filterOrder, _freq, 700.0, 400.0});
        } else {
            _rightfilter.RunMethod("bandStop", new Object[]{filterOrder, _freq, 350.0, 400.0});
            _leftfilter.RunMethod("bandStop", new Object[]{filterOrder, _freq, 700.0, 400.0});
        }
        return "";
    }

    public static void _initads() throws Exception {
        new ResumableSub_InitAD(null).resume(processBA, null);
    }

    /**
     * Fills the Page1 views: background image, translated title, the settings menu item with event
     * name mnu, an icon glyph and a translated caption on each button, and the No File label.
     */
    public static String _load_res(boolean _firsttime) throws Exception {
        Common.LogImpl("", "" + starter._localizer._getlocale(), 0);
        main.mostCurrent._imageview1.setColor(-16751157);
        // An empty scale type selects FIT_CENTER in _setimagewithscaletype.
        _setimagewithscaletype(main.mostCurrent._imageview1, Common.LoadBitmap(File.getDirAssets(), "bg.png"), "");
        main.mostCurrent._activity.setTitle(BA.ObjectToCharSequence(starter._localizer._translate("Stereo Recorder")));
        main.mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence(starter._localizer._translate("Setting")), "mnu");
        main.mostCurrent._button1.setText(BA.ObjectToCharSequence(_fontawesometext(BA.ObjectToString(Common.Chr(61744)),
                starter._localizer._translate("Record an Audio"), Color.BLACK).getObject()));
        main.mostCurrent._button2.setText(BA.ObjectToCharSequence(_fontawesometext(BA.ObjectToString(Common.Chr(61895)),
                starter._localizer._translate("Load an Audio"), Color.BLACK).getObject()));
        main.mostCurrent._button3.setText(BA.ObjectToCharSequence(_fontawesometext(BA.ObjectToString(Common.Chr(62034)),
                starter._localizer._translate("Convert to Stereo"), Color.BLACK).getObject()));
        main.mostCurrent._button4.setText(BA.ObjectToCharSequence(_fontawesometext(BA.ObjectToString(Common.Chr(61515)),
                starter._localizer._translate("Play the Audio"), Color.BLACK).getObject()));
        main.mostCurrent._button5.setText(BA.ObjectToCharSequence(_fontawesometext(BA.ObjectToString(Common.Chr(61639)),
                starter._localizer._translate("Save & Share"), Color.BLACK).getObject()));
        main.mostCurrent._button6.setText(BA.ObjectToCharSequence(_fontawesometext(BA.ObjectToString(Common.Chr(61796)),
                starter._localizer._translate("More Apps"), Color.BLACK).getObject()));
        main.mostCurrent._label1.setText(BA.ObjectToCharSequence("No File"));
        return "";
    }

    /**
     * Builds an ad request that honours consent: in the EEA or an unknown location, a
     * non-personalized state asks for non-personalized ads and an unknown state loads nothing;
     * elsewhere, or with personal consent, a normal request is made. The ad object is initialized
     * again with prefix iad on each load.
     */
    public static String _loadinterstitialad() throws Exception {
        AdViewWrapper.AdRequestBuilderWrapper _builder = new AdViewWrapper.AdRequestBuilderWrapper();
        _builder.Initialize();
        ConsentManager _consent = starter._consentmanager;
        if (_consent.getIsRequestLocationInEeaOrUnknown()) {
            if (_consent.getConsentState().equals(_consent.STATE_NON_PERSONALIZED)) {
                _builder.NonPersonalizedAds();
            } else if (_consent.getConsentState().equals(_consent.STATE_UNKNOWN)) {
                return "";
            }
        }
        mostCurrent._interstitialad.Initialize(mostCurrent.activityBA, "iad", "");
        mostCurrent._interstitialad.LoadAdWithBuilder(mostCurrent.activityBA, _builder.getObject());
        return "";
    }

    public static void _mnu_click() throws Exception {
        new ResumableSub_mnu_Click(null).resume(processBA, null);
    }

    // Worker thread: plays, filters to stereo and saves the loaded PCM file.
    public static String _p_thread() throws Exception {
        // PCM samples are little-endian 16-bit, so the byte and short conversions must use that
        // order.
        ByteConverter _bc = new ByteConverter();
        _bc.setLittleEndian(true);
        File.InputStreamWrapper _in = new File.InputStreamWrapper();
        File.OutputStreamWrapper _out2 = new File.OutputStreamWrapper();
        // Random-access writer for the WAV file, so header fields can be written at fixed offsets.
        RandomAccessFile _cp = new RandomAccessFile();
        // Starts idle; the UI chooses the next state.
        _workerstate = "idle";
        String _folder = starter._fileprovider._sharedfolder;
        // The buffers are sized in the init states; their lengths fix how many bytes each pass
        // reads.
        short[] _out = null;
        byte[] _outbuf = null;
        byte[] _inbuf = null;
        // One pass per loop: one step of the current state, then a 10 ms sleep. It ends only when
        // the close state clears _workerrunning.
        while (_workerrunning) {
            if (_workerstate.equals("initplay")) {
                Common.LogImpl("", "initplay", 0);
                // Needs the PCM file and a known format; otherwise the state stays initplay and is
                // checked again on the next pass until it holds or the state changes.
                if (File.Exists(_folder, _processedfilename) && _samplerate != 0 && _audiochannels != 0) {
                    _in = File.OpenInput(_folder, _processedfilename);
                    _totalbytes = _in.BytesAvailable();
                    _bytesplayed = 0;
                    _init_samplerate();
                    // Each read fills at most one minimum-size track buffer.
                    _outbuf = new byte[_minbuffersize];
                    Common.LogImpl("",
                            "initplay:" + BA.NumberToString(_samplerate) + " " + BA.NumberToString(_audiochannels) + " "
                            + BA.NumberToString(_totalbytes), 0);
                    _workerstate = "play";
                }
            } else if (_workerstate.equals("play")) {
                // Writes only while the track plays; in any other play state the pass does
                // nothing.
                if (_audiotrack.GetPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    int _l = _in.ReadBytes(_outbuf, 0, _outbuf.length);
                    if (_l > 0) {
                        try {
                            // The fourth argument 0 is AudioTrack.WRITE_BLOCKING, so each call
                            // waits until the chunk is queued, which paces the loop at playback
                            // speed.
                            _getandroidaudiotrack().RunMethod("write", new Object[]{_outbuf, 0, _l, 0});
                        } catch (Exception e) {
                            processBA.setLastException(e);
                            Common.LogImpl("", Common.LastException(mostCurrent.activityBA).getMessage(), 0);
                        }
                        // Counted even when the write threw, so position and time keep moving.
                        _bytesplayed += _l;
                    } else {
                        // one step with the seek bar, so that a seek never follows the stream's close
                        synchronized (main.class) {
                            _in.Close();
                            // Setting idle hands the stream wrapper to the idle branch on a later
                            // pass.
                            _workerstate = "idle";
                        }
                    }
                }
            } else if (_workerstate.equals("seek")) {
                // A seek set by the seek bar during play; the skip is relative to the current read
                // position.
                Common.LogImpl("", "" + BA.NumberToString(_seektarget), 0);
                if (_in.IsInitialized()) {
                    JavaObject _stream = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(),
                            _in.getObject());
                    // Example: a target of 40000 with 10000 bytes played skips 30000; a target
                    // behind the position gives a negative count, which is passed to skip as it
                    // is.
                    long _skip = _seektarget - _bytesplayed;
                    long _skipped = 0L;
                    try {
                        _skipped = BA.ObjectToLongNumber(_stream.RunMethod("skip", new Object[]{_skip}));
                    } catch (Exception e) {
                        processBA.setLastException(e);
                        Common.LogImpl("", Common.LastException(mostCurrent.activityBA).getMessage(), 0);
                    }
                    // Adds what skip reports, so _bytesplayed follows the stream even when fewer
                    // bytes were skipped.
                    _bytesplayed = (int) (_bytesplayed + _skipped);
                }
                // Goes back to play in every case, even when no stream was open.
                _workerstate = "play";
            } else if (_workerstate.equals("initfilter")) {
                Common.LogImpl("", "initfilter", 0);
                // Same precondition as initplay: the state waits here until file and format are
                // known.
                if (File.Exists(_folder, _processedfilename) && _samplerate != 0 && _audiochannels != 0) {
                    _in = File.OpenInput(_folder, _processedfilename);
                    _totalbytes = _in.BytesAvailable();
                    _bytesplayed = 0;
                    _init_samplerate();
                    // Mono doubles the output: inbuf holds size/2 samples, each giving a left and
                    // a right short, so out holds size shorts and outbuf size*2 bytes; e.g. size
                    // 4096 reads 2048 samples and writes up to 8192 bytes.
                    if (1 == _audiochannels) {
                        int size = _minbuffersize;
                        _inbuf = new byte[size];
                        _outbuf = new byte[size * 2];
                        _out = new short[size];
                    } else {
                        // Stereo input gives as many output bytes as input bytes, so out holds
                        // size/2 shorts.
                        int size = _minbuffersize;
                        _inbuf = new byte[size];
                        _outbuf = new byte[size];
                        _out = new short[size / 2];
                    }
                    _folder = starter._fileprovider._sharedfolder;
                    // false overwrites the temp file instead of appending to it.
                    _out2 = File.OpenOutput(_folder, _tempfilename, false);
                    Common.LogImpl("",
                            "initfilter:" + BA.NumberToString(_samplerate) + " " + BA.NumberToString(_audiochannels) + " "
                            + BA.NumberToString(_totalbytes), 0);
                    _workerstate = "filter";
                }
            } else if (_workerstate.equals("filter")) {
                // The branch follows the channel count of the input file; mono output is written
                // as interleaved stereo.
                if (1 == _audiochannels) {
                    // mono input: each sample is filtered into a left and a right channel
                    int _l = _in.ReadBytes(_inbuf, 0, _inbuf.length);
                    if (_l > 0) {
                        try {
                            // Converts the whole buffer, including bytes left from an earlier read
                            // past _l; only the part that matches _l is written below.
                            short[] _inshort = _bc.ShortsFromBytes(_inbuf);
                            int limit = _inshort.length - 1;
                            for (int _t = 0; _t <= limit; _t++) {
                                double left = BA.ObjectToNumber(
                                        _leftfilter.RunMethod("filter", new Object[]{(double) _inshort[_t]}));
                                // Results are clamped to plus or minus 32767 before the cast; in
                                // range the cast truncates toward zero, e.g. 1234.9 becomes 1234
                                // and -1234.9 becomes -1234.
                                if (left > 32767.0) {
                                    _out[_t * 2] = 32767;
                                } else if (left < -32767.0) {
                                    _out[_t * 2] = -32767;
                                } else {
                                    _out[_t * 2] = (short) left;
                                }
                                double right = BA.ObjectToNumber(
                                        _rightfilter.RunMethod("filter", new Object[]{(double) _inshort[_t]}));
                                if (right > 32767.0) {
                                    _out[_t * 2 + 1] = 32767;
                                } else if (right < -32767.0) {
                                    _out[_t * 2 + 1] = -32767;
                                } else {
                                    _out[_t * 2 + 1] = (short) right;
                                }
                            }
                            _outbuf = _bc.ShortsToBytes(_out);
                            // _l input bytes give _l*2 output bytes: e.g. 1000 bytes are 500
                            // samples, which give 1000 output shorts, that is 2000 bytes.
                            _out2.WriteBytes(_outbuf, 0, _l * 2);
                            // Progress counts input bytes, matching _totalbytes of the input file.
                            _bytesplayed += _l;
                        } catch (Exception e) {
                            processBA.setLastException(e);
                            Common.LogImpl("", Common.LastException(mostCurrent.activityBA).getMessage(), 0);
                        }
                    } else {
                        try {
                            // End of input: the size left and the temp file size are logged before
                            // the result replaces the PCM file.
                            Common.LogImpl("", "" + BA.NumberToString(_in.BytesAvailable()), 0);
                            _in.Close();
                            _out2.Close();
                            Common.LogImpl("", "Outs:" + BA.NumberToString(File.Size(_folder, _tempfilename)), 0);
                            // Only a conversion that read to the end replaces the PCM file with
                            // the filtered one.
                            File.Copy(_folder, _tempfilename, _folder, _processedfilename);
                            _totalbytes = (int) File.Size(_folder, _processedfilename);
                            // From here on the file is interleaved stereo, so later play, save and
                            // timing use two channels and the new size.
                            _audiochannels = 2;
                        } catch (Exception e) {
                            processBA.setLastException(e);
                            Common.LogImpl("", Common.LastException(mostCurrent.activityBA).getMessage(), 0);
                        }
                        _workerstate = "idle";
                    }
                } else {
                    int _l = _in.ReadBytes(_inbuf, 0, _inbuf.length);
                    if (_l > 0) {
                        try {
                            short[] _inshort = _bc.ShortsFromBytes(_inbuf);
                            int limit = _inshort.length - 1;
                            // Interleaved stereo: even indexes are left samples and odd ones
                            // right, so the loop steps by two and runs each side through its own
                            // filter.
                            for (int _t = 0; _t <= limit; _t += 2) {
                                double left = BA.ObjectToNumber(
                                        _leftfilter.RunMethod("filter", new Object[]{(double) _inshort[_t]}));
                                if (left > 32767.0) {
                                    _out[_t] = 32767;
                                } else if (left < -32767.0) {
                                    _out[_t] = -32767;
                                } else {
                                    _out[_t] = (short) left;
                                }
                                int rightIndex = _t + 1;
                                double right = BA.ObjectToNumber(
                                        _rightfilter.RunMethod("filter", new Object[]{(double) _inshort[rightIndex]}));
                                if (right > 32767.0) {
                                    _out[rightIndex] = 32767;
                                } else if (right < -32767.0) {
                                    _out[rightIndex] = -32767;
                                } else {
                                    _out[rightIndex] = (short) right;
                                }
                            }
                            _outbuf = _bc.ShortsToBytes(_out);
                            // Output has the same byte count as the input read.
                            _out2.WriteBytes(_outbuf, 0, _l);
                            _bytesplayed += _l;
                        } catch (Exception e) {
                            processBA.setLastException(e);
                            Common.LogImpl("", Common.LastException(mostCurrent.activityBA).getMessage(), 0);
                        }
                    } else {
                        try {
                            _in.Close();
                            _out2.Close();
                            // Stereo input keeps its channel count and size, so _audiochannels and
                            // _totalbytes stay as they were.
                            File.Copy(_folder, _tempfilename, _folder, _processedfilename);
                        } catch (Exception e) {
                            processBA.setLastException(e);
                            Common.LogImpl("", Common.LastException(mostCurrent.activityBA).getMessage(), 0);
                        }
                        _workerstate = "idle";
                    }
                }
            } else if (_workerstate.equals("initsave")) {
                // Same precondition as the other init states.
                if (File.Exists(_folder, _processedfilename) && _samplerate != 0 && _audiochannels != 0) {
                    _in = File.OpenInput(_folder, _processedfilename);
                    _totalbytes = _in.BytesAvailable();
                    _bytesplayed = 0;
                    _init_samplerate();
                    _inbuf = new byte[_minbuffersize];
                    // Opened for writing with little-endian numbers, the byte order WAV integers
                    // use.
                    _cp.Initialize2(_savefolder, _savedfilename, false, true);
                    // WAV header
                    _cp.WriteBytes(new byte[]{(byte) Common.Asc(BA.ObjectToChar("R")),
                            (byte) Common.Asc(BA.ObjectToChar("I")), (byte) Common.Asc(BA.ObjectToChar("F")),
                            (byte) Common.Asc(BA.ObjectToChar("F"))}, 0, 4, 0);
                    // The RIFF size is the data size plus the 36 header bytes after this field,
                    // e.g. 1000000 data bytes give 1000036.
                    _cp.WriteInt(_totalbytes + 36, 4);
                    _cp.WriteBytes(new byte[]{(byte) Common.Asc(BA.ObjectToChar("W")),
                            (byte) Common.Asc(BA.ObjectToChar("A")), (byte) Common.Asc(BA.ObjectToChar("V")),
                            (byte) Common.Asc(BA.ObjectToChar("E"))}, 0, 4, 8);
                    _cp.WriteBytes(new byte[]{(byte) Common.Asc(BA.ObjectToChar("f")),
                            (byte) Common.Asc(BA.ObjectToChar("m")), (byte) Common.Asc(BA.ObjectToChar("t")),
                            (byte) Common.Asc(BA.ObjectToChar(" "))}, 0, 4, 12);
                    // A 16-byte fmt chunk with format 1, integer PCM, then the channel count and
                    // sample rate.
                    _cp.WriteInt(16, 16);
                    _cp.WriteShort((short) 1, 20);
                    _cp.WriteShort((short) _audiochannels, 22);
                    _cp.WriteInt(_samplerate, 24);
                    // byte rate and block align
                    _cp.WriteInt(_samplerate * 16 * _audiochannels / 8, 28);
                    // Example: 44100 Hz stereo gives a byte rate of 44100*16*2/8 = 176400 and a
                    // block align of 2*16/8 = 4.
                    _cp.WriteShort((short) (_audiochannels * 16 / 8), 32);
                    // 16 bits per sample, the only sample size this code produces.
                    _cp.WriteShort((short) 16, 34);
                    _cp.WriteBytes(new byte[]{(byte) Common.Asc(BA.ObjectToChar("d")),
                            (byte) Common.Asc(BA.ObjectToChar("a")), (byte) Common.Asc(BA.ObjectToChar("t")),
                            (byte) Common.Asc(BA.ObjectToChar("a"))}, 0, 4, 36);
                    // The data size is the PCM file's size; this field ends the 44-byte header,
                    // and the save state appends the samples at CurrentPosition, which follows the
                    // last write.
                    _cp.WriteInt(_totalbytes, 40);
                    _workerstate = "save";
                }
            } else if (_workerstate.equals("save")) {
                // Copies the PCM bytes unchanged after the header, one buffer per pass.
                int _l = _in.ReadBytes(_inbuf, 0, _inbuf.length);
                if (_l > 0) {
                    _cp.WriteBytes(_inbuf, 0, _l, _cp.CurrentPosition);
                    _bytesplayed += _l;
                } else {
                    _cp.Flush();
                    _cp.Close();
                    _in.Close();
                    // The result dialog must open on the UI thread, so save_end is queued there;
                    // the worker goes idle right after.
                    _pthread.RunOnGuiThread("save_end", (Object[]) Common.Null);
                    _workerstate = "idle";
                }
            } else if (_workerstate.equals("close")) {
                // Set by the pause steps when the user closed the activity.
                Common.LogImpl("", "close", 0);
                _close_audio();
                // Ends the loop after this pass; a later create sets the flag again and restarts
                // the thread.
                _workerrunning = false;
            } else if (_in.IsInitialized()) {
                // idle: closes what a play or conversion stopped by its button left open, and its temp file
                _in.Close();
                // A new, uninitialized wrapper makes this branch run only once per stream.
                _in = new File.InputStreamWrapper();
                // Closing the temp output also deletes the temp file; a finished conversion has
                // already copied it over the PCM file, and a stopped one leaves the PCM file as it
                // was.
                if (_out2.IsInitialized()) {
                    _out2.Close();
                    _out2 = new File.OutputStreamWrapper();
                    new java.io.File(_folder, _tempfilename).delete();
                }
            }
            // The 10 ms sleep on every pass sets how quickly a state change from the UI is
            // noticed.
            _pthread.Sleep(10);
        }
        return "";
    }

    /**
     * Only stops the track; the output text is just logged.
     */
    public static String _process_ended(boolean _success, String _stdout) throws Exception {
        Common.LogImpl("", "Process_Ended:" + _stdout, 0);
        _audiotrack.Stop();
        return "";
    }

    /**
     * Runs the process globals of this and the other four modules once per process; a failure is
     * rethrown unchecked with the flag already set, so they are not retried.
     */
    public static void initializeProcessGlobals() {
        if (!processGlobalsRun) {
            processGlobalsRun = true;
            try {
                _process_globals();
                detecter._process_globals();
                firebasemessaging._process_globals();
                starter._process_globals();
                b4xcollections._process_globals();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    // Restores an obfuscated string by XOR with the package name, version name, version code and a derived index.
    public static String decodeWithAppKey(byte[] encryptedBytes, int multiplier) throws Exception {
        // The work is done in the instance initializer of an anonymous Runnable, so creating the
        // object applies the XOR; its run method is empty and never called here.
        new Runnable() {
            {
                // The fourth key part depends on the multiplier, half of it plus a constant, e.g.
                // 10 gives 5 + 216357 = 216362.
                int partIndex = multiplier / 2 + 216357;
                // Package name, version name and version code are read once per process and cached
                // in keyParts.
                if (main.keyParts == null) {
                    main.keyParts = new byte[4][];
                    main.keyParts[0] = BA.packageName.getBytes("UTF8");
                    main.keyParts[1] = BA.applicationContext.getPackageManager().getPackageInfo(BA.packageName, 0).versionName
                            .getBytes("UTF8");
                    if (main.keyParts[1].length == 0) {
                        main.keyParts[1] = "".getBytes("UTF8");
                    }
                    // The cast keeps only the low byte of the version code.
                    main.keyParts[2] = new byte[]{(byte) BA.applicationContext.getPackageManager()
                            .getPackageInfo(BA.packageName, 0).versionCode};
                }
                // The index is stored big-endian, most significant byte first, and rebuilt on
                // every call.
                main.keyParts[3] = new byte[]{(byte) (partIndex >>> 24), (byte) (partIndex >>> 16),
                        (byte) (partIndex >>> 8), (byte) partIndex};
                // Each byte is XORed with all four parts in turn, each part repeating along the
                // array by index modulo its length; the caller's array itself is changed.
                for (int i = 0; i < 4; i++) {
                    int j = 0;
                    try {
                        for (; j < encryptedBytes.length; j++) {
                            encryptedBytes[j] ^= main.keyParts[i][j % main.keyParts[i].length];
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }

            @Override
            public void run() {}
        };
        // The changed bytes are read back as UTF-8.
        return new String(encryptedBytes, "UTF8");
    }

    /**
     * Sets the first values of all module state once per process: ads suppressed for the first
     * resume, notification on, channel swap off, counters and format at zero, and the three
     * working file names from decodeWithAppKey.
     */
    public static String _process_globals() throws Exception {
        analytics = new JavaObject();
        _nativedecoder = new JavaObject();
        // True at the start, so the first _activity_resume shows no interstitial.
        _adsuppressed = true;
        _exitpending = false;
        _lastintent = new IntentWrapper();
        _shownotification = true;
        _swapchannels = false;
        _permissions = new RuntimePermissions();
        _filechooser = new Phone.ContentChooser();
        _loadedfilename = decodeWithAppKey(new byte[]{}, 731093);
        _processedfilename = decodeWithAppKey(new byte[]{}, 316691);
        _tempfilename = decodeWithAppKey(new byte[]{}, 710476);
        _savedfilename = "";
        _savefolder = "";
        _progresstimer = new Timer();
        _audiotrack = new AudioTracker();
        _minbuffersize = 0;
        _samplerate = 0;
        _audiochannels = 0;
        _channelconfig = 0;
        _bytesplayed = 0;
        _seektarget = 0;
        _totalbytes = 0;
        _pthread = new Threading();
        _workerstate = "";
        _workerrunning = true;
        _leftfilter = new JavaObject();
        _rightfilter = new JavaObject();
        _resultevent = new Object();
        _notification = new NotificationWrapper();
        return "";
    }

    // Opens a link found in the "body" extra of a new starting intent.
    public static String _handlestartintent() throws Exception {
        IntentWrapper _in = mostCurrent._activity.GetStartingIntent();
        Common.LogImpl("", _in.ExtrasToString(), 0);
        // An intent already handled is skipped, so a later resume does not open the same link
        // again.
        if (!_lastintent.equals(_in)) {
            _lastintent = _in;
            if (_in.HasExtra("body")) {
                String _body = BA.ObjectToString(_in.GetExtra("body"));
                int _http = _body.indexOf("http://"), _https = _body.indexOf("https://");
                // the first link, up to the first white space
                if (_https >= 0 && (_http < 0 || _https < _http)) {
                    String _url = _body.substring(_https).split("\\s")[0];
                    Common.StartActivity(processBA, Phone.PhoneIntents.OpenBrowser(_url));
                } else if (_http >= 0) {
                    String _url = _body.substring(_http).split("\\s")[0];
                    Common.StartActivity(processBA, Phone.PhoneIntents.OpenBrowser(_url));
                }
            }
        }
        return "";
    }

    public static void _save_end() throws Exception {
        new ResumableSub_save_end(null).resume(processBA, null);
    }

    /**
     * Acts only on moves by the user during play; setValue from _tr_tick also fires this event,
     * with userchanged false, and is ignored. The lock pairs with the worker's end of playback, so
     * the state cannot turn to seek after the stream has been closed.
     */
    public static String _seekbar1_valuechanged(int _value, boolean _userchanged) throws Exception {
        synchronized (main.class) {
            if (_userchanged && _workerstate.equals("play")) {
                // keep the target aligned to whole 16-bit stereo frames
                _seektarget = _value / 4 * 4;
                _workerstate = "seek";
            }
        }
        return "";
    }

    /**
     * Sets the bitmap, then maps the scale type name; an empty string matches the last case and
     * gives FIT_CENTER, and any other unmatched name leaves the scale type unchanged.
     */
    public static String _setimagewithscaletype(ImageViewWrapper _imageview, CanvasWrapper.BitmapWrapper _bitmap,
            String _scaletype) throws Exception {
        JavaObject _job = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _imageview.getObject());
        _job.RunMethod("setImageBitmap", new Object[]{_bitmap.getObject()});
        switch (BA.switchObjectToInt(_scaletype, "cover", "contain", "fill", "")) {
            case 0:
                _job.RunMethod("setScaleType", new Object[]{"CENTER_CROP"});
                break;
            case 1:
                _job.RunMethod("setScaleType", new Object[]{"CENTER_INSIDE"});
                break;
            case 2:
                _job.RunMethod("setScaleType", new Object[]{"FILL_XY"});
                break;
            case 3:
                _job.RunMethod("setScaleType", new Object[]{"FIT_CENTER"});
                break;
        }
        return "";
    }

    /**
     * Sends the launcher shortcut broadcast once: the flag is stored after sending, whether or not
     * a launcher accepted it. The shortcut targets this activity by component, carries the app
     * label and uses the asset icon scaled by shortcutIcon.
     */
    public static String _createlaunchershortcut() throws Exception {
        preferenceactivity.PreferenceManager _manager = new preferenceactivity.PreferenceManager();
        if (_manager.GetBoolean("srshortcutinstalled")) {
            return "";
        }
        Common.LogImpl("", "", 0);
        IntentWrapper _shortcutintent = new IntentWrapper();
        _shortcutintent.Initialize("", "");
        _shortcutintent.SetComponent(B4AApplication.getPackageName() + "/.main");
        IntentWrapper _in = new IntentWrapper();
        _in.Initialize("", "");
        _in.PutExtra("android.intent.extra.shortcut.INTENT", _shortcutintent.getObject());
        _in.PutExtra("android.intent.extra.shortcut.NAME", B4AApplication.getLabelName());
        CanvasWrapper.BitmapWrapper _icon = new CanvasWrapper.BitmapWrapper();
        _in.PutExtra("android.intent.extra.shortcut.ICON",
                ((CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(_icon,
                (Bitmap) _nativedecoder.RunMethod("shortcutIcon",
                new Object[]{Common.LoadBitmap(File.getDirAssets(), "icons.png").getObject()}))).getObject());
        _in.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        Phone.SendBroadcastIntent(_in.getObject());
        _manager.SetBoolean("srshortcutinstalled", true);
        return "";
    }

    /**
     * Builds the notification through nb6 with channel default and the app label, uses the asset
     * icon at 24 dp as small icon, and posts it under id 4 so _hide_notification can cancel it.
     */
    public static String _show_notification() throws Exception {
        nb6 _nb = new nb6();
        _nb._initialize(main.processBA, "default", B4AApplication.getLabelName(), "");
        _nb._smallicon(Common.LoadBitmapResize(File.getDirAssets(), "icons.png", Common.DipToCurrent(24),
                Common.DipToCurrent(24), false));
        _notification = _nb._build(B4AApplication.getLabelName(), starter._localizer._translate("Tap here to set"),
                "tag1", getObject());
        _notification.Notify(4);
        return "";
    }

    /**
     * A resumable sub, because the exit dialog waits for the user's answer.
     */
    public static void _showexit() throws Exception {
        new ResumableSub_showExit(null).resume(processBA, null);
    }

    /**
     * Starts the intent through processBA's startActivityForResult with a proxy for
     * IOnActivityResult named ion; its callback raises ion_event, which ResumableSub_Button1_Click
     * waits for.
     */
    public static String _startactivityforresult(IntentWrapper _intent) throws Exception {
        JavaObject _jo = _getprocessba();
        _resultevent = _jo.CreateEvent(processBA, "anywheresoftware.b4a.IOnActivityResult", "ion", Common.Null);
        _jo.RunMethod("startActivityForResult", new Object[]{_resultevent, _intent.getObject()});
        return "";
    }

    /**
     * Refreshes the label and seek bar once a second: in play, filter and save it shows that
     * state's icon with elapsed and total time and moves the seek bar in bytes; in any other state
     * it shows the total length or No File and empties the seek bar.
     */
    public static String _tr_tick() throws Exception {
        if (_workerstate.equals("play")) {
            // Time zone 0 lets DateTime.Time format a millisecond count as a duration, e.g. 90000
            // ms as 00:01:30.
            DateTime.SetTimeZone(0);
            DateTime.setTimeFormat("HH:mm:ss");
            String icon = BA.ObjectToString(Common.Chr(61515));
            String played = DateTime.Time(_calc_time(_bytesplayed));
            mostCurrent._label1.setText(BA.ObjectToCharSequence(icon + " " + played + "/" + DateTime.Time(_calc_time(_totalbytes))));
            // The seek bar works in bytes, the same unit as _seektarget.
            mostCurrent._seekbar1.setValue(_bytesplayed);
            mostCurrent._seekbar1.setMax(_totalbytes);
        } else if (_workerstate.equals("filter")) {
            DateTime.SetTimeZone(0);
            DateTime.setTimeFormat("HH:mm:ss");
            String icon = BA.ObjectToString(Common.Chr(62034));
            String played = DateTime.Time(_calc_time(_bytesplayed));
            mostCurrent._label1.setText(BA.ObjectToCharSequence(icon + " " + played + "/" + DateTime.Time(_calc_time(_totalbytes))));
            mostCurrent._seekbar1.setValue(_bytesplayed);
            mostCurrent._seekbar1.setMax(_totalbytes);
        } else if (_workerstate.equals("save")) {
            DateTime.SetTimeZone(0);
            DateTime.setTimeFormat("HH:mm:ss");
            String icon = BA.ObjectToString(Common.Chr(61639));
            String played = DateTime.Time(_calc_time(_bytesplayed));
            mostCurrent._label1.setText(BA.ObjectToCharSequence(icon + " " + played + "/" + DateTime.Time(_calc_time(_totalbytes))));
            mostCurrent._seekbar1.setValue(_bytesplayed);
            mostCurrent._seekbar1.setMax(_totalbytes);
        } else {
            DateTime.SetTimeZone(0);
            DateTime.setTimeFormat("HH:mm:ss");
            if (_totalbytes == 0) {
                mostCurrent._label1.setText(BA.ObjectToCharSequence("No File"));
            } else {
                String icon = BA.ObjectToString(Common.Chr(61517));
                mostCurrent._label1.setText(BA.ObjectToCharSequence(icon + " " + DateTime.Time(_calc_time(_totalbytes))));
            }
            mostCurrent._seekbar1.setValue(0);
            mostCurrent._seekbar1.setMax(0);
        }
        return "";
    }

    /**
     * Scales the icon to a square of 48 dp; e.g. at density 2.0 the size is 96 px, and a bitmap
     * already 96 by 96 is returned as it is.
     */
    public Bitmap shortcutIcon(Bitmap bitmap) {
        int size = (int) (getResources().getDisplayMetrics().density * 48.0F);
        return bitmap.getWidth() != size || bitmap.getHeight() != size ? Bitmap.createScaledBitmap(bitmap, size, size, true)
                : bitmap;
    }

    /**
     * Decodes inDir/inFile to raw PCM in outDir/outFile and reports the end through decode_end.
     * From API 21 the codec works through callbacks and this method returns right after starting
     * it; below 21 the whole decode runs here on the calling thread.
     */
    public void aacToPCM(String inDir, String inFile, String outDir, String outFile) {
        // Reset first, so a failure before a track is found reports zero channels and rate.
        channels = 0;
        samplerate = 0;
        decodec = null;
        boolean useAsync = Build.VERSION.SDK_INT >= 21;
        java.io.File file = initFile(inDir, inFile, outDir, outFile, useAsync);
        // The input file does not exist: decode_end is raised at once and _decode_end sees a zero
        // format.
        if (file == null) {
            processBA.raiseEventFromUI(this, "decode_end");
            return;
        }
        initMediaCodec(file.getAbsolutePath(), useAsync);
        // No audio track or no decoder: the output is emptied and closed before the end is
        // reported.
        if (decodec == null) {
            BA.Log("decodec is null");
            mediaExtractor.release();
            decodeFailed();
            processBA.raiseEventFromUI(this, "decode_end");
            return;
        }
        if (!useAsync) {
            decodecAacToPCMSync();
        }
    }

    /**
     * Deletes any old output and opens a new output stream, then checks the input; returns null
     * when the input file does not exist.
     */
    private java.io.File initFile(String inDir, String inFile, String outDir, String outFile, boolean useAsync) {
        java.io.File output = new java.io.File(outDir, outFile);
        if (output.exists()) {
            output.delete();
        }
        try {
            fileOutputStream = new FileOutputStream(output.getAbsolutePath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        java.io.File input = new java.io.File(inDir, inFile);
        if (!input.exists()) {
            BA.Log("No File");
            return null;
        }
        return input;
    }

    private MediaCodecInfo selectCodec(String mimeType) {
        int codecCount = MediaCodecList.getCodecCount();
        for (int i = 0; i < codecCount; i++) {
            MediaCodecInfo codecInfoAt = MediaCodecList.getCodecInfoAt(i);
            if (codecInfoAt.isEncoder()) {
                String[] supportedTypes = codecInfoAt.getSupportedTypes();
                for (int j = 0; j < supportedTypes.length; j++) {
                    if (supportedTypes[j].equalsIgnoreCase(mimeType)) {
                        BA.Log(codecInfoAt.toString());
                    }
                }
            }
        }
        return null;
    }

    /**
     * Selects the first track whose mime starts with audio/, creates and configures a decoder for
     * that mime and starts it; channels and samplerate come from the track's format. If no audio
     * track exists or the extractor cannot read the file, decodec stays null.
     */
    private void initMediaCodec(String path, boolean useAsync) {
        mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(path);
            int trackCount = mediaExtractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
                String mime = trackFormat.getString("mime");
                // Tracks without a mime are skipped without a log.
                if (!TextUtils.isEmpty(mime)) {
                    BA.Log("initMediaCodec: mime=" + mime);
                    // only the first audio track is decoded
                    if (!mime.startsWith("audio/")) {
                        continue;
                    }
                    mediaExtractor.selectTrack(i);
                    decodec = MediaCodec.createDecoderByType(mime);
                    BA.Log(trackFormat.toString());
                    channels = trackFormat.getInteger("channel-count");
                    samplerate = trackFormat.getInteger("sample-rate");
                    decodec.configure(trackFormat, null, null, 0);
                    if (useAsync) {
                        setAsyncCallBack();
                    }
                    decodec.start();
                    // Below API 21 the buffer arrays are fetched once here; the sync loop
                    // refreshes the output array when the codec reports a change.
                    if (Build.VERSION.SDK_INT < 21) {
                        inputBuffers = decodec.getInputBuffers();
                        outputBuffers = decodec.getOutputBuffers();
                        BA.Log("initMediaCodec: inputBuffersSize=" + inputBuffers.length + " outputBuffersSize="
                                + outputBuffers.length);
                    }
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Feeds and drains the codec in one loop until the output end-of-stream flag or a failed
     * write: each pass queues at most one input sample and takes at most one output buffer,
     * appending its bytes to the PCM file. It then releases everything and raises decode_end.
     */
    private void decodecAacToPCMSync() {
        boolean outputDone = false;
        boolean inputDone = false;
        while (!outputDone) {
            // Input stops once the end-of-stream marker is queued; output is drained until that
            // marker comes out.
            if (!inputDone) {
                int dequeueInputBuffer = decodec.dequeueInputBuffer(TIMEOUT_US);
                if (dequeueInputBuffer >= 0) {
                    ByteBuffer inputBuffer;
                    if (Build.VERSION.SDK_INT >= 21) {
                        inputBuffer = decodec.getInputBuffer(dequeueInputBuffer);
                    } else {
                        inputBuffer = inputBuffers[dequeueInputBuffer];
                    }
                    if (inputBuffer != null) {
                        BA.Log("decodecAacToPCMSync:   index=" + dequeueInputBuffer);
                        ((Buffer) inputBuffer).clear();
                    }
                    int readSampleData = mediaExtractor.readSampleData(inputBuffer, 0);
                    BA.Log("decodecAacToPCMSync: sampleSize=" + readSampleData);
                    // No samples left: an empty buffer with the end-of-stream flag tells the codec
                    // to flush.
                    if (readSampleData < 0) {
                        decodec.queueInputBuffer(dequeueInputBuffer, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        // Each sample goes with the extractor's timestamp; advance moves to the
                        // next sample only after one was queued.
                        decodec.queueInputBuffer(dequeueInputBuffer, 0, readSampleData, mediaExtractor.getSampleTime(),
                                0);
                        mediaExtractor.advance();
                    }
                }
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int dequeueOutputBuffer = decodec.dequeueOutputBuffer(info, TIMEOUT_US);
            // A negative result means nothing to take yet or a format or buffer change; only a
            // buffer change needs action, refreshing the array used below API 21.
            if (dequeueOutputBuffer < 0) {
                if (dequeueOutputBuffer == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = decodec.getOutputBuffers();
                }
                continue;
            }
            ByteBuffer buffer = Build.VERSION.SDK_INT >= 21 ? decodec.getOutputBuffer(dequeueOutputBuffer)
                    : outputBuffers[dequeueOutputBuffer];
            BA.Log("decodecAacToPCMSync: outputbuffer index=" + dequeueOutputBuffer + " size=" + info.size + " flags="
                    + info.flags);
            // Copies info.size bytes starting at the buffer's position.
            byte[] chunk = new byte[info.size];
            buffer.get(chunk);
            try {
                fileOutputStream.write(chunk);
                fileOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed write empties and closes the output and ends the loop.
                decodeFailed();
                outputDone = true;
            }
            // Each buffer taken is given back to the codec, also after a failed write.
            decodec.releaseOutputBuffer(dequeueOutputBuffer, false);
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                outputDone = true;
            }
        }
        close();
        processBA.raiseEventFromUI(this, "decode_end");
    }

    /**
     * Releases extractor and codec and closes the output; called once the decode is over, after
     * success or after decodeFailed.
     */
    private void close() {
        mediaExtractor.release();
        decodec.stop();
        decodec.release();
        try {
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // A decode that fails ends as a missing file does: no format, and an empty PCM file closed.
    private void decodeFailed() {
        channels = 0;
        samplerate = 0;
        try {
            // Truncating leaves an existing but empty PCM file, so _decode_end sets _totalbytes to
            // 0, and the zero rate and channels keep the worker's init states from starting.
            fileOutputStream.getChannel().truncate(0);
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Async mode from API 21: input callbacks feed samples as the sync loop does, output callbacks
     * append each decoded buffer to the PCM file, and the end-of-stream buffer or an error closes
     * everything and raises decode_end.
     */
    private void setAsyncCallBack() {
        if (Build.VERSION.SDK_INT >= 21) {
            decodec.setCallback(new MediaCodec.Callback() {
                @Override
                public void onInputBufferAvailable(MediaCodec codec, int index) {
                    if (index >= 0) {
                        ByteBuffer inputBuffer = main.this.decodec.getInputBuffer(index);
                        if (inputBuffer != null) {
                            ((Buffer) inputBuffer).clear();
                        }
                        // Same feeding as the sync loop: an empty flagged buffer once the
                        // extractor is exhausted, otherwise the sample with its timestamp.
                        int readSampleData = main.this.mediaExtractor.readSampleData(inputBuffer, 0);
                        if (readSampleData < 0) {
                            main.this.decodec.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        } else {
                            main.this.decodec.queueInputBuffer(index, 0, readSampleData,
                                    main.this.mediaExtractor.getSampleTime(), 0);
                            main.this.mediaExtractor.advance();
                        }
                    }
                }

                @Override
                public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
                    if (index >= 0) {
                        ByteBuffer outputBuffer = main.this.decodec.getOutputBuffer(index);
                        byte[] chunk = new byte[info.size];
                        outputBuffer.get(chunk);
                        try {
                            main.this.fileOutputStream.write(chunk);
                            main.this.fileOutputStream.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failed write goes through onError with no exception object, so it
                            // ends as a codec error does; this buffer is not released.
                            onError(codec, null);
                            return;
                        }
                        main.this.decodec.releaseOutputBuffer(index, false);
                        // The end-of-stream buffer is the last one: resources are released and
                        // decode_end raised from here.
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            main.this.close();
                            main.processBA.raiseEventFromUI(this, "decode_end");
                        }
                    }
                }

                @Override
                public void onError(MediaCodec codec, MediaCodec.CodecException e) {
                    // Any codec error empties the output and ends the decode.
                    BA.Log("setAsyncCallBack - onError: ");
                    main.this.decodeFailed();
                    main.this.close();
                    main.processBA.raiseEventFromUI(this, "decode_end");
                }

                @Override
                public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
                    // Only logged, so _decode_end reports the format read from the track in
                    // initMediaCodec.
                    BA.Log("setAsyncCallBack - onOutputFormatChanged: ");
                }
            });
        }
    }

    /**
     * Empty handlers: these events are consumed by WaitFor in the resumable subs, which get the
     * parameters in this order as their result array, e.g. the success, dir and filename of
     * ccr_result become result[0], result[1] and result[2] in ResumableSub_Button2_Click.
     */
    public static void _ccr_result(boolean _success, String _dir, String _filename) throws Exception {}

    public static void _consent_formresult(boolean _success, boolean _userprefersadfreeoption) throws Exception {}

    public static void _dialog_ready(PanelWrapper _dialogpanel) throws Exception {}

    public static void _dialog_result(int _result) throws Exception {}

    /**
     * Carries the proxy's method name and argument array; ResumableSub_Button1_Click reads the
     * result code and the returned intent from that array.
     */
    public static void _ion_event(String _methodname, Object[] _args) throws Exception {}

    public static void _mobileads_ready() throws Exception {}

    public static void _msgbox_result(int _result) throws Exception {}

    /**
     * Exit dialog as a state machine: state 0 shows the dialog and waits for msgbox_result, 7
     * stores the answer, 1 branches on it, 3 finishes the activity for Yes, 5 opens this app's
     * store page for the Rate button, and 6 ends; Cancel goes straight to 6.
     */
    public static class ResumableSub_showExit extends BA.ResumableSub {
        int _result = 0;
        String _moreurl = "";
        Phone.PhoneIntents _pi = null;
        main parent;

        public ResumableSub_showExit(main parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        {
                            state = 1;
                            _result = 0;
                            CharSequence message = BA.ObjectToCharSequence(starter._localizer._translate("Exit the Stereo Recorder?"));
                            CharSequence title = BA.ObjectToCharSequence(starter._localizer._translate("Exit"));
                            String positive = starter._localizer._translate("Yes");
                            String cancel = starter._localizer._translate("Cancel");
                            String negative = starter._localizer._translate("Rate me!");
                            // The last argument false keeps the dialog from being dismissed
                            // without a button.
                            Common.Msgbox2Async(message, title, positive, cancel, negative, B4AApplication.getIcon(),
                                    main.processBA, false);
                            // The answer comes with the next resume call; the state set after
                            // WaitFor is where that call continues.
                            Common.WaitFor("msgbox_result", main.processBA, this, null);
                            state = 7;
                            return;
                        }
                    case 1:
                        state = 6;
                        if (_result == DialogInterface.BUTTON_POSITIVE) {
                            state = 3;
                            continue;
                        }
                        if (_result == DialogInterface.BUTTON_NEGATIVE) {
                            state = 5;
                        }
                        continue;
                    case 3:
                        state = 6;
                        main.mostCurrent._activity.Finish();
                        continue;
                    case 5:
                        state = 6;
                        _moreurl = "https://play.google.com/store/apps/details?id=" + B4AApplication.getPackageName();
                        _pi = new Phone.PhoneIntents();
                        Common.StartActivity(main.processBA, Phone.PhoneIntents.OpenBrowser(_moreurl));
                        continue;
                    case 6:
                        state = -1;
                        continue;
                    case 7:
                        state = 1;
                        _result = (Integer) result[0];
                        continue;
                    default:
                        continue;
                }
            }
        }
    }

    public static class ResumableSub_save_end extends BA.ResumableSub {
        int _result = 0;
        IntentWrapper _in = null;
        main parent;

        public ResumableSub_save_end(main parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        {
                            state = 1;
                            Common.LogImpl("", "Saved:" + main._savedfilename, 0);
                            CharSequence message = BA.ObjectToCharSequence(
                                    starter._localizer._translate("The stereo audio file is saved to") + " " + main._savefolder);
                            CharSequence title = BA.ObjectToCharSequence(starter._localizer._translate("Save & Share"));
                            String positive = starter._localizer._translate("Share");
                            String cancel = starter._localizer._translate("Cancel");
                            Common.Msgbox2Async(message, title, positive, cancel, "", B4AApplication.getIcon(),
                                    main.processBA, false);
                            Common.WaitFor("msgbox_result", main.processBA, this, null);
                            state = 5;
                            return;
                        }
                    case 1:
                        state = 4;
                        if (_result == DialogInterface.BUTTON_POSITIVE) {
                            state = 3;
                        }
                        continue;
                    case 3:
                        state = 4;
                        // No ad on return from the share screen.
                        main._adsuppressed = true;
                        // The URI comes from the fileprovider by file name, so the file has to be
                        // in its shared folder.
                        File.Copy(main._savefolder, main._savedfilename, starter._fileprovider._sharedfolder,
                                main._savedfilename);
                        _in = new IntentWrapper();
                        _in.Initialize("android.intent.action.SEND", "");
                        _in.SetType("audio/*");
                        _in.PutExtra("android.intent.extra.STREAM", starter._fileprovider._getfileuri(main._savedfilename));
                        _in.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Common.StartActivity(main.processBA, _in.getObject());
                        continue;
                    case 4:
                        state = -1;
                        continue;
                    case 5:
                        state = 1;
                        _result = (Integer) result[0];
                        continue;
                    default:
                        continue;
                }
            }
        }
    }

    /**
     * Settings dialog: shows the custom dialog with OK, sizes it to 80% by 50% of the screen,
     * waits for dialog_ready to load the Settings layout and set both checkboxes from the current
     * values, then waits for dialog_result; OK only logs, since the checkbox events have already
     * stored any change.
     */
    public static class ResumableSub_mnu_Click extends BA.ResumableSub {
        Object _sf = null;
        PanelWrapper _dialogpanel = null;
        int _result = 0;
        main parent;

        public ResumableSub_mnu_Click(main parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        {
                            state = 1;
                            InputDialog.CustomLayoutDialog dialog = main.mostCurrent._settingsdialog;
                            String title = starter._localizer._translate("Setting");
                            _sf = dialog.ShowAsync(title, starter._localizer._translate("OK"), "", "",
                                    main.mostCurrent.activityBA, (Bitmap) Common.Null, false);
                            main.mostCurrent._settingsdialog.SetSize(Common.PerXToCurrent(80.0F, main.mostCurrent.activityBA),
                                    Common.PerYToCurrent(50.0F, main.mostCurrent.activityBA));
                            // The wait is tied to the dialog's sender object, so only this
                            // dialog's events resume the sub.
                            Common.WaitFor("dialog_ready", main.processBA, this, _sf);
                            state = 5;
                            return;
                        }
                    case 1:
                        state = 4;
                        if (_result == DialogInterface.BUTTON_POSITIVE) {
                            state = 3;
                        }
                        continue;
                    case 3:
                        state = 4;
                        Common.LogImpl("", "Yes!", 0);
                        continue;
                    case 4:
                        state = -1;
                        continue;
                    case 5:
                        state = 1;
                        _dialogpanel = (PanelWrapper) result[0];
                        _dialogpanel.LoadLayout("Settings", main.mostCurrent.activityBA);
                        main.mostCurrent._checkbox1.setText(BA.ObjectToCharSequence(starter._localizer._translate("Show Notification")));
                        main.mostCurrent._checkbox1.setChecked(main._shownotification);
                        main.mostCurrent._checkbox2.setText(BA.ObjectToCharSequence(starter._localizer._translate("Swap Audio Channels")));
                        main.mostCurrent._checkbox2.setChecked(main._swapchannels);
                        Common.WaitFor("dialog_result", main.processBA, this, _sf);
                        state = 6;
                        return;
                    case 6:
                        state = 1;
                        _result = (Integer) result[0];
                        continue;
                    default:
                        continue;
                }
            }
        }
    }

    /**
     * Initializes mobile ads, waits for mobileads_ready, then requests the first interstitial.
     */
    public static class ResumableSub_InitAD extends BA.ResumableSub {
        AdViewWrapper.MobileAdsWrapper _m = null;
        main parent;

        public ResumableSub_InitAD(main parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        state = -1;
                        Common.LogImpl("", "InitAD", 0);
                        _m = new AdViewWrapper.MobileAdsWrapper();
                        Common.WaitFor("mobileads_ready", main.processBA, this, _m.Initialize(main.processBA));
                        state = 1;
                        return;
                    case 1:
                        state = -1;
                        main._loadinterstitialad();
                        continue;
                    default:
                        continue;
                }
            }
        }
    }

    /**
     * Consent flow: when consent is unknown and the location is in the EEA or unknown, it shows
     * the consent form and logs its result or the last error; afterwards, for EEA or unknown
     * locations only, it requests an interstitial under the new consent state.
     */
    public static class ResumableSub_ConsentStateAvailable extends BA.ResumableSub {
        ConsentManager _consent = null;
        boolean _success = false;
        boolean _userprefersadfreeoption = false;
        main parent;

        public ResumableSub_ConsentStateAvailable(main parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        state = 1;
                        _consent = starter._consentmanager;
                        Common.LogImpl("", "ConsentStateAvailable:" + _consent.getConsentState(), 0);
                        continue;
                    case 1:
                        state = 10;
                        // State 10 is where the flow goes on when no form is needed.
                        if (_consent.getConsentState().equals(_consent.STATE_UNKNOWN)
                                && _consent.getIsRequestLocationInEeaOrUnknown()) {
                            state = 3;
                        }
                        continue;
                    case 3:
                        state = 4;
                        _consent.ShowConsentForm(main.processBA, "https://privacy.example/#privacy", true, true,
                                false);
                        Common.WaitFor("consent_formresult", main.processBA, this, null);
                        state = 14;
                        return;
                    case 4:
                        state = 9;
                        if (_success) {
                            state = 6;
                            continue;
                        }
                        state = 8;
                        continue;
                    case 6:
                        state = 9;
                        Common.LogImpl("",
                                "Consent form result: " + Common.SmartStringFormatter("", _consent.getConsentState())
                                + ", AdFree: " + Common.SmartStringFormatter("", _userprefersadfreeoption), 0);
                        continue;
                    case 8:
                        state = 9;
                        Common.LogImpl("",
                                "Error: " + Common.SmartStringFormatter("",
                                Common.LastException(main.mostCurrent.activityBA).getObject()), 0);
                        continue;
                    case 9:
                        state = 10;
                        continue;
                    case 10:
                        state = 13;
                        if (_consent.getIsRequestLocationInEeaOrUnknown()) {
                            state = 12;
                        }
                        continue;
                    case 12:
                        state = 13;
                        main._loadinterstitialad();
                        continue;
                    case 13:
                        state = -1;
                        continue;
                    case 14:
                        state = 4;
                        _success = (Boolean) result[0];
                        _userprefersadfreeoption = (Boolean) result[1];
                        continue;
                    default:
                        continue;
                }
            }
        }
    }

    /**
     * Load flow: reports the click to analytics, where a failure jumps to state 5 and is logged,
     * suppresses the next resume ad, shows the audio file chooser and waits for ccr_result; on
     * success it copies the chosen file to the source name in the shared folder, shows a loading
     * dialog and starts aacToPCM, whose decode_end hides it.
     */
    public static class ResumableSub_Button2_Click extends BA.ResumableSub {
        String _folder = "";
        boolean _success = false;
        String _dir = "";
        String _filename = "";
        main parent;

        public ResumableSub_Button2_Click(main parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                try {
                    while (true) {
                        switch (state) {
                            case -1:
                                return;
                            case 0:
                                state = 1;
                                Common.LogImpl("", "Button2_Click", 0);
                                continue;
                            case 1:
                                state = 6;
                                // catchState names the state to jump to if the next step throws; 0
                                // means the exception propagates.
                                catchState = 5;
                                state = 3;
                                continue;
                            case 3:
                                state = 6;
                                catchState = 5;
                                main.analytics.RunMethod("onEvent",
                                        new Object[]{main._getcontext().getObject(), "Button2_Click"});
                                continue;
                            case 5:
                                state = 6;
                                catchState = 0;
                                Common.LogImpl("", Common.LastException(main.mostCurrent.activityBA).getMessage(), 0);
                                continue;
                            case 6:
                                state = 7;
                                catchState = 0;
                                main._adsuppressed = true;
                                main._filechooser.Initialize("ccr");
                                main._filechooser.Show(main.processBA, "audio/*",
                                        starter._localizer._translate("Load an Audio file"));
                                _folder = starter._fileprovider._sharedfolder;
                                Common.WaitFor("ccr_result", main.processBA, this, null);
                                state = 11;
                                return;
                            case 7:
                                state = 10;
                                if (_success) {
                                    state = 9;
                                }
                                continue;
                            case 9:
                                state = 10;
                                Common.LogImpl("", "load:" + _filename, 0);
                                File.Copy(_dir, _filename, _folder, main._loadedfilename);
                                Common.ProgressDialogShow2(main.mostCurrent.activityBA,
                                        BA.ObjectToCharSequence("Loading.."), false);
                                main._nativedecoder.RunMethod("aacToPCM",
                                        new Object[]{_folder, main._loadedfilename, _folder, main._processedfilename});
                                continue;
                            case 10:
                                state = -1;
                                continue;
                            case 11:
                                state = 7;
                                _success = (Boolean) result[0];
                                _dir = (String) result[1];
                                _filename = (String) result[2];
                                continue;
                            default:
                                continue;
                        }
                    }
                } catch (Exception e) {
                    // Exceptions outside a guarded step are rethrown; inside one, the loop
                    // continues at catchState with the exception recorded for LastException.
                    if (catchState == 0) {
                        throw e;
                    }
                    state = catchState;
                    main.processBA.setLastException(e);
                }
            }
        }
    }

    /**
     * Record flow: reports the click and suppresses the next resume ad; without storage permission
     * it only requests it and ends. With permission it starts the system recorder for a result,
     * waits for ion_event, and for RESULT_OK copies the recording from its content URI to the
     * source name and starts aacToPCM.
     */
    public static class ResumableSub_Button1_Click extends BA.ResumableSub {
        String _folder = "";
        IntentWrapper _in = null;
        PackageManagerWrapper _pm = null;
        String _methodname = "";
        Object[] _args = null;
        int _resultcode = 0;
        String _uri = "";
        main parent;

        public ResumableSub_Button1_Click(main parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                try {
                    while (true) {
                        switch (state) {
                            case -1:
                                return;
                            case 0:
                                state = 1;
                                Common.LogImpl("", "Button1_Click", 0);
                                continue;
                            case 1:
                                state = 6;
                                catchState = 5;
                                state = 3;
                                continue;
                            case 3:
                                state = 6;
                                catchState = 5;
                                main.analytics.RunMethod("onEvent",
                                        new Object[]{main._getcontext().getObject(), "Button1_Click"});
                                continue;
                            case 5:
                                state = 6;
                                catchState = 0;
                                Common.LogImpl("", Common.LastException(main.mostCurrent.activityBA).getMessage(), 0);
                                continue;
                            case 6:
                                state = 7;
                                catchState = 0;
                                main._adsuppressed = true;
                                continue;
                            case 7:
                                state = 16;
                                // Without permission the flow ends after the request; the user
                                // must tap again.
                                if (main._permissions.Check("android.permission.WRITE_EXTERNAL_STORAGE")) {
                                    state = 9;
                                    continue;
                                }
                                state = 15;
                                continue;
                            case 9:
                                state = 10;
                                _folder = starter._fileprovider._sharedfolder;
                                _in = new IntentWrapper();
                                _in.Initialize("android.provider.MediaStore.RECORD_SOUND", "");
                                _pm = new PackageManagerWrapper();
                                // Logs which activities can handle the recorder intent.
                                Common.LogImpl("", BA.ObjectToString(_pm.QueryIntentActivities(_in.getObject())), 0);
                                main._startactivityforresult(_in);
                                Common.WaitFor("ion_event", main.processBA, this, null);
                                state = 17;
                                return;
                            case 10:
                                state = 13;
                                if (_resultcode == Activity.RESULT_OK) {
                                    state = 12;
                                }
                                continue;
                            case 12:
                                state = 13;
                                _in = (IntentWrapper) AbsObjectWrapper.ConvertToWrapper(new IntentWrapper(),
                                        (Intent) _args[1]);
                                Common.LogImpl("", BA.ObjectToString(_in), 0);
                                _uri = _in.GetData();
                                // ContentDir makes the copy read the recording through its content
                                // URI.
                                File.Copy("ContentDir", _uri, _folder, main._loadedfilename);
                                main._nativedecoder.RunMethod("aacToPCM",
                                        new Object[]{_folder, main._loadedfilename, _folder, main._processedfilename});
                                continue;
                            case 13:
                                state = 16;
                                continue;
                            case 15:
                                state = 16;
                                main._adsuppressed = true;
                                main._permissions.CheckAndRequest(main.processBA, "android.permission.WRITE_EXTERNAL_STORAGE");
                                continue;
                            case 16:
                                state = -1;
                                continue;
                            case 17:
                                state = 10;
                                _methodname = (String) result[0];
                                _args = (Object[]) result[1];
                                // args[0] is the result code and args[1] the returned intent.
                                _resultcode = (int) BA.ObjectToNumber(_args[0]);
                                continue;
                            default:
                                continue;
                        }
                    }
                } catch (Exception e) {
                    if (catchState == 0) {
                        throw e;
                    }
                    state = catchState;
                    main.processBA.setLastException(e);
                }
            }
        }
    }

    /**
     * Pause steps: reports to analytics, posts or cancels the notification per setting, stops the
     * timer, tells the worker to close when the user closed the activity, and after a 10 ms sleep
     * releases the keep-alive taken in _activity_resume.
     */
    public static class ResumableSub_Activity_Pause extends BA.ResumableSub {
        Phone.PhoneWakeState _pw = null;
        main parent;
        boolean _userclosed;

        public ResumableSub_Activity_Pause(main parent, boolean _userclosed) {
            this.parent = parent;
            this._userclosed = _userclosed;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                try {
                    while (true) {
                        switch (state) {
                            case -1:
                                return;
                            case 0:
                                state = 1;
                                continue;
                            case 1:
                                state = 6;
                                catchState = 5;
                                state = 3;
                                continue;
                            case 3:
                                state = 6;
                                catchState = 5;
                                main.analytics.RunMethod("onPause", new Object[]{main._getcontext().getObject()});
                                continue;
                            case 5:
                                state = 6;
                                catchState = 0;
                                Common.LogImpl("", Common.LastException(main.mostCurrent.activityBA).getMessage(), 0);
                                continue;
                            case 6:
                                state = 13;
                                catchState = 0;
                                if (main._shownotification) {
                                    state = 8;
                                    continue;
                                }
                                state = 10;
                                continue;
                            case 8:
                                state = 13;
                                main._show_notification();
                                continue;
                            case 10:
                                state = 13;
                                main._hide_notification();
                                continue;
                            case 13:
                                state = 14;
                                main._progresstimer.setEnabled(false);
                                continue;
                            case 14:
                                state = 19;
                                if (_userclosed) {
                                    state = 16;
                                }
                                continue;
                            case 16:
                                state = 19;
                                // The worker stops audio and ends its loop on its next pass; on an
                                // ordinary pause, playback and conversion go on.
                                main._workerstate = "close";
                                continue;
                            case 19:
                                state = -1;
                                Common.Sleep(main.mostCurrent.activityBA, this, 10);
                                state = 20;
                                return;
                            case 20:
                                state = -1;
                                _pw = new Phone.PhoneWakeState();
                                Phone.PhoneWakeState.ReleaseKeepAlive();
                                continue;
                            default:
                                continue;
                        }
                    }
                } catch (Exception e) {
                    if (catchState == 0) {
                        throw e;
                    }
                    state = catchState;
                    main.processBA.setLastException(e);
                }
            }
        }
    }

    /**
     * Posted by onResume for instances past their first layout; it raises activity_resume only if
     * that instance is still current when the message runs, and holds it weakly so a queued
     * message does not keep a destroyed activity alive.
     */
    private static class ResumeMessage implements Runnable {
        private final WeakReference<Activity> activity;

        public ResumeMessage(Activity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            main current = main.mostCurrent;
            if (current != null && current == activity.get()) {
                main.processBA.setActivityPaused(false);
                BA.LogInfo("** Activity (main) Resume **");
                if (current != main.mostCurrent) {
                    return;
                }
                main.processBA.raiseEvent(current._activity, "activity_resume", (Object[]) null);
            }
        }
    }

    /**
     * Runs the activity_keypress handler, at once or later from the main handler for back.
     */
    private class HandleKeyDelayed implements Runnable {
        int kc;

        @Override
        public void run() {
            runDirectly(kc);
        }

        /**
         * A false answer means unhandled: back then finishes the activity and any other key goes
         * to the platform, while null or true counts as handled. With the handler shown, back is
         * always answered true, so back does not finish here.
         */
        public boolean runDirectly(int keyCode) {
            Boolean res = (Boolean) main.processBA.raiseEvent2(main.this._activity, false, "activity_keypress", false, keyCode);
            if (res != null && !res) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    main.this.finish();
                    return true;
                }
                return false;
            }
            return true;
        }
    }

    /**
     * Raises the item's _click event from the UI thread with the title as sender and consumes the
     * click.
     */
    private class B4AMenuItemsClickListener implements MenuItem.OnMenuItemClickListener {
        private final String eventName;

        public B4AMenuItemsClickListener(String eventName) {
            this.eventName = eventName;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            main.processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
            return true;
        }
    }

    /**
     * Polls every 5 ms until the layout has a width, fixes its layout params to the measured size
     * and calls afterFirstLayout once; it stops without action if the layout was already handled
     * or no instance is current.
     */
    static class WaitForLayout implements Runnable {
        @Override
        public void run() {
            if (main.afterFirstLayout) {
                return;
            }
            if (main.mostCurrent == null) {
                return;
            }
            if (main.mostCurrent.layout.getWidth() == 0) {
                BA.handler.postDelayed(this, 5L);
                return;
            }
            main.mostCurrent.layout.getLayoutParams().height = main.mostCurrent.layout.getHeight();
            main.mostCurrent.layout.getLayoutParams().width = main.mostCurrent.layout.getWidth();
            main.afterFirstLayout = true;
            main.mostCurrent.afterFirstLayout();
        }
    }
}
