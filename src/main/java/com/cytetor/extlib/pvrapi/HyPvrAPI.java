/*
 * Java wrapper around a native PVR library for recording, managing recorded files and playback.
 * The static block loads the library and calls native_init once per class; each instance then
 * calls native_setup with a weak reference to itself. The native side reports events through
 * postEventFromNative, which hands them to the EventHandler on a looper chosen in the constructor.
 * The public HYPVR methods forward one to one to private native calls, and release frees the
 * native side.
 */
package com.cytetor.extlib.pvrapi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.cytetor.extlib.utils.Version;

import java.lang.ref.WeakReference;

@SuppressWarnings("deprecation")
public class HyPvrAPI {
	private static final String TAG = "HyExtlib_HyPvrAPI_" + Version.VERSION;
	
	private long mNativeContext; // accessed by native methods
    private long mNativeSurfaceTexture;  // accessed by native methods
	
    private EventHandler mEventHandler;
    private SurfaceHolder mSurfaceHolder;

	
    static {
        // If loading fails, the error is swallowed in loadLibrary, so the missing library surfaces
        // as an UnsatisfiedLinkError at native_init on the next line.
        loadLibrary("hyext");
        native_init();
    }
    private static void loadLibrary(String lib) {
        try {
            System.loadLibrary(lib);
        } catch (UnsatisfiedLinkError e) {
            // a failed load is ignored here
        } catch (SecurityException e) {
            // a failed load is ignored here
        }
    }
    
    public HyPvrAPI() {
        // events go to the calling thread's looper, else to the main looper
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
        // The native side gets only a weak reference, so it does not keep this object alive;
        // postEventFromNative checks for a collected object.
        native_setup(new WeakReference<HyPvrAPI>(this));
    }

	/**
	 * Runs native events on the looper chosen in the constructor; any what value takes the default
	 * branch.
	 */
	private class EventHandler extends Handler {
        private HyPvrAPI mHyPvrAPI;

