package com.selnelor.dlna.util.imagedecode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * JNI interface of the native HTTP image decoder. A handle reads one image from host:port/path;
 * HI_Decode_HTTP_Image decodes it with the options given (with inJustDecodeBounds only the size is
 * filled in). A handle of 0 means it could not be created.
 */
public class DecodeUtil {
    private static final String TAG = "DecodeUtil";

    static {
        // Loads on first use of the class. If the library is missing, every native call here
        // fails.
        System.loadLibrary("imagedecode_jni");
    }

    /**
     * Native methods bind by name and signature, so renaming or retyping one breaks the link.
     */
    public static native int HI_ImageDeocde_CreateHandle(String host, int port, String path);

    public static native Bitmap HI_Decode_HTTP_Image(int handle, int length, BitmapFactory.Options options);

    public static native void HI_ImageDeocde_Interrupt(int handle);

    public static native void HI_ImageDeocde_DestroyHandle(int handle);
}
