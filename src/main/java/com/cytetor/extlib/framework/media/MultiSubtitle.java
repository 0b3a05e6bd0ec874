/*
 * Reads the subtitle track list once, in the constructor, storing the track ids and a
 * format-plus-language pair for each track. HY_MEDIAPLAYER_getLanguageList turns the pairs into
 * numbered labels. The other methods read or set the current subtitle id through
 * MediaPlayer.invoke.
 */
package com.cytetor.extlib.framework.media;

import android.media.MediaPlayer;
import android.os.Parcel;

import com.cytetor.extlib.utils.Version;

import java.util.ArrayList;
import java.util.List;

public class MultiSubtitle {

	private static final String TAG = "HyExtLib_MultiSubtitle_" + Version.VERSION;

	private static final String IMEDIA_PLAYER = "android.media.IMediaPlayer";

	private static final int CMD_INVOKE_BASE = 5000;
	/**
	 * Command ids resolve to 5102, 5101 and 5103.
	 */
	private static final int CMD_GET_SUB_ID = CMD_INVOKE_BASE + 102;
	private static final int CMD_SET_SUB_ID = CMD_INVOKE_BASE + 101;
	private static final int CMD_GET_SUB_INFO = CMD_INVOKE_BASE + 103;
	private static final int CMD_SET_SUB_EXTRA_SUBNAME = 5132;
	private MediaPlayer mMediaPlayer;

	private int mSubNum;

	// 字幕类型：0：ASS ass字幕,1：LRC lrc字幕,2：SRT srt字幕,
	// 3：SMI smi字幕,4：SUB sub字幕,5：TXT txt字幕,6：PGS PGS图形字幕,7：DVB
	// DVB字幕,8：DVD VOBSUB字幕
	public String[] mSubFormat = { "ASS", "LRC", "SRT", "SMI", "SUB", "TXT", "PGS", "DVB", "DVD" };

	/**
	 * The id list has one entry per track; the language list has two entries per track, format
	 * name then language, so its size is twice the track count.
	 */
	private List<Integer> mSubIndexList = new ArrayList<Integer>();
	private List<String> mSubLanguageList = new ArrayList<String>();

	public MultiSubtitle(MediaPlayer player) {
		if (null == player) {
			return;
		}
		mMediaPlayer = player;
		getSubInfo(CMD_GET_SUB_INFO);
	}

	private void getSubInfo(int cmdId) {
		Parcel request = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		request.writeInterfaceToken(IMEDIA_PLAYER);
		request.writeInt(cmdId);
		mMediaPlayer.invoke(request, reply);

		// Per track, the reply holds an id, a flag, a language string, and a format index that is
		// read only when the flag is 0 or 1; for any other flag value the previous track's format
		// name (or "" for the first track) is reused.
		int result = reply.readInt();
		mSubNum = reply.readInt();
		// A count of zero or less leaves both lists empty.
		if (mSubNum <= 0) {
			request.recycle();
			reply.recycle();
			return;
		}

		String subFormat = "";
		for (int i = 0; i < mSubNum; i++) {
			int id = reply.readInt();
			mSubIndexList.add(id);
			int hasLang = reply.readInt();
			String subLanguage = reply.readString();

			if (0 == hasLang) {
				int subFormatIndex = reply.readInt();
				// Wraps the index into the name table; for example, index 11 with 9 names gives 11
				// % 9 = 2, "SRT".
				subFormat = mSubFormat[subFormatIndex % mSubFormat.length];
			} else if (1 == hasLang) {
				int subFormatIndex = reply.readInt();
				subFormatIndex = subFormatIndex % mSubFormat.length;
				subFormat = mSubFormat[subFormatIndex];
			}
			mSubLanguageList.add(subFormat);
			mSubLanguageList.add(subLanguage);
		}
		request.recycle();
		reply.recycle();
	}

	/*
	 * List到String转换
	 */
	public List<String> HY_MEDIAPLAYER_getLanguageList() {
		// Walks the pairs two at a time; for example, [SRT, eng, ASS, chi] gives "1.SRT eng" and
		// "2.ASS chi".
		List<String> langList = new ArrayList<String>();
		int j = 0;
		for (int i = 0; i < mSubLanguageList.size(); i += 2) {
			j++;
			StringBuffer sb = new StringBuffer();
			sb.append(j);
			sb.append(".");
			sb.append(mSubLanguageList.get(i));
			sb.append(" ");
			sb.append(mSubLanguageList.get(i + 1));

			langList.add(sb.toString());
		}

		return langList;
	}

	public int HY_MEDIAPLAYER_getSubNum() {
		return mSubNum;
	}

	/**
	 * Returns the second reply int; the status int is not checked.
	 */
	public int HY_MEDIAPLAYER_getSubtitleID() {
		Parcel request = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		request.writeInterfaceToken(IMEDIA_PLAYER);
		request.writeInt(CMD_GET_SUB_ID);
		mMediaPlayer.invoke(request, reply);

		int result = reply.readInt();
		int subIndex = reply.readInt();

		return subIndex;
	}

	public boolean HY_MEDIAPLAYER_setSubtitleID(int subIndex) {
		// Guards against the null player that the constructor leaves when given null.
		if (null == mMediaPlayer){
			return false;
		}

		Parcel request = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		request.writeInterfaceToken(IMEDIA_PLAYER);
		request.writeInt(CMD_SET_SUB_ID);
		request.writeInt(subIndex);
		mMediaPlayer.invoke(request, reply);
		int result = reply.readInt();
		// True only when the status int is 0.
		if (0 == result) {
			return true;
		} else {
			return false;
		}
	}

}
