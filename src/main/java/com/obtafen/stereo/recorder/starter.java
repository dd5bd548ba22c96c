/*
 * Runs the app's first service, which builds process-wide objects and then releases the other
 * services waiting for it. onCreate creates the shared processBA once, raises service_create, and
 * finally runs start requests queued by other services. _service_create starts a resumable state
 * machine that initializes the file provider, localizer and analytics, asks firebasemessaging to
 * subscribe to topics and waits for a consent information update. It then polls every 100 ms until
 * the main activity is not paused before calling main's ConsentStateAvailable. The static fields
 * created in _process_globals are shared by all code in the process.
 */
package com.obtafen.stereo.recorder;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.admobwrapper.ConsentManager;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4AException;
import anywheresoftware.b4a.objects.FirebaseAnalyticsWrapper;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.RuntimePermissions;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.streams.File;

import java.lang.reflect.Method;

public class starter extends Service {
	/**
	 * Usable only after the resumable create has run its _initialize.
	 */
	public static com.obtafen.stereo.recorder.localizator _localizer = null;
	public static anywheresoftware.b4a.objects.FirebaseAnalyticsWrapper _analytics = null;
	public static anywheresoftware.b4a.admobwrapper.ConsentManager _consentmanager = null;
	public static anywheresoftware.b4a.objects.RuntimePermissions _rp = null;
	public static com.obtafen.stereo.recorder.fileprovider _fileprovider = null;
	static starter mostCurrent;
	public static BA processBA;
	private ServiceHelper _service;
	public Common __c = null;
	public main _main = null;
	public detecter _detecter = null;
	public firebasemessaging _firebasemessaging = null;
	public b4xcollections _b4xcollections = null;