        public EventHandler(HyPvrAPI hyPvrAPI, Looper looper) {
            super(looper);
            mHyPvrAPI = hyPvrAPI;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mHyPvrAPI.mNativeContext == 0) {
                // the native side is gone, pending events are dropped
                return;
            }
        	switch(msg.what) {
        	default:
        		Object obj = msg.obj;
                if( obj != null && obj instanceof Parcel) {
                    Parcel parcel = (Parcel) obj;
	                // The parcel is rewound before reading, so its first int is read from the
	                // start whatever the native side left as position.
	                parcel.setDataPosition(0);
	                // only message type 0 is known, others are ignored
	                parcel.readInt();
                }
                break;
        	}
        }
    }
	
    /**
     * Called from native code with the weak reference from native_setup; events are dropped when
     * the object is collected or when no looper was found.
     */
    private static void postEventFromNative(Object pvr_ref, int what, Object obj)
    {
        HyPvrAPI pvr = ((WeakReference<HyPvrAPI>)pvr_ref).get();
        if (pvr == null) {
            return;
        }

        if (pvr.mEventHandler != null) {
        	// obtainMessage takes a pooled Message carrying what and obj, and sendMessage queues
        	// it for handleMessage on the handler's looper.
        	Message msg = pvr.mEventHandler.obtainMessage(what, obj);
            pvr.mEventHandler.sendMessage(msg);
        }
    }
    private native void CytetorPVRDestroy();
	private native int CytetorPVRFileDelFileByIndex(int index);
	private native int CytetorPVRFileDelFileByIndexSync(int index, int isSync);
	private native String CytetorPVRFileGetCreateDateByIndex(int index);
	private native String CytetorPVRFileGetCreateTimeByIndex(int index);
	private native String CytetorPVRFileGetDurationByIndex(int index);
	private native String CytetorPVRFileGetFileNameByIndex(int index);
	private native int CytetorPVRFileGetFileSizeByIndex(int index);
	private native int CytetorPVRFileGetIndexByName(String name);
	private native int CytetorPVRFileGetNum();
	private native int CytetorPVRFileRenameByIndex(int index, String newname);
	private native int CytetorPVRInit();
	private native void CytetorPVRPlaybackDestroy();
	private native int CytetorPVRPlaybackFastForward(int speed);
	private native long CytetorPVRPlaybackGetCurrentTime();
	private native int CytetorPVRPlaybackGetSpeed();
	private native int CytetorPVRPlaybackGetStatus();
	private native long CytetorPVRPlaybackGetTotaltime();
	private native int CytetorPVRPlaybackInit();
	private native int CytetorPVRPlaybackPause();
	private native int CytetorPVRPlaybackResume();
	private native int CytetorPVRPlaybackRewind(int speed);
	private native int CytetorPVRPlaybackSeekTo(int second);
	private native void CytetorPVRPlaybackSetDisplay(Surface surface);
	private native int CytetorPVRPlaybackStart(String name);
	private native int CytetorPVRPlaybackStop();
	private native int CytetorPVRRecordStart(String ip_addr, int channel_id, String channel_name);
	private native int CytetorPVRRecordStop(int Handle);
	
	private static final native void native_init();
    private final native void native_setup(Object pvr_this);
    private final native void native_release();
    
	public void HYPVRDestroy(){
		CytetorPVRDestroy();
	}
	public int HYPVRFileDelFileByIndex(int index){
		return CytetorPVRFileDelFileByIndex(index);
	}
	public int HYPVRFileDelFileByIndexSync(int index, int isSync){
		return CytetorPVRFileDelFileByIndexSync(index, isSync);
	}
	public String HYPVRFileGetCreateDateByIndex(int index){
		return CytetorPVRFileGetCreateDateByIndex(index);
	}
	public String HYPVRFileGetCreateTimeByIndex(int index){
		return CytetorPVRFileGetCreateTimeByIndex(index);
	}
	public String HYPVRFileGetDurationByIndex(int index){
		return CytetorPVRFileGetDurationByIndex(index);
	}
	public String HYPVRFileGetFileNameByIndex(int index){
		return CytetorPVRFileGetFileNameByIndex(index);
	}
	public int HYPVRFileGetFileSizeByIndex(int index){
		return CytetorPVRFileGetFileSizeByIndex(index);
	}
	public int HYPVRFileGetIndexByName(String name){
		return CytetorPVRFileGetIndexByName(name);
	}
	public int HYPVRFileGetNum(){
		return CytetorPVRFileGetNum();
	}
	public int HYPVRFileRenameByIndex(int index, String newname){
		return CytetorPVRFileRenameByIndex(index, newname);
	}
	public int HYPVRInit(){
		return CytetorPVRInit();
	}
	public void HYPVRPlaybackDestroy(){
		CytetorPVRPlaybackDestroy();
	}
	public int HYPVRPlaybackFastForward(int speed){
		return CytetorPVRPlaybackFastForward(speed);
	}
	public long HYPVRPlaybackGetCurrentTime(){
		return CytetorPVRPlaybackGetCurrentTime();
	}
	public int HYPVRPlaybackGetSpeed(){
		return CytetorPVRPlaybackGetSpeed();
	}
	public int HYPVRPlaybackGetStatus(){
		return CytetorPVRPlaybackGetStatus();
	}
	public long HYPVRPlaybackGetTotaltime(){
		return CytetorPVRPlaybackGetTotaltime();
	}
	public int HYPVRPlaybackInit(){
		return CytetorPVRPlaybackInit();
	}
	public int HYPVRPlaybackPause(){
		return CytetorPVRPlaybackPause();
	}
	public int HYPVRPlaybackResume(){
		return CytetorPVRPlaybackResume();
	}
	public int HYPVRPlaybackRewind(int speed){
		return CytetorPVRPlaybackRewind(speed);
	}
	public int HYPVRPlaybackSeekTo(int second){
		return CytetorPVRPlaybackSeekTo(second);
	}
	/**
	 * Keeps the holder and passes its current Surface to the native player; a null holder passes a
	 * null surface.
	 */
	public void HYPVRPlaybackSetDisplay(SurfaceHolder sh){
		mSurfaceHolder = sh;
        Surface surface;
        if (sh != null) {
            surface = sh.getSurface();
        } else {
            surface = null;
        }
		CytetorPVRPlaybackSetDisplay(surface);
	}
	public int HYPVRPlaybackStart(String name){
		return CytetorPVRPlaybackStart(name);
	}
	public int HYPVRPlaybackStop(){
		return CytetorPVRPlaybackStop();
	}
	/**
	 * Forwards to the single native record start call with address, channel id and channel name.
	 */
	public int HYPVRRecordStartMulitcast(String ip_addr, int channel_id, String channel_name){
		return CytetorPVRRecordStart(ip_addr, channel_id, channel_name);
	}
	public int HYPVRRecordStop(int Handle){
		return CytetorPVRRecordStop(Handle);
	}
	/**
     * Releases the native resources of this HyPvrAPI object.
     */
    public void release()
    {
        native_release();
    }
}
