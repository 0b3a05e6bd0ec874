/*
 * Robolectric tests that drive the "rcPlayer" JavaScript interface of the main activity's WebView
 * the way a page would, checking both what its methods return and which events reach the page.
 * Each test calls start() to reset static player state and launch the activity, then plays media
 * from a temporary HLS playlist, a local HTTP server or registered ShadowMediaPlayer data. The
 * paused main looper and the shadow clock move forward only through idle() and advance(). idle()
 * turns each newly loaded WebView URL into an entry of the shared events list, and tests clear
 * that list before the step they check. waitFor() and settle() also sleep in real time so that
 * work done on other threads can post back to the main looper.
 */
package app.webbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import app.device.DeviceUtils;
import app.device.ScreenSize;
import app.device.VideoRect;
import app.video.PlayerManager;
import bg.brasano.rc.tv.MainActivity;
import bg.brasano.rimex.tv.R;
import contract.PlayerController;

import com.brasano.webview.BroadcastListeners.NetworkChangeReceiver;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SubtitleView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The page's playback calls on "rcPlayer", with the events the page gets back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp")
public class PlaybackTest {
    /**
     * Group 1 captures the name from an initEvent('name') call, and groups 2 and 3 capture the
     * type and data from an eventType/eventData script. idle() records the name alone, or
     * "type:data", for example "playbackFinish:unable to start playback".
     */
    private static final Pattern EVENT =
            Pattern.compile("initEvent\\('([^']*)'|eventType = '([^']*)', eventData = '([^']*)'");
    /**
     * Port 1 on loopback; the tests only compare this string with what the DRM session manager's
     * callback holds, or pass it to play on the MediaPlayer device.
     */
    private static final String LICENCE = "http://127.0.0.1:1/licence";

    /**
     * Holds the playlist written by vod(); the rule removes it after each test.
     */
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    private MainActivity activity;
    private ViewGroup background;
    private ShadowWebView web;
    /**
     * Taken from the WebView's registered JavaScript interface in start(), so each launch gets
     * that activity's own bridge.
     */
    private PlayerJsBridge bridge;
    /**
     * Events in the order the WebView sent them; start() and the tests clear it so that each
     * assertion sees only the step under test.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Launches a fresh activity and brings it to the point where the page has finished loading;
     * theDeviceDecidesThePlayers calls it twice to relaunch after changing the build values.
     */
    private void start() {
        // These ids are static and outlive a test, so the player choice starts from the same
        // values on each launch.
        PlayerJsBridge.lastPlayerId = "";
        PlayerJsBridge.defaultPlayerId = "1";
        PlayerManager.setDrm("", ""); // no DRM kept from an earlier test
        ReflectionHelpers.setStaticField(DeviceUtils.class, "commandReceiver", null); // nor its command receiver
        // The launcher intent of the app's own package starts the activity as a home-screen launch
        // would.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Running the whole lifecycle up to visible() attaches the views to a window, so
        // background and webview can be found and laid out.
        activity = Robolectric.buildActivity(MainActivity.class, launch)
                .create().start().resume().visible().get();
        background = activity.findViewById(R.id.background);
        WebView webView = activity.findViewById(R.id.webview);
        web = shadowOf(webView);
        bridge = (PlayerJsBridge) web.getJavascriptInterface("rcPlayer");
        // The shadow WebView loads nothing, so the page-finished callback is fired by hand with
        // the URL the activity loaded, and idle() runs whatever it posts.
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
        idle();
        // Drops the start-up events so that tests see only what their own calls cause.
        events.clear();
    }

    /** Runs the main looper's due tasks, noting each event the WebView sends to the page. */
    private void idle() {
        // Runs one task at a time instead of idling all at once, because the shadow keeps only the
        // last loaded URL and an event loaded between two checks would otherwise be lost.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        String last = web.getLastLoadedUrl();
        while (!looper.isIdle()) {
            looper.runOneTask();
            String url = web.getLastLoadedUrl();
            // The == check compares references: a task that loads nothing leaves the same String
            // object and is not counted twice, while a newly loaded script is checked even if its
            // text matches the previous one. A URL that does not match the pattern adds nothing.
            Matcher m = EVENT.matcher(url == last || url == null ? "" : url);
            if (m.find()) {
                events.add(m.group(1) != null ? m.group(1) : m.group(2) + ":" + m.group(3));
            }
            last = url;
        }
    }