	public static Class<?> getObject() {
		return starter.class;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mostCurrent = this;
		if (processBA == null) {
			processBA = new BA(this, null, null, "com.obtafen.stereo.recorder", "com.obtafen.stereo.recorder.starter");
			if (BA.isShellModeRuntimeCheck(processBA)) {
				processBA.raiseEvent2(null, true, "SHELL", false);
			}
			try {
				Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals")
						.invoke(null, (Object[]) null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			processBA.loadHtSubs(getClass());
			ServiceHelper.init();
		}
		_service = new ServiceHelper(this);
		processBA.service = this;
		if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "com.obtafen.stereo.recorder.starter", processBA,
					_service, Common.Density);
		}
		// Unlike firebasemessaging, there is no starter-readiness check here; service_create is
		// always raised at once.
		processBA.setActivityPaused(false);
		BA.LogInfo("*** Service (starter) Create ***");
		processBA.raiseEvent(null, "service_create");
		processBA.runHook("oncreate", this, null);
		// Runs the runnables that other services queued with addWaitForLayout, after
		// service_create has started setting up the shared objects.
		ServiceHelper.StarterHelper.runWaitForLayouts();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		onStartCommand(intent, 0, 0);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
			@Override
			public void run() {
				starter.this.handleStart(intent);
			}
		})) {
			ServiceHelper.StarterHelper.addWaitForLayout(new Runnable() {
				@Override
				public void run() {
					processBA.setActivityPaused(false);
					BA.LogInfo("** Service (starter) Create **");
					processBA.raiseEvent(null, "service_create");
					starter.this.handleStart(intent);
					ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
		}
		processBA.runHook("onstartcommand", this, new Object[]{intent, flags, startId});
		return START_NOT_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		// Task removal is forwarded as the service_taskremoved event.
		processBA.raiseEvent(null, "service_taskremoved");
	}

	private void handleStart(Intent intent) {
		BA.LogInfo("** Service (starter) Start **");
		Method method = processBA.htSubs.get("service_start");
		if (method != null) {
			if (method.getParameterTypes().length > 0) {
				IntentWrapper wrapper = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
				processBA.raiseEvent(null, "service_start", wrapper);
			} else {
				processBA.raiseEvent(null, "service_start");
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// No service_destroy is raised, and processBA and the static objects are left as they are.
		BA.LogInfo("** Service (starter) Destroy (ignored)**");
	}

	public static String _process_globals() throws Exception {
		_localizer = new localizator();
		_analytics = new FirebaseAnalyticsWrapper();
		_consentmanager = new ConsentManager();
		_rp = new RuntimePermissions();
		_fileprovider = new fileprovider();
		return "";
	}

	public static void _service_create() throws Exception {
		// The machine starts in state 0 and returns at its first wait, so service_create finishes
		// before the consent information arrives.
		new ResumableSub_Service_Create(null).resume(processBA, null);
	}

	public static boolean _application_error(B4AException error, String stackTrace) throws Exception {
		return true;
	}

	public static void _consent_infoupdated(boolean success) throws Exception {}

	public static String  _service_destroy() throws Exception{
		return "";
	}

	public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
		return "";
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static class ResumableSub_Service_Create extends BA.ResumableSub {
		/**
		 * Holds the success flag delivered with consent_infoupdated; state 1 branches on it.
		 */
		boolean _success = false;
		com.obtafen.stereo.recorder.starter parent;

		public ResumableSub_Service_Create(com.obtafen.stereo.recorder.starter parent) {
			this.parent = parent;
		}

		// State machine: returns while waiting for the consent update or a sleep, resumes afterwards
		@Override
		public void resume(BA ba, Object[] result) throws Exception{
			while (true) {
				// Path: 0 waits for consent, 9 stores the result, 1 picks 3 on failure, 3 logs the
				// error, and 4 logs the consent state. Then 5 checks main, 7 and 10 sleep and loop
				// back to 5, and 8 ends the run.
				switch (state) {
					case -1:
						return;
					case 0:
						state = 1;
						starter._fileprovider._initialize(starter.processBA);
						starter._localizer._initialize(starter.processBA, File.getDirAssets(), "strings.db");
						starter._analytics.Initialize();
						// Queues a call to SubscribeToTopics in the firebasemessaging service
						// instead of calling it directly.
						Common.CallSubDelayed(starter.processBA, firebasemessaging.getObject(), "SubscribeToTopics");
						starter._consentmanager.Initialize(starter.processBA, "consent");
						starter._consentmanager.RequestInfoUpdate(Common.ArrayToList(new Object[]{"pub-0000000000000000"}));
						// WaitFor suspends until the consent_infoupdated event and passes its
						// arguments as result; setting state 9 after it makes the next resume read
						// them.
						Common.WaitFor("consent_infoupdated", starter.processBA, this, null);
						state = 9;
						return;
					case 1:
						state = 4;
						if (!_success) {
							state = 3;
						}
						break;
					case 3:
						state = 4;
						// LastException gives the error behind the failed update.
						Common.LogImpl("64587535",
								"Error getting consent state: "
								+ Common.SmartStringFormatter("", Common.LastException(starter.processBA).getObject()),
								0);
						break;
					case 4:
						state = 5;
						Common.LogImpl("64587537",
								"Consent state: " + Common.SmartStringFormatter("", starter._consentmanager.getConsentState()), 0);
						Common.LogImpl("64587538",
								"EU: " + BA.ObjectToString(starter._consentmanager.getIsRequestLocationInEeaOrUnknown()), 0);
						break;
					case 5:
						// Wait until the main activity is in the foreground
						state = 8;
						// While main is paused, the loop keeps going to state 7.
						if (Common.IsPaused(starter.processBA, main.getObject())) {
							state = 7;
						}
						break;
					case 7:
						state = 5;
						// Sleep resumes the machine after 100 ms in state 10, which returns to 5,
						// so the check repeats every 100 ms with no limit; if main resumes after
						// 250 ms, about three sleeps pass.
						Common.Sleep(starter.processBA, this, 100);
						state = 10;
						return;
					case 8:
						state = -1;
						// State -1 is set first, so the next loop turn returns and the machine
						// ends after this call.
						Common.CallSubDelayed(starter.processBA, main.getObject(), "ConsentStateAvailable");
						break;
					case 9:
						state = 1;
						// result[0] is the success flag passed with consent_infoupdated.
						_success = (Boolean) result[0];
						break;
					case 10:
						state = 5;
						break;
				}
			}
		}
	}

	public static class starter_BR extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			BA.LogInfo("** Receiver (starter) OnReceive **");
			Intent serviceIntent = new Intent(context, starter.class);
			if (intent != null) {
				serviceIntent.putExtra("b4a_internal_intent", intent);
			}
			// Forwards the broadcast inside the "b4a_internal_intent" extra, as
			// firebasemessaging's receiver does.
			ServiceHelper.StarterHelper.startServiceFromReceiver(context, serviceIntent, true, BA.class);
		}
	}
}
