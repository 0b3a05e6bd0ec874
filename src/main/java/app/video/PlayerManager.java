package app.video;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import app.webbridge.JsEventDispatcher;
import contract.PlayerCallback;
import contract.PlayerController;
import logging.Logger;
import player.PlayerFactory;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Semaphore;

/**
 * Static holder for a single shared player plus the views it is built with; initialize must run
 * before any player is requested.
 */
public abstract class PlayerManager {
  private final static String TAG = "PlayerAmbientContext";
  private static WeakReference activityRef;
  private static WeakReference viewRef;
  private static WeakReference dispatcherRef;
  private static Set listeners = new CopyOnWriteArraySet();
  private static volatile PlayerController player;
  private static int playerType = -1;
  private static boolean parametersSet;
  private static final Object lock = new Object();
  private static String drmScheme = "";
  private static String licenseUrl = "";

  public static synchronized void createPlayer(int type) {
    synchronized (lock) {
      // Reusing the same type while a player exists is a no-op, so callers can request a type
      // repeatedly.
      PlayerManager.createPlayerInstance(type, false);
    }
  }

  public static void reset() {
    clearReferences();
    listeners = new CopyOnWriteArraySet();
    parametersSet = false;
    // After reset the type is 0 rather than the initial -1, so the next lazy creation uses type 0.
    playerType = 0;
  }

  public static void initialize(Activity activity, ViewGroup viewGroup, JsEventDispatcher dispatcher) {
    setActivity(activity);
    setViewGroup(viewGroup);
    setDispatcher(dispatcher);
    parametersSet = true;
  }

  public static void addListener(PlayerCallback listener) {
    if (listener == null) return;
    listeners.add(listener);
  }

  public static PlayerController getPlayer() {
    return getOrCreatePlayer(true);
  }

  /**
   * Checked-then-locked: the outer null test avoids the lock once a player exists, and the second
   * test inside the lock stops two threads both creating one. The UI thread takes no lock, since a
   * thread holding it waits for the UI thread to build its player.
   */
  public static PlayerController getOrCreatePlayer(boolean createPlayer) {
    if (player == null) {
      // Thrown even when createPlayer is false, as long as no player exists and initialize was not
      // called.
      if (!parametersSet) throw new IllegalArgumentException("Player parameters are not set.");

      if (Looper.myLooper() == Looper.getMainLooper()) {
        if (createPlayer) PlayerManager.createPlayerInstance(playerType, false);
        return player;
      }
      synchronized (lock) {
        if (player == null && createPlayer) {
          PlayerManager.createPlayerInstance(playerType, false);
        }
      }
    }
    return player;
  }

  private static void notifyListeners() {
    for (Object listener : listeners) {
      ((PlayerCallback)listener).onPlayerCreated();
    }
  }

  /**
   * Blocks the caller until the UI thread has built the player; on the UI thread itself the
   * runnable runs at once.
   */
  private static void createPlayerInstance(int type, boolean reset) {
    if (!reset) {
      if (playerType == type && player != null) return;
    }
    Logger.getInstance().debug(TAG, "createPlayerInstancePrivate: " + type);
    // Zero permits, so acquire waits for the single release in the finally block, which happens
    // even if the factory throws.
    Semaphore semaphore = new Semaphore(0);
    // The player is built on the UI thread; wait here until it is ready.
    ((Activity) activityRef.get())
        .runOnUiThread(
            new Runnable() {
              @Override
              public void run() {
                try {
                  // The UI thread may have built this type since the request was posted.
                  if (!reset && playerType == type && player != null) return;
                  // The previous player is reset before the new one is built, so only one exists
                  // at a time.
                  releasePlayer();
                  PlayerManager.player =
                      PlayerFactory.createPlayerWithType(
                          (Activity) activityRef.get(),
                          (ViewGroup) viewRef.get(),
                          (JsEventDispatcher) dispatcherRef.get(),
                          type,
                          PlayerManager.drmScheme,
                          PlayerManager.licenseUrl
                          );
                  setPlayerType(type);
                } finally {
                  semaphore.release();
                }
              }
            });
    try {
      semaphore.acquire();
      // Listeners are told only after the UI thread finishes; if the wait is interrupted they are
      // not notified.
      notifyListeners();
    } catch (InterruptedException e) {
      e.printStackTrace();
      Thread.currentThread().interrupt();
    }
  }

  private static void setPlayerType(int type) {
    playerType = type;
  }

  private static void setActivity(Activity activity) {
    activityRef = new WeakReference(activity);
  }

  private static void setViewGroup(ViewGroup viewGroup) {
    viewRef = new WeakReference(viewGroup);
  }

  private static void setDispatcher(JsEventDispatcher dispatcher) {
    dispatcherRef = new WeakReference(dispatcher);
  }

  private static void releasePlayer() {
    if (player != null) {
      player.reset();
      player = null;
    }
  }

  /**
   * Also nulls the listener set; reset recreates it, but addListener after this alone would hit a
   * null set.
   */
  public static void clearReferences() {
    releasePlayer();

    if (listeners != null) {
      listeners.clear();
      listeners = null;
    }
    if (activityRef != null) {
      activityRef.clear();
      activityRef = null;
    }
    if (viewRef != null) {
      viewRef.clear();
      viewRef = null;
    }
    if (dispatcherRef != null) {
      dispatcherRef.clear();
      dispatcherRef = null;
    }
  }

  /**
   * Null values are ignored and the stored pair changes only if either differs; the result is
   * always true. The DRM scheme and licence URL are read when the next player is created.
   */
  public static boolean setDrm(String scheme, String url) {
    if (scheme != null && url != null
       && (!scheme.equals(drmScheme) || !url.equals(licenseUrl))){
      licenseUrl = url;
      drmScheme = scheme;
    }
    return true;
  }

  public static void postToPlayer(Runnable action) {
    // Requires an existing player; this does not create one.
    player.postAction(action);
  }
}
