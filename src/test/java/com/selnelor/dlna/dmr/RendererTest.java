/*
 * Tests the DLNA renderer inside the JVM. A DMRBinder is registered with the service manager, and
 * the tests act as the control point by calling DMRNative.controledByDMC with event codes and
 * payloads. They then check the returned strings, the broadcasts the renderer sends, and the calls
 * that reach a registered player controller. Until the player reports that it is open, events come
 * out as broadcast intents carrying serializable action objects; after that, seek, pause, volume,
 * mute and stop go straight to the controller. Further tests cover the manager's exceptions, the
 * media-type and range decisions on open, the lpcm URL head and DIDL-Lite parsing.
 */
package com.selnelor.dlna.dmr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ethernet.EthernetManager;

import com.selnelor.dlna.dmr.action.CloseAction;
import com.selnelor.dlna.dmr.action.Controller;
import com.selnelor.dlna.dmr.action.PlayAction;
import com.selnelor.dlna.dmr.action.SeekAction;
import com.selnelor.dlna.dmr.action.SetURLAction;
import com.selnelor.dlna.dmr.util.DMRFileHandler;
import com.selnelor.dlna.dmr.util.DMRFileInfo;
import com.selnelor.dlna.exception.ModuleAlreadyRunningException;
import com.selnelor.dlna.exception.ModuleNotInitException;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class RendererTest {
    /**
     * Declares the DIDL-Lite, dc and upnp namespaces, so metadata built by item() parses with
     * prefixed element names.
     */
    private static final String NS = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
            + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">";
    private static final String VIDEO = "http://127.0.0.1:8200/v.mp4";

    private Application app;
    private DMRBinder dmr;

    /**
     * Records each control call as a short string so a single assertion can compare the sequence.
     * getCurrentPosition answers 3725000 ms, which the renderer reports as 01:02:05, and getVolume
     * answers 30.
     */
    static class Player extends IDMRPlayerController.Stub {
        final List<String> calls = new ArrayList<String>();
        public int dmcPlayAction(String url) { calls.add("play " + url); return 0; }
        public int dmcPauseAction() { calls.add("pause"); return 0; }
        public int dmcStopAction() { calls.add("stop"); return 0; }
        public int dmcSeekAction(int mode, int unit, String target, String url) {
            calls.add("seek " + mode + " " + unit + " " + target); return 0; }
        public int dmcSetVol(int volume) { calls.add("vol " + volume); return 0; }
        public int dmcSetMute(boolean mute) { calls.add("mute " + mute); return 0; }
        public int getCurrentPosition() { return 3725000; }
        public int getDuration() { return 0; }
        public int getVolume() { return 30; }
    }

    @Before
    public void registerRenderer() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).setSystemService(Context.ETHERNET_SERVICE, new EthernetManager("eth0"));
        dmr = new DMRBinder(app);
        // Registered as "dmr" so code that looks the server up through the service manager
        // receives this binder.
        ShadowServiceManager.addBinderService("dmr", IDMRServer.class, dmr);
        // Clears the player-open state that openActivityNotify sets. That state sits in the
        // DMRNative singleton and would otherwise carry over from an earlier test.
        DMRNative.getInstance().destroyActivityNotify(0);
    }

    @After
    public void destroyRenderer() {
        dmr.destroy();
    }

    private static String item(String inner) {
        return NS + "<item id=\"1\" parentID=\"0\" restricted=\"1\">" + inner + "</item></DIDL-Lite>";
    }

    /**
     * The URL goes in a CurrentURI attribute and the metadata in its body. mediaType is passed as
     * given: a content type, a Content-Length/Content-Type string, or "unknow". Returns the
     * renderer's reply code.
     */
    private static String open(String url, String metadata, String mediaType) {
        return DMRNative.controledByDMC(DMRNative.EV_PLAY_OPEN,
                "<CurrentURI='" + url + "'>" + metadata + "</CurrentURI>", mediaType);
    }

    /**
     * Robolectric appends broadcasts in send order, so the newest is last.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void controlPointDrivesTheRegisteredPlayer() throws Exception {
        // The first create returns true, while a create with a renderer already running returns
        // false, as the manager test shows.
        assertTrue(dmr.create("Living room"));
        Player player = new Player();
        dmr.registerPlayerController(player);

        // The length and type in the header-style string reach the start intent as extras, as
        // checked below.
        assertEquals("200", open(VIDEO, item("<dc:title>Trip</dc:title><upnp:class>object.item.videoItem</upnp:class>"
                + "<res protocolInfo=\"http-get:*:video/mp4:DLNA.ORG_OP=01\" duration=\"0:01:30.000\">" + VIDEO + "</res>"),
                "Content-Length:1000;Content-Type:video/mp4;"));
        // PLAYing sends the start broadcast, whose PlayAction carries the URL plus the title and
        // duration from the DIDL res.
        DMRNative.controledByDMC(DMRNative.EV_PLAY_PLAYing, "", null);
        Intent start = lastBroadcast();
        assertEquals(Constant.START_PLAYER_ACTIVITY_ACTION, start.getAction());
        PlayAction play = (PlayAction) start.getSerializableExtra(Constant.DMR_CONTROLLED_ACTION_CODE);
        assertEquals(VIDEO, play.getUrl());
        assertEquals("Trip", play.getFileInfo().getTitle());
        assertEquals("0:01:30.000", play.getFileInfo().getDuration());
        assertEquals("video/mp4", start.getStringExtra(Constant.FILE_CONTENT_TYPE));
        assertEquals("1000", start.getStringExtra(Constant.FILE_CONTENT_LENGTH));

        // the player reports that it is open: from now on the actions reach it directly
        dmr.getDMRCallback().openActivityNotify(0);
        // Mode 1, unit 2 and target 00:00:30 arrive at the controller as its first three
        // arguments.
        DMRNative.controledByDMC(DMRNative.EV_PLAY_SEEK, "<seek mode='1' unit='2'>00:00:30</seek>", null);
        DMRNative.controledByDMC(DMRNative.EV_PLAY_PAUSE, "", null);
        // The controller gets only the volume, 25.
        DMRNative.controledByDMC(DMRNative.EV_PLAY_VOL, "<Channel>Master</Channel><DesiredVolume>25</DesiredVolume>", null);
        // The payload is channel then flag, and 1 becomes true.
        DMRNative.controledByDMC(DMRNative.EV_PLAY_MUTE, "Master 1", null);
        // CURTIME formats the controller's 3725000 ms as 01:02:05, and GETVOL returns its 30 as a
        // string.
        assertEquals("01:02:05", DMRNative.controledByDMC(DMRNative.EV_PLAY_CURTIME, "", null));
        assertEquals("30", DMRNative.controledByDMC(DMRNative.EV_PLAY_GETVOL, "", null));
        // STOPPED returns null and calls the controller's stop.
        assertNull(DMRNative.controledByDMC(DMRNative.EV_PLAY_STOPPED, "", null));
        assertEquals("[seek 1 2 00:00:30, pause, vol 25, mute true, stop]", player.calls.toString());

        DMRNative.controledByDMC(DMRNative.EV_PLAY_CLOSE, "", null);
        // A null receiver makes registerReceiver return the last sticky intent that matches, so
        // the close broadcast must have been sent sticky.
        Intent close = app.registerReceiver(null, new IntentFilter(Constant.DMR_CONTROLLED_ACTION));
        assertTrue(close.getSerializableExtra(Constant.DMR_CONTROLLED_ACTION_CODE) instanceof CloseAction);
        // This destroy follows a successful create and returns true; with nothing running it
        // returns false, as the manager test shows.
        assertTrue(dmr.destroy());
    }

    @Test
    public void managerActsOnTheStackCodes() throws Exception {
        // The manager wraps the same native singleton the binder uses, so a renderer started by
        // one is seen by the other.
        DMRManager manager = new DMRManager(DMRNative.getInstance());
        // Calls made before create throw ModuleNotInitException, and a second create throws
        // ModuleAlreadyRunningException.
        assertThrows(ModuleNotInitException.class, manager::playNotify);
        manager.create(app, "A");
        assertThrows(ModuleAlreadyRunningException.class, () -> manager.create(app, "A"));
        // The binder sees the manager's running renderer and refuses its own create.
        assertFalse(dmr.create("A"));
        manager.seekNotify(30);
        manager.destroy();
        // After destroy the manager is uninitialised again, so a second destroy throws and the
        // binder's destroy returns false.
        assertThrows(ModuleNotInitException.class, manager::destroy);
        assertFalse(dmr.destroy());
    }

    @Test
    public void openDecidesTheMediaTypeAndRangeSeeking() {
        String thumb = "http://127.0.0.1:8200/thumb.jpg", photo = "http://127.0.0.1:8200/photo.jpg";
        // Of the two image res entries, the one flagged DLNA.ORG_CI=0 is the URL sent on; the
        // reply is 206.
        assertEquals("206", open(thumb, item("<upnp:class>object.item.imageItem.photo</upnp:class>"
                + "<res protocolInfo=\"http-get:*:image/jpeg:DLNA.ORG_CI=1\">" + thumb + "</res>"
                + "<res protocolInfo=\"http-get:*:image/jpeg:DLNA.ORG_CI=0\">" + photo + "</res>"), "image/jpeg"));
        assertEquals(photo, ((SetURLAction) lastBroadcast().getSerializableExtra("action")).getUrl());

        String song = "http://127.0.0.1:8200/song";
        // Audio metadata without a upnp:class returns null, and the media type is stored as the
        // class, as checked below.
        assertNull(open(song, item("<dc:title>Song</dc:title>"), "audio/mpeg"));
        SetURLAction setUrl = (SetURLAction) lastBroadcast().getSerializableExtra("action");
        assertEquals(song, setUrl.getUrl());
        assertEquals("audio/mpeg", setUrl.getFileInfo().getUpnpClass());

        // With media type "unknow", the .mp4 URL gives 200 and the .bin URL gives 716.
        assertEquals("200", open(VIDEO, item("<dc:title>Clip</dc:title>"), "unknow"));
        assertEquals("716", open("http://127.0.0.1:8200/file.bin", item("<dc:title>?</dc:title>"), "unknow"));

        TimeZone zone = TimeZone.getDefault();
        // The open call runs under a fixed default zone, which finally restores even if the
        // assertion fails, so later tests see the original zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            assertEquals("200", open(VIDEO, item("<upnp:class>object.item.videoItem</upnp:class>"
                    + "<res protocolInfo=\"http-get:*:video/mp4:DLNA.ORG_OP=10\" duration=\"90090000\">" + VIDEO + "</res>"),
                    "video/mp4"));
        } finally {
            TimeZone.setDefault(zone);
        }
        // The numeric duration 90090000 ms is 25 h 1 min 30 s, and the hour field is not wrapped
        // at 24.
        assertEquals("25:01:30", DMRNative.controledByDMC(DMRNative.EV_PLAY_ALLTIME, "", null));
        DMRNative.controledByDMC(DMRNative.EV_PLAY_PLAYing, "", null);
        // With DLNA.ORG_OP=10 on the res, the play URL gets ?range=no appended; the first test's
        // OP=01 URL came through unchanged.
        assertEquals(VIDEO + "?range=no", ((PlayAction) lastBroadcast().getSerializableExtra("action")).getUrl());
    }

    @Test
    public void actionsStripTheLpcmHeadUpToTheQuestionMarkAfterIt() {
        assertEquals("http://h/a.wav", new PlayAction(Controller.DMR, "lpcm-http://h/a.wav?#audio=L16").getUrlwithOutlpcmhead());
        assertEquals("song.wav", new PlayAction(Controller.DMR, "http://h/lpcm-song.wav").getUrlwithOutlpcmhead());
        // A '?' before the head plays no part, and SeekAction and SetURLAction strip the same way.
        assertEquals("song.wav", new SeekAction(Controller.DMR, "http://h/get?lpcm-song.wav", null).getUrlwithOutlpcmhead());
        assertEquals("song.wav", new SetURLAction(Controller.DMR, "http://h/lpcm-song.wav").getUrlwithOutlpcmhead());
    }

    @Test
    public void didlMetadataFillsTheFileInfo() {
        DMRFileHandler handler = new DMRFileHandler();
        // Of the two albumArtURI elements only the first is kept, while both res entries are kept
        // in order with their protocolInfo.
        assertTrue(handler.parse(item("<dc:title>Song</dc:title><dc:creator>Ann</dc:creator><dc:date>2011-05-01</dc:date>"
                + "<upnp:album>First</upnp:album><upnp:genre>Jazz</upnp:genre><upnp:artist>Ann B</upnp:artist>"
                + "<upnp:albumArtURI>http://h/1.jpg</upnp:albumArtURI><upnp:albumArtURI>http://h/2.jpg</upnp:albumArtURI>"
                + "<upnp:class>object.item.audioItem.musicTrack</upnp:class>"
                + "<res protocolInfo=\"http-get:*:audio/mpeg:*\">http://h/s.mp3</res><res protocolInfo=\"a\">http://h/s.wav</res>")));
        DMRFileInfo info = handler.getFileInfo();
        assertEquals("Song|Ann|2011-05-01|First|Jazz|Ann B|http://h/1.jpg|object.item.audioItem.musicTrack",
                String.join("|", info.getTitle(), info.getCreator(), info.getDate(), info.getAlbum(), info.getGenre(),
                        info.getArtist(), info.getAlbumURI(), info.getUpnpClass()));
        assertEquals(2, info.getCurrentResInfs().size());
        assertEquals("http://h/s.mp3", info.getCurrentResInfs().get(0).getResUrl());
        assertEquals("http-get:*:audio/mpeg:*", info.getCurrentResInfs().get(0).getProtocolInfo());

        handler = new DMRFileHandler();
        // parse returns false here, yet the title read so far is still available, ampersand
        // included.
        assertFalse(handler.parse(NS + "<item><dc:title>Tom & Jerry</dc:title></item></DIDL-Lite>"));
        assertEquals("Tom & Jerry", handler.getFileInfo().getTitle());
    }
}
