/*
 * Gives one set of media player calls over a player of any type by looking up each method by name
 * on the player's runtime class and invoking it through reflection. The player only needs public
 * methods with the matching names and parameter types, and no shared supertype is required. The
 * nested adapter classes implement the listener interfaces of both MediaPlayer and HiMediaPlayer,
 * so one adapter object can be passed to whichever player is wrapped, and each adapter routes both
 * callbacks into one abstract method.
 */
package com.selnelor.dlna.util.mediaplayer;

import android.media.MediaPlayer;
import android.os.Parcel;
import android.view.SurfaceHolder;

import com.selnelor.android.mediaplayer.HiMediaPlayer;

import java.lang.reflect.Method;

public class MediaPlayerTemplate<T> {

	private static final String TAG = "MediaPlayerTemplate";
	/**
	 * A null player makes every call throw IllegalArgumentException, because getClass fails inside
	 * the try.
	 */
	private T mediaPlayer;
	
	public MediaPlayerTemplate(T player) {
		this.mediaPlayer = player;
	}
	
	
	/**
	 * Calls the public no-argument method of that name and unboxes its result, and getMethod also
	 * finds inherited public methods. Any failure is rethrown as IllegalArgumentException with the
	 * original as cause: a missing method, an exception thrown inside the player (wrapped as
	 * InvocationTargetException), or a null or non-Integer result.
	 */
	private int getRetIntByName(String name) {
		Method method;
		try {
			method = mediaPlayer.getClass().getMethod(name);
			return (Integer) method.invoke(mediaPlayer);
		}catch (Exception e) {
			throw new IllegalArgumentException("No such method.", e);
		}
	}
	
	/**
	 * Position and duration both go through getRetIntByName, so the player needs no-argument
	 * methods returning int.
	 */
	public int getCurrentPosition() {
		return getRetIntByName("getCurrentPosition");
	}

	public int getDuration() {
		return getRetIntByName("getDuration");
	}

	public T getMediaPlayer() {
		return mediaPlayer;
	}

	/**
	 * Looks up invoke with exactly two Parcel parameters and returns its int result; a method with
	 * other parameter types is not matched.
	 */
	public int invoke(Parcel request, Parcel reply) {
		Method method;
		try {
			method = mediaPlayer.getClass().getMethod("invoke", Parcel.class, Parcel.class);
			return (Integer) method.invoke(mediaPlayer, request, reply);
		}catch (Exception e) {
			throw new IllegalArgumentException("No such method.", e);
		}
	}

	public boolean isPlaying() {
		Method method;
		try {
			method = mediaPlayer.getClass().getMethod("isPlaying");
			return (Boolean) method.invoke(mediaPlayer);
		}catch (Exception e) {
			throw new IllegalArgumentException("No such method.", e);
		}
	}

	public void pause() {
		Method method;
		try {
			method = mediaPlayer.getClass().getMethod("pause");
			method.invoke(mediaPlayer);
		}catch (Exception e) {
			throw new IllegalArgumentException("No such method.", e);
		}
	}

	public void prepare() {
		Method method;
		try {
			method = mediaPlayer.getClass().getMethod("prepare");
			method.invoke(mediaPlayer);
		}catch (Exception e) {
			throw new IllegalArgumentException("No such method.", e);
		}
	}

	public void prepareAsync() {
		Method method;
		try {
			method = mediaPlayer.getClass().getMethod("prepareAsync");
			method.invoke(mediaPlayer);
		}catch (Exception e) {
			throw new IllegalArgumentException("No such method.", e);
		}
	}

	public void release() {
		Method method;
		try {
			method = mediaPlayer.getClass().getMethod("release");
			method.invoke(mediaPlayer);
		}catch (Exception e) {
			throw new IllegalArgumentException("No such method.", e);
		}
	}

	public void reset() {
		Method method;
		try {
			method = mediaPlayer.getClass().getMethod("reset");
			method.invoke(mediaPlayer);
		}catch (Exception e) {
			throw new IllegalArgumentException("No such method.", e);
		}
	}

