/*
 * Holds storage paths fixed at class load and declares native entry points. These native entry
 * points throw UnsatisfiedLinkError unless the matching native library is loaded.
 */
package com.zaltatro.datacollect.crash;

import android.os.Environment;

public class JniGlobal {
	
	/**
	 * This is read once during class initialization. The dump directory appends a fixed subpath to
	 * it.
	 */
	public static final String sExternalStorageDir = Environment.getExternalStorageDirectory().toString();
	public static final String sDmpDirectory = sExternalStorageDir + "/kugou/log/dmp";
		
	protected static CrashCallback sCrashCallback;

	
	public static native void    makeNativeCrash(String jsonString);
	public static native void    setRunTimeDebug(boolean bOpen);
	public static native long    createCobj(String cxxClass, Object[] args, byte[] cxxPara);
	/**
	 * deleteCobj, getValue and setValue take an objAddr long of the same type that createCobj
	 * returns, together with the class name.
	 */
	public static native int     deleteCobj(String cxxClass, long objAddr);
	public static native byte[]  getValue(String cxxClass, long objAddr, String field, Object[] args, byte[] cxxPara);
	public static native int     setValue(String cxxClass, long objAddr, String field, Object[] args, byte[] cxxPara);

}
