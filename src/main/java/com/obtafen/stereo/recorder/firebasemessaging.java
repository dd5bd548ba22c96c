/*
 * Runs an Android background service that receives Firebase Cloud Messaging pushes and, when a
 * message has a title, opens the first web link in its body in the browser. onCreate builds the
 * shared processBA once per process and loads the event subs by reflection. Its service_create
 * initializes messageWrapper with the "fm" event prefix, while onStartCommand defers start
 * handling until the starter service is ready. handleStart passes the start intent to
 * messageWrapper, which raises fm_messagearrived for each message. messageWrapper is created in
 * _process_globals and must exist before _service_create calls Initialize on it.
 */
package com.obtafen.stereo.recorder;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.FirebaseNotificationsService;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.phone.Phone;

import java.lang.reflect.Method;

public class firebasemessaging extends Service {
	/**
	 * Set to the live instance in onCreate and cleared in onDestroy, so it is null while the
	 * service is not running.
	 */
	static firebasemessaging mostCurrent;
	/**
	 * Shared by the whole process and created only by the first onCreate, so later instances of
	 * this service reuse the same event table and state.
	 */
	public static BA processBA;
	private ServiceHelper _service;
	public Common __c = null;
	public main _main = null;
	public detecter _detecter = null;
	public starter _starter = null;
	public b4xcollections _b4xcollections = null;

	public static Class<?> getObject() {
		return firebasemessaging.class;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mostCurrent = this;
		if (processBA == null) {
			processBA = new BA(this, null, null, "com.obtafen.stereo.recorder", "com.obtafen.stereo.recorder.firebasemessaging");
			if (BA.isShellModeRuntimeCheck(processBA)) {
				processBA.raiseEvent2(null, true, "SHELL", false);
			}
			try {
				// Runs main.initializeProcessGlobals by reflection, found through the package
				// name; any failure is rethrown unchecked and aborts service creation.
				Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals")
						.invoke(null, (Object[]) null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// Fills the sub table once; handleStart later looks up service_start in it.
			processBA.loadHtSubs(getClass());
			ServiceHelper.init();
		}
		_service = new ServiceHelper(this);
		processBA.service = this;
		if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "com.obtafen.stereo.recorder.firebasemessaging",
					processBA, _service, Common.Density);
		}
		// service_create is raised here only when the starter service is already running;
		// otherwise the queued runnable in onStartCommand raises it.
		if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, false)) {
			processBA.setActivityPaused(false);
			BA.LogInfo("*** Service (firebasemessaging) Create ***");
			processBA.raiseEvent(null, "service_create");
		}
		processBA.runHook("oncreate", this, null);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		onStartCommand(intent, 0, 0);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// When the starter is ready, the runnable runs handleStart right away; a false result
		// means it is not, so creation and start are queued together until the starter releases
		// them.
		if (!ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
			@Override
			public void run() {
				firebasemessaging.this.handleStart(intent);
			}
		})) {
			// The starter service is not ready yet; create and start once it is
			ServiceHelper.StarterHelper.addWaitForLayout(new Runnable() {
				@Override
				public void run() {
					processBA.setActivityPaused(false);
					BA.LogInfo("** Service (firebasemessaging) Create **");
					processBA.raiseEvent(null, "service_create");
					firebasemessaging.this.handleStart(intent);
					ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
		}
		processBA.runHook("onstartcommand", this, new Object[]{intent, flags, startId});
		// With START_NOT_STICKY Android does not recreate the service after killing it unless a
		// new start request arrives.
		return START_NOT_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent intent) {
		super.onTaskRemoved(intent);
	}

	private void handleStart(Intent intent) {
		BA.LogInfo("** Service (firebasemessaging) Start **");
		Method method = processBA.htSubs.get("service_start");
		if (method != null) {
			// The Intent is wrapped only when service_start declares a parameter; _service_start
			// here takes one, so the wrapper path is used.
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
		BA.LogInfo("** Service (firebasemessaging) Destroy **");
		processBA.raiseEvent(null, "service_destroy");
		// Clearing these after service_destroy lets other code see that no instance is alive.
		processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
		processBA.runHook("ondestroy", this, null);
	}

	public static String _fm_messagearrived(FirebaseNotificationsService.RemoteMessageWrapper remoteMessage) throws Exception{
		Common.LogImpl("63735553","Message arrived",0);
		Common.LogImpl("63735554","Message data: " + Common.SmartStringFormatter("",remoteMessage.GetData().getObject()),0);
		// For messages with a title, open the first link found in the body
		if (Common.Not(remoteMessage.GetData().Get("title")==null)) { 
			String url = BA.ObjectToString(remoteMessage.GetData().Get("body"));
			String out="";
			int http=url.indexOf("http://"), https=url.indexOf("https://");
			// the link ends at the first white space
			if(http>=0 && (https<0 || http<https)){
				out=url.substring(http).split("\\s")[0];
				Common.StartActivity(processBA, Phone.PhoneIntents.OpenBrowser(out));
			}
			else if(https>=0){
				out=url.substring(https).split("\\s")[0];
				Common.StartActivity(processBA, Phone.PhoneIntents.OpenBrowser(out));
			}
		}
		return "";
	}
	public static String _process_globals() throws Exception{
		firebasemessaging.messageWrapper = new anywheresoftware.b4a.objects.FirebaseNotificationsService.FirebaseMessageWrapper();
		return "";
	}
	public static anywheresoftware.b4a.objects.FirebaseNotificationsService.FirebaseMessageWrapper messageWrapper;
	public static String _service_create() throws Exception{
		// The "fm" prefix is what ties incoming messages to _fm_messagearrived.
		messageWrapper.Initialize(processBA,"fm");
		return "";
	}
	public static String _service_start(anywheresoftware.b4a.objects.IntentWrapper intent) throws Exception{
		// An uninitialized wrapper, meaning there was no start intent, is skipped; otherwise the
		// intent goes to the messaging wrapper, which raises the message events.
		if (intent.IsInitialized()) {
			messageWrapper.HandleIntent(intent.getObject());
		}
		return "";
	}
	public static String _subscribetotopics() throws Exception{
		// Called through CallSubDelayed from the starter service after its setup.
		messageWrapper.SubscribeToTopic("general");
		return "";
	}
	public static String _service_destroy() throws Exception{
		return "";
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static class firebasemessaging_BR extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			BA.LogInfo("** Receiver (firebasemessaging) OnReceive **");
			// The original broadcast travels inside the extra "b4a_internal_intent", from which
			// handleStartIntent can recover it.
			Intent serviceIntent = new Intent(context, firebasemessaging.class);
			if (intent != null) {
				serviceIntent.putExtra("b4a_internal_intent", intent);
			}
			ServiceHelper.StarterHelper.startServiceFromReceiver(context, serviceIntent, false, BA.class);
		}
	}
}