	public void seekTo(int msec) {
		Method method;
		try {
			// getMethod matches parameter types exactly, so the player must declare seekTo(int); a
			// player with only seekTo(long) would not be found.
			method = mediaPlayer.getClass().getMethod("seekTo", int.class);
			method.invoke(mediaPlayer, msec);
		}catch (Exception e) {
			throw new IllegalArgumentException("No such method.", e);
		}
	}

	public void setDataSource(String path) {
		Method method;
		try {
			// Only the String overload is looked up, so the player's other setDataSource overloads
			// cannot be reached from here.
			method = mediaPlayer.getClass().getMethod("setDataSource", String.class);
			method.invoke(mediaPlayer, path);
		}catch (Exception e) {
			throw new IllegalArgumentException("No such method.", e);
		}
	}

	public void setDisplay(SurfaceHolder holder) {
		Method method;
		try {
			method = mediaPlayer.getClass().getMethod("setDisplay", SurfaceHolder.class);
			method.invoke(mediaPlayer, holder);
		}catch (Exception e) {
			throw new IllegalArgumentException("No such method.", e);
		}
	}

	public void setOnBufferingUpdateAdapter(OnBufferingUpdateAdapter adapter) {
		Method method;
		try {
			// The listener type is resolved by name as a nested interface of the runtime class.
			// For example, for a player of class android.media.MediaPlayer it loads
			// android.media.MediaPlayer$OnBufferingUpdateListener. If the runtime class does not
			// itself declare that nested type, Class.forName fails, and this surfaces as
			// IllegalArgumentException.
			method = mediaPlayer.getClass().getMethod("setOnBufferingUpdateListener",
					Class.forName(mediaPlayer.getClass().getName() + "$OnBufferingUpdateListener"));
			// The adapter implements both players' listener interfaces, so it passes the parameter
			// type check of either setter.
			method.invoke(mediaPlayer, adapter);
		}catch (Exception e) {
			throw new IllegalArgumentException("No such method.", e);
		}
	}

	public void setOnCompletionAdapter(OnCompletionAdapter adapter) {
		Method method;
		try {
			method = mediaPlayer.getClass().getMethod("setOnCompletionListener",
					Class.forName(mediaPlayer.getClass().getName() + "$OnCompletionListener"));
			method.invoke(mediaPlayer, adapter);
		}catch (Exception e) {
			throw new IllegalArgumentException("No such method.", e);
		}
	}

	public void setOnErrorAdapter(OnErrorAdapter adapter) {
		Method method;
		try {
			method = mediaPlayer.getClass().getMethod("setOnErrorListener",
					Class.forName(mediaPlayer.getClass().getName() + "$OnErrorListener"));
			method.invoke(mediaPlayer, adapter);
		}catch (Exception e) {
			throw new IllegalArgumentException("No such method.", e);
		}
	}

	public void setOnInfoAdapter(OnInfoAdapter adapter) {
		Method method;
		try {
			method = mediaPlayer.getClass().getMethod("setOnInfoListener",
					Class.forName(mediaPlayer.getClass().getName() + "$OnInfoListener"));
			method.invoke(mediaPlayer, adapter);
		}catch (Exception e) {
			throw new IllegalArgumentException("No such method.", e);
		}
	}

	public void setOnPreparedAdapter(OnPreparedAdapter adapter) {
		Method method;
		try {
			method = mediaPlayer.getClass().getMethod("setOnPreparedListener",
					Class.forName(mediaPlayer.getClass().getName() + "$OnPreparedListener"));
			method.invoke(mediaPlayer, adapter);
		}catch (Exception e) {
			throw new IllegalArgumentException("No such method.", e);
		}
	}

	public void setOnSeekCompleteAdapter(OnSeekCompleteAdapter adapter) {
		Method method;
		try {
			method = mediaPlayer.getClass().getMethod("setOnSeekCompleteListener",
					Class.forName(mediaPlayer.getClass().getName() + "$OnSeekCompleteListener"));
			method.invoke(mediaPlayer, adapter);
		}catch (Exception e) {
			throw new IllegalArgumentException("No such method.", e);
		}
	}

	public void start() {
		Method method;
		try {
			method = mediaPlayer.getClass().getMethod("start");
			method.invoke(mediaPlayer);
		}catch (Exception e) {
			throw new IllegalArgumentException("No such method.", e);
		}
	}

