/*
 * Reads the audio track table from a MediaPlayer once, in the constructor, and exposes it as four
 * parallel lists: entry i of each list describes track i, in reply order. The other methods send
 * invoke requests to read or switch the current track and to toggle smart volume. A null player
 * returns early, leaving every list empty and the count 0.
 */
package com.cytetor.extlib.framework.media;

import android.media.MediaPlayer;
import android.os.Parcel;

import com.cytetor.extlib.utils.Version;

import java.util.ArrayList;
import java.util.List;

public class MultiAudio {

	private static final String TAG = "HyExtLib_MultiAudio_" + Version.VERSION;

	private static final String IMEDIA_PLAYER = "android.media.IMediaPlayer";

	/**
	 * Command ids are 5032, 5013 and 5012; the smart-volume id 5600 is separate from this base.
	 */
	private static final int CMD_INVOKE_BASE = 5000;
	private static final int CMD_GET_AUDIO_INFO = CMD_INVOKE_BASE + 32;
	private static final int CMD_GET_AUDIO_TRACK_PID = CMD_INVOKE_BASE + 13;
	private static final int CMD_SET_AUDIO_TRACK_PID = CMD_INVOKE_BASE + 12;

	private static final int CMD_SET_TRACK_SMART_VOLUME = 5600;

	private List<String> mLangList = new ArrayList<String>();

	private MediaPlayer mMediaPlayer;

	/**
	 * These hold only the last track read; the lists hold every track.
	 */
	private int mFormat;

	private int mChannels;

	private int mSampleRate;

	private int mAudioTrackNum;

	private String mLanguage;

	private List<Integer> mFormatList = new ArrayList<Integer>();
	private List<Integer> mSampleRateList = new ArrayList<Integer>();
	private List<Integer> mChannelsList = new ArrayList<Integer>();

	public MultiAudio(MediaPlayer player) {
		if (null == player) {
			return;
		}

		mMediaPlayer = player;
		getAudioTrackInfo();
	}

	/**
	 * The reply holds a status int (ignored) and a track count, then for each track a language
	 * string and format, sample-rate and channel ints; the reads must follow this order exactly.
	 */
	private void getAudioTrackInfo() {
		Parcel request = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		request.writeInterfaceToken(IMEDIA_PLAYER);
		request.writeInt(CMD_GET_AUDIO_INFO);
		mMediaPlayer.invoke(request, reply);

		int result = reply.readInt();
		mAudioTrackNum = reply.readInt();
		// Example: a count of 2 reads 2 strings and 6 ints; a count of zero or less adds nothing.
		for (int i = 0; i < mAudioTrackNum; i++) {
			mLanguage = reply.readString();
			mLangList.add(mLanguage);
			mFormat = reply.readInt();
			mFormatList.add(mFormat);
			mSampleRate = reply.readInt();
			mSampleRateList.add(mSampleRate);
			mChannels = reply.readInt();
			mChannelsList.add(mChannels);
		}
		request.recycle();
		reply.recycle();
	}

	/**
	 * Returns the internal list itself, so changes made by a caller show up in later calls.
	 */
	public List<Integer> HY_MEDIAPLAYER_getAudioFormatList() {
		return mFormatList;
	}

	public int HY_MEDIAPLAYER_getAudioTrackNum() {
		return mAudioTrackNum;
	}

	/**
	 * Reads the second reply int as the current track; the status int is not checked.
	 */
	public int HY_MEDIAPLAYER_getAudioTrackPID() {
		int uiAudioTrackIndex = 0;
		Parcel request = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		request.writeInterfaceToken(IMEDIA_PLAYER);
		request.writeInt(CMD_GET_AUDIO_TRACK_PID);
		mMediaPlayer.invoke(request, reply);

		int result = reply.readInt();
		uiAudioTrackIndex = reply.readInt();

		return uiAudioTrackIndex;
	}

	public List<Integer> HY_MEDIAPLAYER_getChannelsList() {
		return mChannelsList;
	}

	public List<String> HY_MEDIAPLAYER_getLanguageList() {
		return mLangList;
	}

	public List<Integer> HY_MEDIAPLAYER_getSampleRateList() {
		return mSampleRateList;
	}

	public boolean HY_MEDIAPLAYER_setAudioTrackPID(int uiAudioTrackIndex) {

		Parcel request = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		request.writeInterfaceToken(IMEDIA_PLAYER);
		request.writeInt(CMD_SET_AUDIO_TRACK_PID);
		request.writeInt(uiAudioTrackIndex);
		mMediaPlayer.invoke(request, reply);

		int result = reply.readInt();
		request.recycle();
		reply.recycle();
		// True only when the player's first reply int is 0.
		if (0 == result)
			return true;
		else
			return false;

	}

	/**
	 * Set audio track smart volume attenuation
	 * 
	 * @param enable
	 *            : if true,enable the track smart volume attenuation
	 * @return true: set audio track smart volume attenuation successfully false: set audio track smart volume attenuation failed
	 */
	public boolean HY_MEDIAPLAYER_setTrackSmartVolume(boolean enable) {

		Parcel request = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		request.writeInterfaceToken(IMEDIA_PLAYER);
		request.writeInt(CMD_SET_TRACK_SMART_VOLUME);

		// 1 enables, 0 disables
		if (true == enable) {
			request.writeInt(1);
		} else {
			request.writeInt(0);
		}

		mMediaPlayer.invoke(request, reply);
		int result = reply.readInt();
		request.recycle();
		reply.recycle();
		// Same status rule: 0 means success.
		if (0 == result) {
			return true;
		} else {
			return false;
		}

	}

}
