package com.obtafen.stereo.recorder;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

/**
 * Shares files with other apps: a folder in the internal files, served by androidx's FileProvider under the
 * authority <package>.provider (res/xml/provider_paths.xml).
 */
public class fileprovider extends B4AClass.ImplB4AClass{
	public String _sharedfolder = "";

	private void innerInitialize(BA ba) throws Exception {
		if (this.ba == null) {
			this.ba = new BA(ba, this, null, "com.obtafen.stereo.recorder.fileprovider");
		}
	}

	public String  _initialize(BA ba) throws Exception{
		innerInitialize(ba);
		_sharedfolder = anywheresoftware.b4a.objects.streams.File.Combine(anywheresoftware.b4a.objects.streams.File.getDirInternal(),"shared");
		anywheresoftware.b4a.objects.streams.File.MakeDir("",_sharedfolder);
		return "";
	}

	// A content Uri that the receiving app may read once it is granted FLAG_GRANT_READ_URI_PERMISSION
	public Object  _getfileuri(String _filename) throws Exception{
		anywheresoftware.b4j.object.JavaObject _f = null;
		anywheresoftware.b4j.object.JavaObject _fp = null;
		anywheresoftware.b4j.object.JavaObject _context = null;
		_f = new anywheresoftware.b4j.object.JavaObject();
		_f.InitializeNewInstance("java.io.File",new Object[]{(Object)(_sharedfolder),(Object)(_filename)});
		_context = new anywheresoftware.b4j.object.JavaObject();
		_context.InitializeContext(ba);
		_fp = new anywheresoftware.b4j.object.JavaObject();
		return _fp.InitializeStatic("androidx.core.content.FileProvider").RunMethod("getUriForFile",new Object[]{(Object)(_context.getObject()),(Object)(anywheresoftware.b4a.keywords.B4AApplication.getPackageName()+".provider"),(Object)(_f.getObject())});
	}
}
