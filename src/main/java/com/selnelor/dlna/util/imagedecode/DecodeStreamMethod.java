/*
 * Decodes an image fetched over HTTP through a native handle in two passes. prepare opens a handle
 * for the URL's host, port and path and runs a bounds-only decode to fill width and height. decode
 * then derives a sample size from those bounds and the target size, decodes the bitmap and
 * destroys the handle. prepare must run before decode, and interrupt can abort work on a live
 * handle.
 */
package com.selnelor.dlna.util.imagedecode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.net.URL;

public class DecodeStreamMethod extends DecodeMethod {
    private static final String TAG = "DecodeStreamMethod";
    private URL urlObj;
    private int imageLength;
    private int imageHandle;

    public DecodeStreamMethod(URL url,int imageLength,int maxTargetWidth,int maxTargetHeight) {
        this.urlObj = url;
        this.targetWidth = maxTargetWidth;
        this.targetHeight = maxTargetHeight;
        this.imageLength = imageLength;
    }

    @Override
    public Bitmap decode() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // Worked example: a 4000x3000 image with a 1920x1080 target gives scales of 2.08 and 2.77,
        // both floor to 2, and be is 2 before getSquareFloor.
        final float widthScale = (float) width / targetWidth;
        final float heightScale = (float) height / targetHeight;
        int be = (int) Math.max(Math.floor(widthScale), Math.floor(heightScale));
        // An image smaller than the target, or one with zero bounds, floors to 0, so the sample
        // size becomes 1 and no downscaling happens.
        if (be <= 0)
            be = 1;

        be = getSquareFloor(be);

        options.inSampleSize = be;
        // The handle is destroyed once the image is decoded, with or without certification.
        Bitmap bitmap = DecodeUtil.HI_Decode_HTTP_Image(imageHandle, this.imageLength, options);
        DecodeUtil.HI_ImageDeocde_DestroyHandle(imageHandle);
        return bitmap;
    }

    @Override
    public void interrupt() {
        // A handle of 0 means prepare never created one, so there is nothing to interrupt.
        if( 0 != imageHandle)
        {
            DecodeUtil.HI_ImageDeocde_Interrupt(imageHandle);
        }
    }

    @Override
    public void prepare() throws DecodeOutOfMemoryException {

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        try {
            
            // getPort returns -1 when the URL names no port, so the scheme's default port is used
            // instead, for example 80 for http.
            imageHandle = DecodeUtil.HI_ImageDeocde_CreateHandle(urlObj.getHost(),
                    urlObj.getPort() < 0 ? urlObj.getDefaultPort() : urlObj.getPort(), urlObj.getFile());
            

            // The native call signals failure with a 0 handle, which is reported as out of memory.
            if( 0 == imageHandle )
            {
                throw new DecodeOutOfMemoryException("out of memory");
            }
            
            // inJustDecodeBounds is true here, so this pass is only expected to fill outWidth and
            // outHeight.
            DecodeUtil.HI_Decode_HTTP_Image(imageHandle, this.imageLength, options);
            
            width = options.outWidth;
            height = options.outHeight;

        } catch (DecodeOutOfMemoryException e) {
            throw e;
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError is turned into the checked DecodeOutOfMemoryException so callers
            // can handle it. Other exceptions are only printed, and prepare then returns normally.
            throw new DecodeOutOfMemoryException("out of memory");
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        
        // The stored size is overwritten only by positive bounds, so a failed pass does not
        // replace it with zeros.
        if( options.outWidth > 0 && options.outHeight > 0)
        {
            width = options.outWidth;
            height = options.outHeight;            
        }
    }

}
