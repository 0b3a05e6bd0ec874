/*
 * Drives HyPvrAPI recording, file management and playback under Robolectric, using the main
 * looper's clock to let recording and playback time pass. A helper records a multicast channel for
 * a set number of seconds and stops it. The tests then check the resulting file's name, duration
 * and date, rename and delete it, and play it back with pause, seek, fast forward and rewind.
 * Positions and totals are read in milliseconds, while seek and recording lengths are given in
 * seconds.
 */
package com.cytetor.extlib.pvrapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.os.Parcel;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HyPvrAPITest {
    private final HyPvrAPI pvr = new HyPvrAPI();

    /**
     * Returns the stop call's result, which the first test expects to be 0.
     */
    private int record(String channel, int seconds) {
        // Returns the handle that HYPVRRecordStop takes.
        int handle = pvr.HYPVRRecordStartMulitcast("239.1.1.1:5000", 7, channel);
        // Advancing the looper clock sets the recording's length, so record("News", 90) leaves a
        // file whose duration reads "90".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return pvr.HYPVRRecordStop(handle);
    }

    @After
    public void tearDown() {
        // the native library's recordings outlive a test
        pvr.HYPVRPlaybackStop();
        while (pvr.HYPVRFileGetNum() > 0) pvr.HYPVRFileDelFileByIndex(0);
        // Released only after playback is stopped and every file is deleted.
        pvr.release();
    }

    @Test
    public void recordsAMulticastChannelAndManagesItsFiles() {
        assertEquals(0, pvr.HYPVRInit());
        assertEquals(0, record("News", 90));

        assertEquals(1, pvr.HYPVRFileGetNum());
        assertEquals("News", pvr.HYPVRFileGetFileNameByIndex(0));
        assertEquals("90", pvr.HYPVRFileGetDurationByIndex(0));
        // Only the digit shape of the date is checked, because its value follows the clock.
        assertTrue(pvr.HYPVRFileGetCreateDateByIndex(0).matches("\\d{4}-\\d\\d-\\d\\d"));
        // Lookup goes by current name, so after the rename the new name is found at index 0 and
        // the old one gives -1.
        assertEquals(0, pvr.HYPVRFileRenameByIndex(0, "Late news"));
        assertEquals(0, pvr.HYPVRFileGetIndexByName("Late news"));
        assertEquals(-1, pvr.HYPVRFileGetIndexByName("News"));
        assertEquals(0, pvr.HYPVRFileDelFileByIndex(0));
        assertEquals(0, pvr.HYPVRFileGetNum());
        // Deleting an index that no longer exists returns -1.
        assertEquals(-1, pvr.HYPVRFileDelFileByIndex(0));
    }

    @Test
    public void playsARecordingBackWithPauseSeekAndSpeed() {
        pvr.HYPVRInit();
        record("Film", 600);
        assertEquals(0, pvr.HYPVRPlaybackInit());
        // Playback finds files by name, and an unknown name gives -1.
        assertEquals(-1, pvr.HYPVRPlaybackStart("Missing"));

        assertEquals(0, pvr.HYPVRPlaybackStart("Film"));
        // the status change reaches the EventHandler as a Parcel led by message type 0
        Message event = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        assertEquals(HyPvrAPI.class.getName() + "$EventHandler", event.getTarget().getClass().getName());
        Parcel parcel = (Parcel) event.obj;
        // The parcel is rewound before reading. After the type, the second int, 1, is the status
        // value that was sent.
        parcel.setDataPosition(0);
        assertEquals(0, parcel.readInt());
        assertEquals(1, parcel.readInt());

        // The 600-second recording reports a total of 600000 ms.
        assertEquals(600000, pvr.HYPVRPlaybackGetTotaltime());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(10000, pvr.HYPVRPlaybackGetCurrentTime());
        assertEquals(0, pvr.HYPVRPlaybackPause());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // While paused, looper time passes but the position stays at 10000.
        assertEquals(10000, pvr.HYPVRPlaybackGetCurrentTime());
        assertEquals(2, pvr.HYPVRPlaybackGetStatus());
        assertEquals(0, pvr.HYPVRPlaybackResume());
        // Seek takes seconds, so 300 puts the position at 300000. At speed 4, ten seconds then add
        // 40000, giving 340000.
        assertEquals(0, pvr.HYPVRPlaybackSeekTo(300));
        assertEquals(0, pvr.HYPVRPlaybackFastForward(4));
        assertEquals(4, pvr.HYPVRPlaybackGetSpeed());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(340000, pvr.HYPVRPlaybackGetCurrentTime());
        assertEquals(0, pvr.HYPVRPlaybackRewind(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Rewinding at speed 2 for ten seconds takes off 20000: 340000 - 20000 = 320000.
        assertEquals(320000, pvr.HYPVRPlaybackGetCurrentTime());
        assertEquals(0, pvr.HYPVRPlaybackStop());
        // After stop the status reads 0, compared with 2 while paused.
        assertEquals(0, pvr.HYPVRPlaybackGetStatus());
    }
}
