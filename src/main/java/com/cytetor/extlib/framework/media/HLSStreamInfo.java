/*
 * Asks the media player for the number of HLS variant streams and each stream's bandwidth, using
 * MediaPlayer.invoke with custom command ids. HY_MEDIAPLAYER_getStreamNum must run first, because
 * it stores the count that HY_MEDIAPLAYER_getStreamBandwidth checks indices against.
 */
package com.cytetor.extlib.framework.media;

import android.media.MediaPlayer;
import android.os.Parcel;

import com.cytetor.extlib.utils.Version;

public class HLSStreamInfo {
	private static final String TAG = "HyExtLib_HLSStreamInfo_" + Version.VERSION;

	private static final String IMEDIA_PLAYER = "android.media.IMediaPlayer";

	private static final int INVOKE_ID_CMD_GET_HLS_STREAM_INFO = 5302;
	private static final int INVOKE_ID_CMD_GET_HLS_STREAM_NUM = 5300;
	
	private MediaPlayer mMediaPlayer;
	
	/**
	 * Starts at -1, so every index fails the bandwidth range check until the stream count has been
	 * fetched.
	 */
	private int mHLSNum = -1;

	public HLSStreamInfo(MediaPlayer player) {
		mMediaPlayer = player;
	}

	public int HY_MEDIAPLAYER_getStreamBandwidth(int index) {
		
		Parcel request = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		int bandwidth = -1;
		try {
			request.writeInterfaceToken(IMEDIA_PLAYER);
			request.writeInt(INVOKE_ID_CMD_GET_HLS_STREAM_INFO);
			
			// Example: after getStreamNum returns 3, index 3 yields -1 without calling the player.
			if (index < 0 || index >= mHLSNum) {
				bandwidth = -1;
			} else {
				request.writeInt(index);
				
				mMediaPlayer.invoke(request, reply);

				// The reply holds a leading int, a second int, and then the bandwidth; the first
				// two ints are read only to skip them.
				reply.readInt();
				reply.readInt();
				bandwidth = reply.readInt();
			}
		} finally {
			request.recycle();
			reply.recycle();
		}
		return bandwidth;
	}

	public int HY_MEDIAPLAYER_getStreamNum() {
		
		Parcel request = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try {
			request.writeInterfaceToken(IMEDIA_PLAYER);
			request.writeInt(INVOKE_ID_CMD_GET_HLS_STREAM_NUM);
			mMediaPlayer.invoke(request, reply);
			
			// The first reply int is discarded, and the second is cached as the count.
			reply.readInt();
			mHLSNum = reply.readInt();
		} finally {
			request.recycle();
			reply.recycle();
		}
		return mHLSNum;
	}
	
}
