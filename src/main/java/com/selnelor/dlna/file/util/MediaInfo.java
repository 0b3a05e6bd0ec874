/*
 * Reads codec, size and tag details from a media player object by calling its invoke(Parcel,
 * Parcel) method through reflection. Each getter obtains a request and a reply parcel and writes
 * the command int 5028. It reads a leading status int and, only when that is 0, reads its field at
 * a fixed byte offset in the reply, then recycles both parcels. A null player or a failed call
 * yields "unknown", -1, or the name of the fallback format constant.
 */
package com.selnelor.dlna.file.util;

import android.os.Parcel;

import java.lang.reflect.Method;

public class MediaInfo {
	private static final String TAG = "MediaInfo";
	
	private static final String UNKOWN_STRING = "unknown";
	
	public static class MusicInfo {
		public String name;
		public String album;
		public String title;
		public String artist;
		public String genre;
		public String date;
	}
	
	@SuppressWarnings("rawtypes")
	private static int invoke(Object mplayer, Parcel request, Parcel reply) {
		int ret = 0;
		try {
			Class clazz_mplayer = mplayer.getClass();
			Class parameterTypes[] = new Class[2];
			parameterTypes[0] = Parcel.class;
			parameterTypes[1] = Parcel.class;
	        Method m = clazz_mplayer.getMethod("invoke", parameterTypes);
			ret = (Integer) m.invoke(mplayer, request, reply);
		}catch (Exception e1) {
		}
		
		return ret;
		
	}
	
	/**
	 * Player is a type variable, so any object is accepted; whether the call works depends only on
	 * invoke finding the method at run time.
	 */
	public static<Player> String getVideoFormat(Player player) {
		if(player == null) {
		    return UNKOWN_STRING;
		}
		
		
		int ret = -1;
		int format = VideoFormat.HI_UNF_VCODEC_TYPE_BUTT.getValue();
		Parcel request = Parcel.obtain();
		request.writeInt(5028);
		Parcel reply = Parcel.obtain();
		invoke(player, request, reply);
		// the first int of the reply is the status code; an empty reply (no invoke, or it
		// failed) keeps -1
		ret = reply.dataAvail() > 0 ? reply.readInt() : ret;

		if (ret == 0) {
			// Reads the int right after the status, at byte offset 4.
			format = reply.readInt();
		}
		request.recycle();
		reply.recycle();
		return VideoFormat.getFormat(format).getName();
	}

	public static<Player> String getAudioFormat(Player player) {
		if(player == null) {
		    return UNKOWN_STRING;
		}
		
		int ret = -1;
		int format = AudioFormat.FORMAT_BUTT.getValue();
		Parcel request = Parcel.obtain();
		request.writeInt(5028);
		Parcel reply = Parcel.obtain();
		invoke(player, request, reply);
		// the first int of the reply is the status code; an empty reply (no invoke, or it
		// failed) keeps -1
		ret = reply.dataAvail() > 0 ? reply.readInt() : ret;

		if (ret == 0) {
			// The audio code sits at offset 8, after the status and the int that getVideoFormat
			// reads. Without a successful reply, FORMAT_BUTT's 0x1ff stays and maps to "UNKNOWN".
			reply.setDataPosition(8);
			format = reply.readInt();
		}
		request.recycle();
		reply.recycle();
		return AudioFormat.getFormat(format).getName();
	}
	
	public static<Player> long getFileSize(Player player) {
        if(player == null) {
            return -1;
        }
        
        
        long file_size = -1;
        int ret = -1;
        Parcel request = Parcel.obtain();
        // Unlike the two format getters, this request writes an interface token before the command
        // int.
        request.writeInterfaceToken("android.media.IMediaPlayer");
        request.writeInt(5028);
        Parcel reply = Parcel.obtain();        
        invoke(player, request, reply);
        ret = reply.dataAvail() > 0 ? reply.readInt() : ret;
        
        if (ret == 0) {
            // The size is a long starting at offset 12. It stays -1 for a null player, an empty
            // reply or a non-zero status.
            reply.setDataPosition(12);
            file_size = reply.readLong();
        }
        request.recycle();
        reply.recycle();
        return file_size;
    }
	
	public static<Player> MusicInfo getMusicInfo(Player player) {
		MusicInfo music = new MusicInfo();
		music.name = UNKOWN_STRING;
		music.album = UNKOWN_STRING;
		music.title = UNKOWN_STRING;
		music.artist = UNKOWN_STRING;
		music.genre = UNKOWN_STRING;
		music.date = UNKOWN_STRING;
		
		if(player == null) {
		    return music;
		}
		
		int ret = -1;
		Parcel request = Parcel.obtain();
		request.writeInterfaceToken("android.media.IMediaPlayer");
		request.writeInt(5028);
		Parcel reply = Parcel.obtain();
		invoke(player, request, reply);
		ret = reply.dataAvail() > 0 ? reply.readInt() : ret;
		
		if (ret == 0) {
			// Six strings are read in sequence from offset 20, so their order must match the
			// reply. readString may return null, which replaces the "unknown" default.
			reply.setDataPosition(20);
			music.name = reply.readString();
			music.album = reply.readString();
			music.title =  reply.readString();
			music.artist = reply.readString();
			music.genre = reply.readString();
			music.date = reply.readString();
		} 
		request.recycle();
		reply.recycle();
		return music;
	}
}