	public void stop() {
		Method method;
		try {
			method = mediaPlayer.getClass().getMethod("stop");
			method.invoke(mediaPlayer);
		}catch (Exception e) {
			throw new IllegalArgumentException("No such method.", e);
		}
	}
	
	/**
	 * Final bridges for both player types forward to one generic method, so subclasses override
	 * only onBufferingUpdateAdapter and receive the player object that raised the event.
	 */
	public abstract static class OnBufferingUpdateAdapter implements MediaPlayer.OnBufferingUpdateListener,
	HiMediaPlayer.OnBufferingUpdateListener{
		@Override
		final public void onBufferingUpdate(MediaPlayer mp, int percent) {
			onBufferingUpdateAdapter(mp, percent);
		}
		
		@Override
		final public void onBufferingUpdate(HiMediaPlayer mp, int percent) {
			onBufferingUpdateAdapter(mp, percent);
		}
		
		/**
		 * PlayerT is inferred at each call, as MediaPlayer or HiMediaPlayer in the bridges above.
		 * An implementation receives the player with no bound, so it must test the player's type
		 * itself before using calls specific to that type.
		 */
		abstract public <PlayerT> void onBufferingUpdateAdapter(PlayerT mp, int percent);
	}
	
	public abstract static class OnCompletionAdapter implements MediaPlayer.OnCompletionListener,
	HiMediaPlayer.OnCompletionListener {
		@Override
		final public void onCompletion(MediaPlayer mp) {
			onCompletionAdapter(mp);
		}
		
		@Override
		final public void onCompletion(HiMediaPlayer mp) {
			onCompletionAdapter(mp);
		}
		
		abstract public <PlayerT> void onCompletionAdapter(PlayerT mp);
	}
	
	/**
	 * The boolean returned by onErrorAdapter goes back unchanged to whichever player called
	 * onError.
	 */
	public abstract static class OnErrorAdapter implements MediaPlayer.OnErrorListener,
	HiMediaPlayer.OnErrorListener {
		@Override
		final public boolean onError(MediaPlayer mp, int what, int extra) {
			return onErrorAdapter(mp, what, extra);
		}
		
		@Override
		final public boolean onError(HiMediaPlayer mp, int what, int extra) {
			return onErrorAdapter(mp, what, extra);
		}
		
		abstract public <PlayerT> boolean onErrorAdapter(PlayerT mp, int what, int extra);
	}
	
	/**
	 * Same pattern as OnErrorAdapter: the onInfoAdapter result goes back to the calling player.
	 */
	public abstract static class OnInfoAdapter implements MediaPlayer.OnInfoListener,
	HiMediaPlayer.OnInfoListener {
		@Override
		final public boolean onInfo(MediaPlayer mp, int what, int extra) {
			return onInfoAdapter(mp, what, extra);
		}
		
		@Override
		final public boolean onInfo(HiMediaPlayer mp, int what, int extra) {
			return onInfoAdapter(mp, what, extra);
		}
		
		abstract public <PlayerT> boolean onInfoAdapter(PlayerT mp, int what, int extra);
	}
	
	public abstract static class OnPreparedAdapter implements MediaPlayer.OnPreparedListener,
	HiMediaPlayer.OnPreparedListener {
		@Override
		final public void onPrepared(MediaPlayer mp) {
			onPreparedAdapter(mp);
		}
		
		@Override
		final public void onPrepared(HiMediaPlayer mp) {
			onPreparedAdapter(mp);
		}
		
		abstract public <PlayerT> void onPreparedAdapter(PlayerT mp);
	}
	
	/**
	 * Same dual bridge as the other adapters, here for seek completion.
	 */
	public abstract static class OnSeekCompleteAdapter implements MediaPlayer.OnSeekCompleteListener,
	HiMediaPlayer.OnSeekCompleteListener {
		@Override
		final public void onSeekComplete(MediaPlayer mp) {
			onSeekCompleteAdapter(mp);
		}
		
		@Override
		final public void onSeekComplete(HiMediaPlayer mp) {
			onSeekCompleteAdapter(mp);
		}
		
		abstract public <PlayerT> void onSeekCompleteAdapter(PlayerT mp);
	}
}
