/*
 * Tests three helpers of the app on the JVM under Robolectric. MediaInfo is fed a plain object
 * whose invoke method fills a reply Parcel, and the test checks the formats, size and tags read
 * back, plus the fallbacks. MediaPlayerTemplate wraps a shadowed MediaPlayer and plays a
 * registered URL to its end. DecodeStreamMethod repeatedly decodes a PNG served by a local HTTP
 * server to a reduced size.
 */
package com.selnelor.dlna.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Parcel;

import com.selnelor.dlna.file.util.MediaInfo;
import com.selnelor.dlna.util.imagedecode.DecodeStreamMethod;
import com.selnelor.dlna.util.mediaplayer.MediaPlayerTemplate;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Robolectric supplies working Parcel, MediaPlayer and Bitmap classes and a main looper whose
 * clock the test can advance.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaHelpersTest {

    /** A player of the box's kind: its invoke answers with the stream's formats, size and tags. */
    public static class TaggedPlayer {
        /**
         * Writes three ints, a long and six strings in that order, and the asserts below fix which
         * values MediaInfo must read back from them.
         */
        public int invoke(Parcel request, Parcel reply) {
            reply.writeInt(0);
            reply.writeInt(4);
            reply.writeInt(0x2b);
            reply.writeLong(5000000000L);
            for (String tag : new String[] {"clip.ts", "Album", "Title", "Artist", "Pop", "2011"}) {
                reply.writeString(tag);
            }
            // Rewinds the reply so that a reader starts at the first int, because after the writes
            // the position sits at the end.
            reply.setDataPosition(0);
            return 0;
        }
    }

    @Test
    public void mediaInfoReadsTheFieldsOfThePlayersReply() {
        TaggedPlayer player = new TaggedPlayer();
        assertEquals("H264", MediaInfo.getVideoFormat(player));
        assertEquals("EAC3", MediaInfo.getAudioFormat(player));
        assertEquals(5000000000L, MediaInfo.getFileSize(player));
        MediaInfo.MusicInfo music = MediaInfo.getMusicInfo(player);
        assertEquals("clip.ts|Album|Title|Artist|Pop|2011", String.join("|", music.name, music.album, music.title,
                music.artist, music.genre, music.date));
        // A null player gives lowercase "unknown" here, while the object below without invoke
        // gives "UNKNOWN" for the formats.
        assertEquals("unknown", MediaInfo.getAudioFormat(null));

        // a player without the invoke method leaves the reply empty: every field stays unknown
        Object silent = new Object();
        assertEquals("UNKNOWN", MediaInfo.getVideoFormat(silent));
        assertEquals("UNKNOWN", MediaInfo.getAudioFormat(silent));
        assertEquals(-1, MediaInfo.getFileSize(silent));
        assertEquals("unknown", MediaInfo.getMusicInfo(silent).title);
    }

    @Test
    public void templateDrivesAPlayerAndAdaptsItsListeners() {
        String url = "http://127.0.0.1:8200/a.mp4";
        // Registers a 5000 ms duration and a zero preparation delay for this URL, so the shadow
        // player prepares it without any network.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MediaPlayer mediaPlayer = new MediaPlayer();
        MediaPlayerTemplate<MediaPlayer> player = new MediaPlayerTemplate<MediaPlayer>(mediaPlayer);
        final List<Object> completed = new ArrayList<Object>();
        player.setOnCompletionAdapter(new MediaPlayerTemplate.OnCompletionAdapter() {
            @Override
            public <PlayerT> void onCompletionAdapter(PlayerT mp) {
                completed.add(mp);
            }
        });
        player.setDataSource(url);
        player.prepare();
        player.start();
        assertTrue(player.isPlaying());
        assertEquals(5000, player.getDuration());
        // Seeking to 4000 of 5000 ms leaves 1000 ms to play. Idling the main looper for 2 s runs
        // past the end, so completion fires exactly once.
        player.seekTo(4000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, completed.size());
        // Identity check: the adapter must receive the wrapped MediaPlayer itself, not the
        // template.
        assertTrue(completed.get(0) == mediaPlayer);
        // Wrapping a plain Object must end in IllegalArgumentException, whether the constructor or
        // start throws it.
        assertThrows(IllegalArgumentException.class, () -> new MediaPlayerTemplate<Object>(new Object()).start());
    }

    @Test
    public void streamImageIsDecodedDownSampledToFitTheTarget() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, and the URL below reads the bound port back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/photo.png", exchange -> {
            // Any other query gets a 404 with length -1, which sends no body.
            boolean found = "id=7".equals(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
            if (found) {
                exchange.getResponseBody().write(png.toByteArray());
            }
            exchange.close();
        });
        server.start();
        try {
            URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/photo.png?id=7");
            // more images than the decoder holds handles at once: each decode gives its handle back
            for (int i = 0; i < 300; i++) {
                // A 300x200 PNG fitted to a 100x100 target is expected at 150x100: half of each
                // side, keeping the 3:2 ratio.
                DecodeStreamMethod method = new DecodeStreamMethod(url, png.size(), 100, 100);
                method.prepare();
                Bitmap bitmap = method.decode();
                assertEquals(150, bitmap.getWidth());
                assertEquals(100, bitmap.getHeight());
            }
        } finally {
            // A delay of 0 closes the server at once, also when an assert has failed.
            server.stop(0);
        }
    }
}
