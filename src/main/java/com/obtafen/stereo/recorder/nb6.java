/*
 * Builds Android notifications through one shared builder. _initialize registers a notification
 * channel whose importance is chosen from a string, then creates a Builder bound to that channel
 * id; _smallicon and _build both work on that same builder, so _initialize must run first. _build
 * sets the title and text and a content intent that opens the given activity class with the tag as
 * an extra, then wraps the built notification.
 */
package com.obtafen.stereo.recorder;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

/**
 * Notification builder: a channel with the given importance, a small icon, and a content intent that opens
 * the given activity.
 */
public class nb6 extends B4AClass.ImplB4AClass{
	/**
	 * Reused by every _smallicon and _build call, so the icon and any earlier title or text carry
	 * over between notifications until they are set again.
	 */
	public android.app.Notification.Builder _nbuilder = null;

	private void innerInitialize(BA ba) throws Exception {
		if (this.ba == null) {
			this.ba = new BA(ba, this, null, "com.obtafen.stereo.recorder.nb6");
		}
	}

	// Importance is "MIN", "LOW", "HIGH" or, for any other value, the default
	public nb6  _initialize(BA ba,String _channelid,String _channelname,String _importance) throws Exception{
		innerInitialize(ba);
		int _level = 0;
		android.app.NotificationManager _manager = null;
		// switchObjectToInt gives the index of the matching choice (0 to 2), and any value that
		// matches none of them, such as "NORMAL", falls to the default branch.
		switch (BA.switchObjectToInt(_importance,"MIN","LOW","HIGH")) {
			case 0: _level = android.app.NotificationManager.IMPORTANCE_MIN; break;
			case 1: _level = android.app.NotificationManager.IMPORTANCE_LOW; break;
			case 2: _level = android.app.NotificationManager.IMPORTANCE_HIGH; break;
			default: _level = android.app.NotificationManager.IMPORTANCE_DEFAULT; break;
		}
		_manager = (android.app.NotificationManager) BA.applicationContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		_manager.createNotificationChannel(new android.app.NotificationChannel(_channelid,_channelname,_level));
		// Passing the channel id ties each notification built here to the channel registered just
		// above.
		_nbuilder = new android.app.Notification.Builder(BA.applicationContext,_channelid);
		return this;
	}

	public nb6  _smallicon(anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _icon) throws Exception{
		_nbuilder.setSmallIcon(android.graphics.drawable.Icon.createWithBitmap(_icon.getObject()));
		return this;
	}

	public anywheresoftware.b4a.objects.NotificationWrapper  _build(String _title,String _content,String _tag,Object _activity) throws Exception{
		android.content.Intent _in = null;
		anywheresoftware.b4a.objects.NotificationWrapper _n = null;
		// _activity must be a Class object, or this cast throws ClassCastException.
		_in = new android.content.Intent(BA.applicationContext,(Class<?>) _activity);
		_in.putExtra("Notification_Tag",_tag);
		// With SINGLE_TOP, an activity already on top of its task gets the intent through
		// onNewIntent instead of a new instance.
		_in.setFlags(android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);
		_nbuilder.setContentTitle(_title).setContentText(_content);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every call for the same activity class
		// share one PendingIntent and replace its extras, so the latest tag wins; FLAG_IMMUTABLE
		// is required from Android 12.
		_nbuilder.setContentIntent(android.app.PendingIntent.getActivity(BA.applicationContext,0,_in,android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE));
		_n = new anywheresoftware.b4a.objects.NotificationWrapper();
		_n.setObject(_nbuilder.build());
		return _n;
	}
}