    /**
     * Moves the clock in steps of 100 ms and idles after each step, so delayed tasks run near
     * their due time and in order; for example, advance(7) takes 70 steps.
     */
    private void advance(int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            idle();
        }
    }

    /** Waits for the ExoPlayer stand-in's loader thread to report. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 1000 times with a 10 ms sleep, about ten seconds, and the final assertion
        // turns a timeout into a test failure instead of a hang.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            // The sleep lets the other thread make progress, and idle() then delivers whatever
            // that thread posted to the main looper.
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** An HLS playlist of 120.5 s with two audio renditions and one subtitle rendition. */
    private String vod() throws Exception {
        File f = temp.newFile("media.m3u8");
        // The segments are 60.0 s plus 60.5 s; the renditions are listed in the order that
        // getMediaTracks reports them in mediaTracksAreListedAndPicked.
        Files.write(f.toPath(), String.join("\n", "#EXTM3U",
                "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"Bulgarian\",LANGUAGE=\"bul\",URI=\"bul.m3u8\"",
                "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"English\",LANGUAGE=\"eng\",URI=\"eng.m3u8\"",
                "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"s\",NAME=\"Deutsch\",LANGUAGE=\"deu\",URI=\"deu.m3u8\"",
                "#EXTINF:60.0,", "s0.ts", "#EXTINF:60.5,", "s1.ts", "#EXT-X-ENDLIST").getBytes("UTF-8"));
        // The absolute file URL is returned so that tests can compare it with getCurrentUrl().
        return "file://" + f.getAbsolutePath();
    }

    /**
     * Starts the playlist and blocks until the page has been told playbackStart, so callers begin
     * from a playing state.
     */
    private String playVod() throws Exception {
        String url = vod();
        bridge.play(url);
        waitFor(() -> events.contains("playbackStart"));
        return url;
    }

    /**
     * Searches from the last child down and returns the highest index of that type, or -1 if there
     * is none. By default a ViewGroup draws later children over earlier ones, so comparing two
     * results tells which view is in front.
     */
    private int indexOf(Class<?> type) {
        for (int i = background.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(background.getChildAt(i))) return i;
        }
        return -1;
    }

    @Test
    public void playStartsTheMediaAndReportsIt() throws Exception {
        start();
        String url = playVod();
        advance(10);

        // After ten seconds of clock time, the 120.5 s playlist reports state 1, a duration of 120
        // and position 10.
        assertTrue(bridge.isPlaying());
        assertEquals(1, bridge.state());
        assertEquals(120, bridge.duration());
        assertEquals(10, bridge.getCurrentPos());
        assertEquals(url, bridge.getCurrentUrl());
    }

    @Test
    public void pauseHoldsThePositionPlayResumesItStopEndsIt() throws Exception {
        start();
        playVod();
        advance(10);
        events.clear();

        bridge.pause();
        // Five seconds pass while paused, with no event, and getCurrentPos reports -1 in the
        // paused state.
        advance(5);
        assertEquals(Arrays.asList(), events);
        assertFalse(bridge.isPlaying());
        assertEquals(2, bridge.state());
        assertEquals(-1, bridge.getCurrentPos());

        bridge.play();
        idle();
        assertTrue(events.contains("playbackResume"));
        // Resuming returns to 10, not 15, because the paused seconds did not move the position.
        assertEquals(10, bridge.getCurrentPos());

        bridge.stop();
        assertFalse(bridge.isPlaying());
        assertEquals(-1, bridge.getCurrentPos());
    }

    @Test
    public void setCurrentPosSeeksOnlyOnceTheMediaIsReady() throws Exception {
        start();
        bridge.play(vod());
        // This seek comes before the media is ready and must be dropped, so the position is still
        // 0 once playback starts.
        bridge.setCurrentPos(30);
        waitFor(() -> events.contains("playbackStart"));
        assertEquals(0, bridge.getCurrentPos());

        bridge.setCurrentPos(30);
        assertEquals(30, bridge.getCurrentPos());
    }

    @Test
    public void theEndOfTheMediaTellsPlaybackFinish() throws Exception {
        start();
        playVod();
        // Seeks to 118 of 120.5 s, so three seconds of clock reach the end; the list is cleared
        // after the seek so that only the end event is compared.
        bridge.setCurrentPos(118);
        events.clear();

        advance(3);
        assertEquals(Arrays.asList("playbackFinish"), events);
        assertFalse(bridge.isPlaying());
    }

    @Test
    public void aStreamThatStartedAndRebuffersIsNotAFailedStart() throws Exception {
        start();
        playVod();
        advance(5);
        events.clear();

        // the stream stalls just before the sixth second
        SimpleExoPlayer exo = ReflectionHelpers.getField(PlayerManager.getPlayer(), "player");
        // The player has no public way to force a stall, so its internal setState is called to put
        // it into STATE_BUFFERING.
        ReflectionHelpers.callInstanceMethod(exo, "setState",
                ReflectionHelpers.ClassParameter.from(int.class, Player.STATE_BUFFERING));
        advance(2);
        // No playbackFinish "unable to start playback" appears, although
        // mediaThatFailsTellsThePageWhy shows that this reason is given after 6 s when a stream
        // never starts.
        assertEquals(Arrays.asList(), events);
        assertEquals(Player.STATE_BUFFERING, exo.getPlaybackState());
    }

    @Test
    public void aNetworkChangeLeavesAPausedOrFinishedStreamAlone() throws Exception {
        start();
        playVod();
        // The current player is also a network-type listener, so calling it directly stands for
        // the receiver reporting a change of network.
        NetworkChangeReceiver.NetworkTypeListener player =
                (NetworkChangeReceiver.NetworkTypeListener) PlayerManager.getPlayer();
        bridge.pause();
        events.clear();
        player.onNetworkTypeChanged(ConnectivityManager.TYPE_WIFI);
        settle();
        assertEquals(Arrays.asList(), events);
        assertFalse(bridge.isPlaying());

        bridge.play();
        bridge.setCurrentPos(118);
        advance(3);
        // Only the last event is checked, because the resume and the seek may add events before
        // the end is reached.
        assertEquals("playbackFinish", events.get(events.size() - 1));
        events.clear();
        player.onNetworkTypeChanged(ConnectivityManager.TYPE_ETHERNET);
        settle();
        assertEquals(Arrays.asList(), events);
        assertFalse(bridge.isPlaying());
    }

    /** Gives a reload that the player may have started the time to report. */
    private void settle() throws InterruptedException {
        // Waits a fixed 30 rounds of 10 ms with no condition, because these checks expect nothing
        // to happen and there is nothing to wait for.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    @Test
    public void theExoPlayerIsResetFromAnotherThread() throws Exception {
        start();
        playVod();
        PlayerController player = PlayerManager.getPlayer();
        List<Throwable> failures = new ArrayList<>();
        // Calls reset off the main thread and collects anything it throws; the list is read only
        // after the thread has ended.
        Thread other = new Thread(() -> {
            try {
                player.reset();
            } catch (Throwable e) {
                failures.add(e);
            }
        });
        other.start();
        // The main looper keeps running while the other thread is alive, so any work that reset
        // posts to the main thread can complete and the thread can finish.
        while (other.isAlive()) {
            idle();
        }
        assertEquals(Arrays.asList(), failures);
        // After the reset, neither the video surface nor the subtitle view is left in the
        // background layout.
        assertEquals(-1, indexOf(SurfaceView.class));
        assertEquals(-1, indexOf(SubtitleView.class));
    }

    @Test
    public void mediaThatFailsTellsThePageWhy() throws Exception {
        start();
        bridge.play("file:///nonexistent/media.m3u8");
        waitFor(() -> !events.isEmpty());
        // A missing file reaches the page as an androidError event whose data begins with the
        // exception's class name.
        assertTrue(events.get(0).startsWith("androidError:java.io.FileNotFoundException"));
        events.clear();

        // a server that never answers: the player gives up after 6 s
        CountDownLatch hold = new CountDownLatch(1);
        // Port 0 lets the system pick a free port; each request is held in the handler until the
        // latch is released.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await() cleared.
                Thread.currentThread().interrupt();
            }
            exchange.close();
        });
        server.start();
        try {
            bridge.play("http://127.0.0.1:" + server.getAddress().getPort() + "/live.m3u8");
            // Seven seconds of clock is past the 6 s limit, and the single expected event shows
            // that no playbackStart came first.
            advance(7);
            assertEquals(Arrays.asList("playbackFinish:unable to start playback"), events);
            assertFalse(bridge.isPlaying());
        } finally {
            // Releasing the latch before stopping lets the held handler return, so server.stop
            // does not wait on it.
            hold.countDown();
            server.stop(0);
        }
    }

    @Test
    public void mediaTracksAreListedAndPicked() throws Exception {
        start();
        playVod();

        // The two audio renditions come back as indices 1000 and 1100 and the subtitle as 3000,
        // each with its LANGUAGE attribute from the playlist.
        assertEquals("[{ \"language\": \"bul\", \"index\": 1000, \"type\": \"audio\" },"
                + "{ \"language\": \"eng\", \"index\": 1100, \"type\": \"audio\" },"
                + "{ \"language\": \"deu\", \"index\": 3000, \"type\": \"subtitle\" }]",
                bridge.getMediaTracks());

        bridge.setAudioTrackByIndex(1100);
        bridge.setSubtitleTrackByIndex(3000);
        // Picking by index is checked through the track selector, whose preferred audio and text
        // languages become those of the chosen tracks.
        DefaultTrackSelector selector = ReflectionHelpers.getField(PlayerManager.getPlayer(), "trackSelector");
        assertEquals("eng", selector.getParameters().preferredAudioLanguage);
        assertEquals("deu", selector.getParameters().preferredTextLanguage);
    }

    @Test
    public void drmSchemeAndLicenceReachTheExoPlayer() throws Exception {
        // The build values are set before start() because the launch decides which players are
        // offered; with these values, both player ids are available.
        ShadowBuild.setManufacturer("amlogic");
        ShadowBuild.setModel("nexbox-a95x");
        start();
        bridge.play(vod(), "widevine", LICENCE);
        waitFor(() -> events.contains("playbackStart"));
        DefaultDrmSessionManager drm = ReflectionHelpers.getField(PlayerManager.getPlayer(), "drmSessionManager");
        assertEquals(C.WIDEVINE_UUID, drm.getUuid());
        assertEquals(LICENCE, drm.getCallback().getLicenseUrl());

        // a player created later is built with them too
        bridge.setCurrentPlayer("2");
        bridge.setCurrentPlayer("1");
        drm = ReflectionHelpers.getField(PlayerManager.getPlayer(), "drmSessionManager");
        assertEquals(LICENCE, drm.getCallback().getLicenseUrl());
    }

    @Test
    public void setViewportPlacesTheVideoAndBringsItToFrontOrBack() throws Exception {
        start();
        playVod();

        // Screen size comes from the class's 1920x1080 qualifiers. Letterboxed into 800x600, the
        // result is a 16:9 picture of 800x450 with (600 - 450) / 2 = 75 on top, 1920 - 800 = 1120
        // on the right and 1080 - 75 - 450 = 555 at the bottom. With the last argument true, the
        // video sits above the WebView.
        bridge.setViewport(0, 0, 800, 600, "letterbox", true);
        SurfaceView surface = (SurfaceView) background.getChildAt(indexOf(SurfaceView.class));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surface.getLayoutParams();
        assertEquals(Arrays.asList(800, 450, 0, 75, 1120, 555), Arrays.asList(params.width, params.height,
                params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));
        assertTrue(indexOf(SurfaceView.class) > indexOf(WebView.class));

        bridge.playerBringToBack();
        idle();
        assertTrue(indexOf(SurfaceView.class) < indexOf(WebView.class));

        bridge.playerBringToFront();
        // The five-argument form leaves the video behind the WebView even right after
        // playerBringToFront, and "fit" with the full-screen box gives a size of 1920x1080.
        bridge.setViewport(0, 0, 1920, 1080, "fit");
        idle();
        assertTrue(indexOf(SurfaceView.class) < indexOf(WebView.class));
        assertEquals(1920, surface.getLayoutParams().width);
        assertEquals(1080, surface.getLayoutParams().height);
    }

    @Test
    public void setCurrentPlayerSwitchesBetweenTheAvailablePlayers() {
        ShadowBuild.setManufacturer("amlogic");
        ShadowBuild.setModel("nexbox-a95x");
        start();
        // With these build values, both players are listed by name with their ids.
        assertEquals("{\"ExoPlayer\" : \"1\", \"RcPlayer\" : \"2\"}", bridge.getAvailablePlayers());

        bridge.setCurrentPlayer("2");
        assertEquals(2, PlayerManager.getPlayer().getPlayerType());
        // Player 2 uses no SubtitleView in the background layout.
        assertEquals(-1, indexOf(SubtitleView.class));
        // Id "3" is not among the available players, so the current player stays type 2.
        bridge.setCurrentPlayer("3");
        assertEquals(2, PlayerManager.getPlayer().getPlayerType());
        bridge.setCurrentPlayer("1");
        assertEquals(1, PlayerManager.getPlayer().getPlayerType());
    }

    @Test
    public void theDeviceDecidesThePlayers() {
        start();
        assertEquals("{\"ExoPlayer\" : \"1\"}", bridge.getAvailablePlayers());
        assertEquals(1, PlayerManager.getPlayer().getPlayerType());

        // With a different manufacturer, the relaunch offers only player 2 and makes it the
        // current player.
        ShadowBuild.setManufacturer("selnelor");
        start();
        assertEquals("{\"RcPlayer\" : \"2\"}", bridge.getAvailablePlayers());
        assertEquals(2, PlayerManager.getPlayer().getPlayerType());
    }

    @Test
    public void mediaPlayerOfASetTopBoxPlaysBuffersFailsAndTakesDrm() {
        ShadowBuild.setManufacturer("selnelor");
        ShadowBuild.setModel("a312");
        start();
        String url = "http://127.0.0.1:1/movie.mp4";
        // Ninety seconds of media with a 500 ms preparation delay. The buffer underrun starts at
        // 10 s and lasts 3 s, and the error comes at 20 s, keyed by the URL the bridge will open.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(90000, 500);
        info.scheduleBufferUnderrunAtOffset(10000, 3000);
        info.scheduleErrorAtOffset(20000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        // the device creates the video and subtitle surfaces
        Surface created = new Surface(new SurfaceTexture(0));
        // Robolectric's fake holders never create a surface by themselves, so every callback
        // registered on each SurfaceView gets surfaceCreated with a holder that returns a Surface
        // backed by a SurfaceTexture.
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return created;
            }
        };
        for (int i = 0; i < background.getChildCount(); i++) {
            if (background.getChildAt(i) instanceof SurfaceView) {
                SurfaceView view = (SurfaceView) background.getChildAt(i);
                for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                    callback.surfaceCreated(holder);
                }
            }
        }

        bridge.play(url);
        // One second of clock covers the 500 ms preparation delay, so only playbackStart has
        // arrived.
        advance(1);
        assertEquals(Arrays.asList("playbackStart"), events);
        assertEquals(90, bridge.duration());
        assertEquals(url, bridge.getCurrentUrl());
        bridge.setCurrentPos(5);
        idle();
        assertEquals(5, bridge.getCurrentPos());

        // From position 5, the media reaches 10 s after five seconds, stalls for three seconds,
        // and is at 12 s when these ten seconds end, giving bufferEmpty and then playbackResume.
        advance(10);
        assertEquals(Arrays.asList("playbackStart", "bufferEmpty", "playbackResume"), events);
        // The next ten seconds take the media past 20 s, where the scheduled error ends playback
        // with its what and extra names as the reason.
        advance(10);
        assertEquals("playbackFinish:MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO", events.get(3));
        assertFalse(bridge.isPlaying());

        events.clear();
        // The media info is keyed by URL, so the same entry serves this DRM call, and this player
        // still starts it.
        bridge.play(url, "widevine", LICENCE);
        advance(1);
        assertEquals(Arrays.asList("playbackStart"), events);

        // stopped, play starts the same media again
        bridge.stop();
        events.clear();
        bridge.play();
        advance(1);
        assertEquals(Arrays.asList("playbackStart"), events);
        assertTrue(bridge.isPlaying());
    }

    @Test
    public void videoViewPlayerTellsThePage() throws Exception {
        start();
        // Type 3 puts a VideoView into the background layout, which the bridge then drives.
        PlayerManager.createPlayer(3);
        String url = "http://127.0.0.1:1/movie.mp4";
        bridge.play(url);
        VideoView view = (VideoView) background.getChildAt(indexOf(VideoView.class));
        ShadowVideoView shadow = shadowOf(view);
        assertEquals(url, shadow.getVideoURIString());
        assertEquals(url, bridge.getCurrentUrl());

        // the device's VideoView reports on its media
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(90000, 0));
        MediaPlayer media = new MediaPlayer();
        media.setDataSource(url);
        media.prepare();
        shadow.getOnPreparedListener().onPrepared(media);
        // The info listener is read from VideoView's own field, since the buffering start and end
        // calls have to reach the bridge through it.
        MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(view, "mOnInfoListener");
        info.onInfo(media, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        info.onInfo(media, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        shadow.getOnCompletionListener().onCompletion(media);
        idle();
        assertEquals(Arrays.asList("playbackStart", "bufferEmpty", "playbackResume", "playbackFinish"), events);

        bridge.playerBringToFront();
        // playerBringToFront moves the VideoView above the WebView in the drawing order.
        assertTrue(indexOf(VideoView.class) > indexOf(WebView.class));

        // paused, play goes on with the opened media rather than opening it again
        view.start();
        bridge.pause();
        bridge.play();
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
    }

    @Test
    public void videoRectFitsZoomsOrLetterboxes() {
        // Screen size is measured on a plain activity, which gets the class's 1920x1080
        // qualifiers.
        ScreenSize screen = ScreenSize.measure(Robolectric.buildActivity(Activity.class).setup().get());
        // a 2:1 video in a box narrower (1200x900), then wider (1200x400) than the video
        assertEquals(Arrays.asList(1200, 900, 10, 20, 700, 170), layout(900, "fit", screen));
        // Zoom fills the height: 900 * 2 = 1800 wide, centred with left = 20 - (1800 - 1200) / 2 =
        // -280 and right = 1920 + 280 - 1800 = 400.
        assertEquals(Arrays.asList(1800, 900, 10, -280, 400, 170), layout(900, "zoom", screen));
        // Letterbox fits the width: 1200 / 2 = 600 high, centred with top = 10 + (900 - 600) / 2 =
        // 160 and bottom = 1080 - 160 - 600 = 320.
        assertEquals(Arrays.asList(1200, 600, 160, 20, 700, 320), layout(900, "letterbox", screen));
        // In the 400-high box, zoom fills the width, 600 high, so top = 10 - (600 - 400) / 2 = -90
        // and bottom = 1080 + 90 - 600 = 570.
        assertEquals(Arrays.asList(1200, 600, -90, 20, 700, 570), layout(400, "zoom", screen));
        // Letterbox fits the height, 800 wide, so left = 20 + (1200 - 800) / 2 = 220 and right =
        // 1920 - 220 - 800 = 900.
        assertEquals(Arrays.asList(800, 400, 10, 220, 900, 670), layout(400, "letterbox", screen));
    }

    private static List<Integer> layout(int boxHeight, String mode, ScreenSize screen) {
        // The arguments after the 2:1 aspect place the box with top 10 and left 20, as the right
        // and bottom values in the expected lists show.
        VideoRect r = VideoRect.computeLayout(2f, 10, 20, 1200, boxHeight, mode, screen);
        // Lists top before left, the order the expected lists in videoRectFitsZoomsOrLetterboxes
        // are written in.
        return Arrays.asList(r.getWidth(), r.getHeight(), r.getTop(), r.getLeft(), r.getRight(), r.getBottom());
    }
}
