/*
 * Translates UI text at runtime from a SQLite table data(lang, key, value) stored in strings.db.
 * _initialize opens the database and picks the device language, falling back to "en" when the
 * table has no rows for it. _loadstrings then caches every key and value of that language in
 * _locstrings. _translate and the panel, list and format helpers read only this in-memory map, so
 * _initialize must run before any lookup, and _setlocale reloads the map for another language.
 */
package com.obtafen.stereo.recorder;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class localizator extends B4AClass.ImplB4AClass implements BA.SubDelegator{
	/**
	 * Static and shared by all instances: filled by the first instance's reflection scan and
	 * handed to each later BA, so the scan runs once.
	 */
	private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
	public anywheresoftware.b4a.keywords.Common __c = null;
	public anywheresoftware.b4a.sql.SQL _db = null;
	public String _loc = "";
	public anywheresoftware.b4a.objects.collections.Map _locstrings = null;
	public com.obtafen.stereo.recorder.main _main = null;
	public com.obtafen.stereo.recorder.detecter _detecter = null;
	public com.obtafen.stereo.recorder.firebasemessaging _firebasemessaging = null;
	public com.obtafen.stereo.recorder.starter _starter = null;
	public com.obtafen.stereo.recorder.b4xcollections _b4xcollections = null;

	private void innerInitialize(BA ba) throws Exception {
		// The BA is created once per instance, so calling _initialize again keeps it but still
		// resets the class globals below.
		if (this.ba == null) {
			this.ba = new BA(ba, this, htSubs, "com.obtafen.stereo.recorder.localizator");
			if (htSubs == null) {
				this.ba.loadHtSubs(this.getClass());
				htSubs = this.ba.htSubs;
			}
		}
		
		if (BA.isShellModeRuntimeCheck(this.ba)) {   
			// Either branch runs _class_globals, which replaces _db, _loc and _locstrings with
			// fresh objects on every initialize.
			this.getClass().getMethod("_class_globals", com.obtafen.stereo.recorder.localizator.class).invoke(this, new Object[] {null});
		}
		else
			this.ba.raiseEvent2(null, true, "class_globals", false);
	}

	@Override
	public Object callSub(String sub, Object sender, Object[] args) throws Exception {
		BA.senderHolder.set(sender);
		// Records the sender, then reports SubNotFound for every sub name.
		return BA.SubDelegator.SubNotFound;
	}

	public String _class_globals() throws Exception{
		_db = new anywheresoftware.b4a.sql.SQL();
		_loc = "";
		_locstrings = new anywheresoftware.b4a.objects.collections.Map();
		return "";
	}

	// Language code of the device's default locale
	public String  _getdevicelanguage() throws Exception{
		anywheresoftware.b4j.object.JavaObject _jo = null;
		_jo = new anywheresoftware.b4j.object.JavaObject();
		// Calls java.util.Locale.getDefault() through JavaObject; getLanguage then yields a
		// lower-case code such as "en" or "de".
		_jo = (anywheresoftware.b4j.object.JavaObject) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), _jo.InitializeStatic("java.util.Locale").RunMethod("getDefault",(Object[]) (__c.Null)));
		return BA.ObjectToString(_jo.RunMethod("getLanguage",(Object[]) (__c.Null)));
	}

	public String  _setlocale(String _l) throws Exception{
		// The language is not checked; one with no rows leaves the map empty, so _translate
		// returns every text unchanged.
		_loc = _l;
		_loadstrings();
		return "";
	}

	public String  _getlocale() throws Exception{
		return _loc;
	}

	public String  _initialize(BA ba,String _dbfolder,String _dbname) throws Exception{
		innerInitialize(ba);
		String _count = "";
		// A database in the assets is copied to the internal folder as strings.db
		if (_dbfolder.equals(anywheresoftware.b4a.objects.streams.File.getDirAssets())) {
			String _dirinternal = anywheresoftware.b4a.objects.streams.File.getDirInternal();
			anywheresoftware.b4a.objects.streams.File.Copy(_dbfolder,_dbname,_dirinternal,"strings.db");
			_dbfolder = _dirinternal;
		}
		// The file opened is always strings.db in the chosen folder; for a folder other than the
		// assets, _dbname is not used at all.
		_db.Initialize(_dbfolder,"strings.db",false);
		_locstrings.Initialize();
		_loc = _getdevicelanguage();
		// The count comes back as a string and is compared with "0"; for example, device language
		// "fr" with no fr rows gives "0", and the locale switches to "en".
		_count = _db.ExecQuerySingleResult2("SELECT count(*) FROM data WHERE lang = ?",new String[]{_loc});
		// Fall back to English when there are no strings for the device language
		if ((_count).equals(BA.NumberToString(0))) { 
			__c.LogImpl("63932183","Locale not found: " + __c.SmartStringFormatter("",(Object)(_loc)) + ". Switching to 'en'.",0);
			_loc = "en";
		}
		__c.LogImpl("63932186",("Device locale: " + BA.ObjectToString(__c.SmartStringFormatter("",(Object)(_loc)))),0);
		_loadstrings();
		return "";
	}

	public String  _loadstrings() throws Exception{
		anywheresoftware.b4a.sql.SQL.ResultSetWrapper _rs = null;
		// Clearing first keeps keys of the previous language from surviving a switch.
		_locstrings.Clear();
		_rs = (anywheresoftware.b4a.sql.SQL.ResultSetWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.sql.SQL.ResultSetWrapper(), _db.ExecQuery2("SELECT key, value FROM data WHERE lang = ?",new String[]{_loc}));
		while (_rs.NextRow()) {
			// Column 0 is the key and column 1 the value; a duplicate key keeps the last row read.
			// Because _translate lower-cases its lookup, keys stored with capitals are never
			// matched.
			_locstrings.Put((Object)(_rs.GetString2((int) (0))),(Object)(_rs.GetString2((int) (1))));
		}
		_rs.Close();
		__c.LogImpl("64063239","Found " + __c.SmartStringFormatter("",(Object)(_locstrings.getSize())) + " strings.",0);
		return "";
	}

	// Looks up the lower-cased text; the text itself is returned when there is no translation
	public String  _translate(String _s) throws Exception{
		// Example: "Save" looks up "save"; with no such key, "Save" comes back unchanged.
		return BA.ObjectToString(_locstrings.GetDefault((Object)(_s.toLowerCase()),(Object)(_s)));
	}

	public String  _translatepanel(anywheresoftware.b4a.objects.PanelWrapper _p) throws Exception{
		anywheresoftware.b4a.objects.ConcreteViewWrapper _cv = null;
		anywheresoftware.b4a.BA.IterableList _views;
		int _index;
		int _count;
		anywheresoftware.b4a.objects.LabelWrapper _lbl = null;
		anywheresoftware.b4a.objects.EditTextWrapper _et = null;
		_cv = new anywheresoftware.b4a.objects.ConcreteViewWrapper();
		// Includes views nested at any depth inside the panel.
		_views = _p.GetAllViewsRecursive();
		_index = 0;
		_count = _views.getSize();
		for (; _index < _count;_index++){
			_cv.setObject((android.view.View)(_views.Get(_index)));
			if (_cv.getObjectOrNull() instanceof android.widget.TextView) {
				_lbl = new anywheresoftware.b4a.objects.LabelWrapper();
				_lbl.setObject((android.widget.TextView)(_cv.getObject()));
				__c.LogImpl("64325380","Label:" + _lbl.getText(),0);
				_lbl.setText(BA.ObjectToCharSequence(_translate(_lbl.getText())));
			}
			// EditText is a subclass of TextView, so an EditText passes both tests: its text is
			// translated above and its hint here.
			if (_cv.getObjectOrNull() instanceof android.widget.EditText) {
				_et = new anywheresoftware.b4a.objects.EditTextWrapper();
				_et.setObject((android.widget.EditText)(_cv.getObject()));
				__c.LogImpl("64325385","EditText:" + _et.getHint(),0);
				_et.setHint(_translate(_et.getHint()));
			}
		}
		return "";
	}

	public anywheresoftware.b4a.objects.collections.List  _translatelist(anywheresoftware.b4a.objects.collections.List _list) throws Exception{
		anywheresoftware.b4a.objects.collections.List _out = null;
		int _i = 0;
		_out = new anywheresoftware.b4a.objects.collections.List();
		_out.Initialize();
		{
			final int step = 1;
			// For an empty list the limit is -1, so the loop never runs and an empty list is
			// returned; otherwise order is kept.
			final int limit = (int) (_list.getSize()-1);
			for (_i = (int) (0) ; (step > 0 && _i <= limit) || (step < 0 && _i >= limit); _i = ((int)(0 + _i + step))  ) {
				_out.Add((Object)(_translate(BA.ObjectToString(_list.Get(_i)))));
			}
		}
		return _out;
	}

	// Translates the text and replaces {1}, {2}, ... with the given arguments
	public String  _translateformat(String _s,anywheresoftware.b4a.objects.collections.List _args) throws Exception{
		String _d = "";
		int _i = 0;
		_d = _translate(_s);
		{
			final int step = 1;
			final int limit = (int) (_args.getSize()-1);
			for (_i = (int) (0) ; (step > 0 && _i <= limit) || (step < 0 && _i >= limit); _i = ((int)(0 + _i + step))  ) {
				// Example: the translated "Saved {1} of {2}" with arguments [3, 5] becomes "Saved
				// 3 of 5"; each placeholder is replaced at every occurrence, and one with no
				// matching argument stays as written.
				_d = _d.replace("{"+BA.NumberToString((_i+1))+"}",BA.ObjectToString(_args.Get(_i)));
			}
		}
		return _d;
	}
}
