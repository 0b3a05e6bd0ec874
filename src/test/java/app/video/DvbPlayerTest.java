package app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.tv.ITvInputManager;
import android.media.tv.TvContract;
import android.media.tv.TvInputInfo;
import android.media.tv.TvTrackInfo;
import android.media.tv.TvView;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;

import app.device.TvChannel;
import contract.PlayerController;
import tvinput.TvInputDevice;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DvbPlayerTest.ShadowTvInputInfoBuilder.class)
public class DvbPlayerTest {

    /** An input's values come from its app's meta-data XML, which the host lacks: the run sets them on the Builder. */
    @Implements(value = TvInputInfo.Builder.class, isInAndroidSdk = false)
    public static class ShadowTvInputInfoBuilder {
        /**
         * The empty body replaces the parse, so Builder.build needs no service XML, and the tuner
         * count and recording flag come from the Builder calls in setUp instead.
         */
        @Implementation
        protected void parseServiceMetadata(int inputType) {
        }
    }

    /** The TV provider of the run: channel rows (_id, input, number, name) served per input, and no programs. */
    public static class Channels extends ContentProvider {
        /**
         * Each row is {_id, input id, display number, display name}, and _id also serves as the
         * service id.
         */
        final List<Object[]> rows = new ArrayList<>();
        /**
         * Keeps the last programs cursor handed out, so a test can check that the caller closed
         * it.
         */
        MatrixCursor programs;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Program queries get an empty cursor with only a title column.
            if ("program".equals(uri.getLastPathSegment())) {
                return programs = new MatrixCursor(new String[] {TvContract.Programs.COLUMN_TITLE});
            }
            // Any other URI answers null.
            if (!"channel".equals(uri.getLastPathSegment())) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(new String[] {TvContract.Channels._ID,
                    TvContract.Channels.COLUMN_INPUT_ID, TvContract.Channels.COLUMN_DISPLAY_NUMBER,
                    TvContract.Channels.COLUMN_DISPLAY_NAME, TvContract.Channels.COLUMN_ORIGINAL_NETWORK_ID,
                    TvContract.Channels.COLUMN_TRANSPORT_STREAM_ID, TvContract.Channels.COLUMN_SERVICE_ID,
                    TvContract.Channels.COLUMN_TYPE, TvContract.Channels.COLUMN_VIDEO_FORMAT});
            for (Object[] row : rows) {
                // Only rows whose input id equals the "input" query parameter are returned. With
                // setUp's rows, ids 7 and 8 match and 9 does not.
                if (row[1].equals(uri.getQueryParameter("input"))) {
                    // Network id 1 and stream id 2 are constant, and every row is DVB-T at 1080i.
                    cursor.addRow(new Object[] {row[0], row[1], row[2], row[3], 1, 2, row[0],
                            TvContract.Channels.TYPE_DVB_T, TvContract.Channels.VIDEO_FORMAT_1080I});
                }
            }
            return cursor;
        }

        /**
         * Returning true lets the provider count as started.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Channel 7 is the "World News" row and the channel the tracks are put on.
     */
    private static final Uri NEWS = TvContract.buildChannelUri(7);
    private TvInputDevice device;
    private String inputId;
    private Activity activity;
    private Channels channels;
    private FrameLayout container;
    private int prepared;
    private final List<String> errors = new ArrayList<>();

    @Before
    public void setUp() {
        device = new TvInputDevice();
        ShadowServiceManager.addBinderService(Context.TV_INPUT_SERVICE, ITvInputManager.class, device);
        // TvChannel keeps the first TvInputManager of the process; each test has its own device
        ReflectionHelpers.setStaticField(TvChannel.class, "tvInputManager", null);
        // setup drives the activity to resumed before the container is set as its content.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        // The input id the builder derives comes from this package and service name.
        service.serviceInfo.packageName = "com.example.dvb";
        service.serviceInfo.name = "com.example.dvb.DvbInputService";
        service.serviceInfo.applicationInfo = new ApplicationInfo();
        TvInputInfo input = new TvInputInfo.Builder(activity, service).setTunerCount(1).setCanRecord(true).build();
        device.addInput(input);
        inputId = input.getId();
        // Registering under TvContract.AUTHORITY makes TV provider queries land on this provider.
        channels = Robolectric.setupContentProvider(Channels.class, TvContract.AUTHORITY);
        channels.rows.add(new Object[] {7, inputId, "1", "World News"});
        channels.rows.add(new Object[] {8, inputId, "2", "Sport"});
        // The third row belongs to another input and must not be listed.
        channels.rows.add(new Object[] {9, "com.example.other/.Input", "3", "Other News"});
        // Track ids sort case-sensitively as "Audio-1" < "audio-2" < "sub" < "video", which gives
        // the order getTracksJson is expected to produce.
        device.putTracks(NEWS, Arrays.asList(
                new TvTrackInfo.Builder(TvTrackInfo.TYPE_AUDIO, "audio-2").setLanguage("eng").build(),
                new TvTrackInfo.Builder(TvTrackInfo.TYPE_VIDEO, "video").build(),
                new TvTrackInfo.Builder(TvTrackInfo.TYPE_SUBTITLE, "sub").setLanguage("deu").build(),
                new TvTrackInfo.Builder(TvTrackInfo.TYPE_AUDIO, "Audio-1").setLanguage("bul").build()));
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // The reset comes first, so the player and state left by an earlier test don't carry over.
        PlayerManager.reset();
        PlayerManager.initialize(activity, container, null);
    }

