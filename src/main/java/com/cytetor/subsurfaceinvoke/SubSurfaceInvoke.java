/*
 * Sends a subtitle surface to a MediaPlayer through its invoke call. The request parcel carries
 * the player interface token, a fixed int code and, when given, the surface; the reply's leading
 * int is read, then both parcels are recycled. The player must not be null, because invoke is
 * called on it unconditionally.
 */
package com.cytetor.subsurfaceinvoke;

import android.media.MediaPlayer;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Surface;

public class SubSurfaceInvoke {
	private static final String MLTAG = "SetSubtitleSurfaceInvoke";
	private static final String IMEDIA_PLAYER = "android.media.IMediaPlayer";
	private static final boolean DEBUG = true;
	public static void setSubtitleSurfaceInvoke(Surface SubsSurface, MediaPlayer player)
	{
		Parcel p = Parcel.obtain();
		Parcel p_ret = Parcel.obtain();
		p.writeInterfaceToken(IMEDIA_PLAYER);
		p.writeInt(5328);

		// Marks where the surface data starts, so the code can rewind to it.
		int beginOff = p.dataPosition();
		if (SubsSurface != null)
			SubsSurface.writeToParcel(p, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

		// Rewinds to the surface data and reads it back into the same Surface object.
		p.setDataPosition(beginOff);

		p.setDataPosition(beginOff);
		if (SubsSurface != null)
			SubsSurface.readFromParcel(p);

		player.invoke(p, p_ret);

		// Rewinds again after invoke and reads the surface data back once more.
		p.setDataPosition(beginOff);
		if (SubsSurface != null)
			SubsSurface.readFromParcel(p);

		p_ret.setDataPosition(0);
		// the reply starts with a status, non-zero when setting the surface failed
		p_ret.readInt();

		// Both parcels go back to the pool and must not be used after this.
		p.recycle();
		p_ret.recycle();
	}
}