    private PlayerController dvbPlayer() {
        // Type 4 selects DvbPlayer.
        PlayerManager.createPlayer(4);
        PlayerController player = PlayerManager.getPlayer();
        player.setPreparedListener(() -> prepared++);
        player.setErrorListener(errors::add);
        return player;
    }

    private void idle(int seconds) {
        // Advances the looper clock by the given seconds and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private int tvViews() {
        int count = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            // Only direct TvView children of the container count.
            count += container.getChildAt(i) instanceof TvView ? 1 : 0;
        }
        return count;
    }

    @Test
    public void loadChannelsReadsTheRowsOfEachInputTheServiceLists() {
        // Fills the static DvbPlayer.channels with the two rows of the listed input, in provider
        // order.
        TvChannel.loadChannels(activity);

        assertEquals(2, DvbPlayer.channels.size());
        TvChannel news = DvbPlayer.channels.get(0);
        assertEquals("World News", news.getDisplayName());
        assertEquals(NEWS, news.getChannelUri());
        assertEquals(inputId, news.getInputId());
        assertEquals("Sport", DvbPlayer.channels.get(1).getDisplayName());
    }

    @Test
    public void createPlayerFourGivesTheDvbPlayerOverOneTvView() {
        PlayerController player = dvbPlayer();
        player.play();
        // A second play must not add another TvView.
        player.play();

        assertEquals(4, player.getPlayerType());
        assertEquals("DvbPlayer", player.getPlayerName());
        assertEquals(2, DvbPlayer.channels.size());
        assertEquals(1, tvViews());
    }

    @Test
    public void theUiThreadGetsAPlayerWhileTheBridgeThreadIsCreatingOne() throws Exception {
        // Drains pending work first, so the looper turns busy only once the bridge thread posts.
        idle(0);
        Thread bridge = new Thread(() -> PlayerManager.createPlayer(4));
        bridge.start();
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            Thread.sleep(1); // until the bridge thread, holding the lock, waits for the UI thread
        }
        AtomicBoolean hung = new AtomicBoolean();
        Timer watchdog = new Timer();
        // After 5 s the watchdog marks the run hung and interrupts the bridge, so the test fails
        // rather than blocking.
        watchdog.schedule(new TimerTask() {
            @Override
            public void run() {
                hung.set(true);
                bridge.interrupt(); // frees a UI thread that waits for the lock
            }
        }, 5000);
        // Called on the UI thread while the bridge holds the lock, and it must return a player
        // without waiting on it.
        PlayerController player = PlayerManager.getPlayer();
        watchdog.cancel();
        // Runs what the bridge posted, so it can finish before join.
        idle(0);
        bridge.join();

        assertFalse(hung.get());
        assertNotNull(player);
        assertEquals(4, PlayerManager.getPlayer().getPlayerType());
        assertEquals(1, tvViews());
    }

    @Test
    public void aDvbUriTunesTheChannelWhoseNameEndsWithIt() {
        PlayerController player = dvbPlayer();
        // The query is cut to "News", which matches "World News" by suffix, so channel 7 is tuned
        // and prepared once.
        player.playUrl("dvb:News?x=1");
        idle(0);

        assertEquals(Arrays.asList(NEWS), device.played());
        assertEquals(1, prepared);
        assertTrue(player.isPlaying());
        // The programs cursor read during tuning must be closed.
        assertTrue(channels.programs.isClosed());

        // Re-tuning the playing channel does not prepare again, and "Weather" matches no channel,
        // so the played list stays the same.
        player.playUrl("dvb:World News");
        player.playUrl("dvb:Weather");
        idle(0);
        assertEquals(1, prepared);
        assertEquals(Arrays.asList(NEWS), device.played());
    }

    @Test
    public void tracksAreListedSortedByIdWithOneBasedIndicesOverAllTracks() {
        PlayerController player = dvbPlayer();
        // Before any tuning there are no tracks.
        assertEquals("[]", player.getTracksJson());
        // The indices stay JSON numbers where the device's language writes other digits
        Locale deviceLocale = Locale.getDefault();
        // Under Persian the default locale formats digits outside ASCII.
        Locale.setDefault(new Locale("fa"));
        try {
            player.playUrl("dvb:News");
            idle(0);
        } finally {
            Locale.setDefault(deviceLocale);
        }

        // frameRate and aspect are written with two decimals.
        String video = "{ \"width\": 1920, \"height\": 1080, \"frameRate\": 0.00, \"aspect\": 1.00, \"type\": \"video\" }";
        assertEquals("[{ \"language\": \"bul\", \"index\": 1, \"type\": \"audio\" },"
                + "{ \"language\": \"eng\", \"index\": 2, \"type\": \"audio\" },"
                + "{ \"language\": \"deu\", \"index\": 3, \"type\": \"subtitle\" }," + video + "]", player.getTracksJson());
    }

    @Test
    public void pauseHoldsTheTimeShiftPositionAndPlayingTheChannelAgainResumesIt() {
        PlayerController player = dvbPlayer();
        // Pausing before anything plays leaves the player stopped.
        player.pause();
        assertFalse(player.isPlaying());
        player.playUrl("dvb:World News");
        idle(5);
        assertEquals(5, player.getPositionSeconds());
        assertEquals(5, player.getDurationSeconds());

        player.pause();
        idle(3);
        assertFalse(player.isPlaying());
        // While paused, the position reads 0.
        assertEquals(0, player.getPositionSeconds());

        player.playUrl("dvb:World News");
        idle(2);
        assertTrue(player.isPlaying());
        // The 3 paused seconds don't count: playback resumes from 5 s, and 2 more seconds give 7.
        assertEquals(7, player.getPositionSeconds());
        assertEquals(7, player.getDurationSeconds());
    }

    @Test
    public void stopReleasesTheTunerAndPlayRetunesResetRemovesTheView() {
        PlayerController player = dvbPlayer();
        player.playUrl("dvb:World News");
        idle(2);

        // stop releases the tuner and clears the tracks and duration.
        player.stop();
        idle(0);
        assertEquals(0, device.played().size());
        assertFalse(player.isPlaying());
        assertEquals("[]", player.getTracksJson());
        assertEquals(0, player.getDurationSeconds());

        // play re-tunes the last channel.
        player.play();
        idle(1);
        assertEquals(Arrays.asList(NEWS), device.played());
        assertTrue(player.isPlaying());

        // reset also removes the TvView from the container.
        player.reset();
        assertEquals(0, device.played().size());
        assertEquals(0, tvViews());
    }

    @Test
    public void aWeakSignalIsReportedAndTuningIsNot() throws Exception {
        PlayerController player = dvbPlayer();
        player.playUrl("dvb:World News");
        idle(0);
        assertTrue(errors.isEmpty());

        // Losing the signal stops playback and reports "WEAK_SIGNAL" once, while tuning reported
        // nothing.
        device.setSignal(false);
        idle(0);
        assertFalse(player.isPlaying());
        assertEquals(Arrays.asList("WEAK_SIGNAL"), errors);
    }

    @Test
    public void aRequestedPositionBeforeTheTimeShiftStartStaysLiveALaterOnePlaysTheRecording() {
        // The clock stands at 40 s when tuning starts, so 30 lies before the time-shift start and
        // stays live, while 50 lies after it and plays recorded program 1.
        idle(40);
        PlayerController player = dvbPlayer();
        player.playUrl("dvb:World News");
        idle(1);

        player.playUrl("dvb:World News?30&x");
        idle(0);
        assertEquals(Arrays.asList(NEWS), device.played());

        player.playUrl("dvb:World News?50&x");
        idle(3);
        assertEquals(Arrays.asList(TvContract.buildRecordedProgramUri(1)), device.played());
        assertEquals(2, prepared);
        // The recording counts its own position: 3 s after it was prepared.
        assertEquals(3, player.getPositionSeconds());
    }

    @Test
    public void dvbUriRules() {
        // The base is cut at the first "?" or "&".
        assertEquals("123", TvChannel.extractBaseUri("dvb:123?x=1"));
        assertEquals("News", TvChannel.extractBaseUri("dvb:News&30&x"));
        assertEquals("World News", TvChannel.extractBaseUri("dvb:World News"));
        // Seconds are multiplied by 1000 only in the "?n&x" form, and a missing "&x", non-digits
        // or 1 give -1.
        assertEquals(30000L, TvChannel.parseDurationMillis("dvb:ch?30&x"));
        assertEquals(-1L, TvChannel.parseDurationMillis("dvb:ch?30"));
        assertEquals(-1L, TvChannel.parseDurationMillis("dvb:ch?1&x"));
        assertEquals(-1L, TvChannel.parseDurationMillis("dvb:ch?abc&x"));
    }

    @Test
    public void findByNameTakesTheLastChannelWhoseNameEqualsOrEndsWithIt() {
        // A null channel list gives null.
        DvbPlayer.channels = null;
        assertNull(TvChannel.findByName("News"));

        TvChannel world = new TvChannel().setDisplayName("World News");
        TvChannel local = new TvChannel().setDisplayName("Local News");
        // An unnamed channel is skipped, "News Today" doesn't end with "News", and the last match
        // wins. Matching is case-sensitive, so "news" finds nothing.
        DvbPlayer.channels = Arrays.asList(world, new TvChannel(), new TvChannel().setDisplayName("News Today"), local);
        assertSame(local, TvChannel.findByName("News"));
        assertSame(world, TvChannel.findByName("World News"));
        assertNull(TvChannel.findByName("news"));
    }
}
