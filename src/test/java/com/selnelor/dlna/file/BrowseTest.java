/*
 * Tests the DLNA media server and the browsing built on it. A DMSBinder shares a temporary folder,
 * DMSDevice finds the server, and DMSFile lists the shared tree with type detection, paging and
 * filters. Other tests check the manager's exceptions, how the device and file XML handlers drop
 * incomplete or unknown entries, and how LocalFile lists a plain directory. Entries are described
 * by base name and FileType so that each assertion compares a single string.
 */
package com.selnelor.dlna.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ethernet.EthernetManager;

import com.selnelor.dlna.dms.DMSBinder;
import com.selnelor.dlna.dms.DMSManager;
import com.selnelor.dlna.dms.DMSNative;
import com.selnelor.dlna.exception.ApiCallFailException;
import com.selnelor.dlna.exception.ModuleAlreadyRunningException;
import com.selnelor.dlna.exception.ModuleNotInitException;
import com.selnelor.dlna.file.util.BaseHandler;
import com.selnelor.dlna.file.util.DeviceHandler;
import com.selnelor.dlna.file.util.FileHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private DMSBinder dms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).setSystemService(Context.ETHERNET_SERVICE, new EthernetManager("eth0"));
        dms = new DMSBinder(app);
    }

    @After
    public void destroyServer() {
        dms.destroy();
    }

    /**
     * Names ending in '/' become directories and the rest empty files. Each creation is asserted,
     * so a name clash fails at once.
     */
    private static File folder(File dir, String... names) throws Exception {
        for (String name : names) {
            assertTrue(name.endsWith("/") ? new File(dir, name).mkdir() : new File(dir, name).createNewFile());
        }
        return dir;
    }

    /**
     * The name may hold a path, so only its last segment is kept.
     */
    private static String describe(AbstractFile[] files) {
        List<String> names = new ArrayList<String>();
        for (AbstractFile file : files) {
            names.add(new File(file.getName()).getName() + " " + file.getFileType());
        }
        return String.join(", ", names);
    }

    @Test
    public void playerFindsTheServerAndListsItsSharedFolder() throws Exception {
        File movies = folder(tmp.newFolder("movies"), "b.mp4", "a.MP3", "c.jpg", "notes.txt", ".d.mp4", "Kids/");
        assertTrue(dms.create("Box", null));
        // The folder is published under the title Movies, which becomes the only top-level entry.
        assertTrue(dms.addShareDir(movies.getPath(), "Movies"));

        List<DMSDevice> devices = DMSDevice.searchDMSDevices();
        assertEquals(1, devices.size());
        assertEquals("Box", devices.get(0).getName());
        DMSFile[] top = DMSFile.getTopFiles(devices.get(0));
        assertEquals("Movies DIRECTORY", describe(top));
        // notes.txt and the dot-file .d.mp4 are left out, and a.MP3 counts as AUDIO despite its
        // upper-case extension.
        assertEquals("Kids DIRECTORY, a.MP3 AUDIO, b.mp4 VIDEO, c.jpg IMAGE", describe(top[0].listFiles()));

        top[0].setOffsetOfSearch((short) 0);
        // The page size is static on DMSFile, so finally resets it to 0 for the other tests.
        DMSFile.setMaxNumEachSearch((short) 2);
        try {
            assertEquals("Kids DIRECTORY, a.MP3 AUDIO", describe(top[0].listFiles()));
            // b.mp4 is found even though the page above held only Kids and a.MP3. Its offset, 2,
            // is its position in the full listing.
            DMSFile[] videos = top[0].listFiles(file -> file.getFileType() == FileType.VIDEO);
            assertEquals("b.mp4 VIDEO", describe(videos));
            assertEquals(2, videos[0].getOffset());
            assertEquals("file://" + new File(movies, "b.mp4").getPath(), videos[0].getUrl());
        } finally {
            DMSFile.setMaxNumEachSearch((short) 0);
        }

        assertTrue(dms.delShareDir(movies.getPath(), "Movies"));
        // Once the share is removed the server lists nothing, and once it is destroyed no device
        // is found.
        assertEquals(0, DMSFile.getTopFiles(devices.get(0)).length);
        assertTrue(dms.destroy());
        assertTrue(DMSDevice.searchDMSDevices().isEmpty());
    }

    @Test
    public void serverManagerActsOnTheStackCodes() throws Exception {
        // The manager and dms wrap the same native singleton, so the manager's create lets the
        // binder's share calls succeed.
        DMSManager manager = new DMSManager(DMSNative.getInstance());
        manager.create(app, "Box", null);
        assertThrows(ModuleAlreadyRunningException.class, () -> manager.create(app, "Box", null));
        // Sharing a plain file instead of a directory is refused, which the manager reports as
        // ApiCallFailException.
        assertThrows(ApiCallFailException.class, () -> manager.addShareDir(tmp.newFile("x.mp4").getPath(), "x"));
        File shared = tmp.newFolder();
        assertTrue(dms.addShareDir(shared.getPath(), "s"));
        // Sharing the same path and title a second time returns false.
        assertFalse(dms.addShareDir(shared.getPath(), "s"));
        manager.destroy();
        assertThrows(ModuleNotInitException.class, manager::destroy);
    }

    @Test
    public void handlersKeepOnlyCompleteEntries() {
        // DMS and DMR entries are kept in order whatever the order of their child elements, and
        // the DMC entry is dropped.
        BaseHandler devices = new DeviceHandler();
        assertTrue(devices.parse("<devs><dev><UUID>u1</UUID><name>NAS</name><type>DMS</type></dev>"
                + "<dev><type>DMR</type><UUID>u2</UUID><name>TV</name></dev>"
                + "<dev><UUID>u3</UUID><name>Cam</name><type>DMC</type></dev></devs>"));
        assertEquals(2, devices.getDevices().size());
        assertTrue(devices.getDevices().get(0) instanceof DMSDevice);
        assertEquals("u1 NAS", devices.getDevices().get(0).getUUID() + " " + devices.getDevices().get(0).getName());
        assertTrue(devices.getDevices().get(1) instanceof DMRDevice);

        BaseHandler files = new FileHandler();
        // The total attribute becomes each file's getSumNumOfSubFiles, and the non-numeric
        // childCount leaves getNumOfChildren at 0. The TYPE 9 item is dropped, and TYPE 1 gives
        // VIDEO.
        assertTrue(files.parse("<rootmedia total=\"7\"><item><POS>0</POS><OBJID>1</OBJID><NAME>a</NAME><TYPE>1</TYPE>"
                + "<size>12</size><childCount>x</childCount></item>"
                + "<item><POS>1</POS><OBJID>2</OBJID><NAME>b</NAME><TYPE>9</TYPE></item></rootmedia>"));
        assertEquals(1, files.getFiles().size());
        DMSFile file = (DMSFile) files.getFiles().get(0);
        assertEquals("1 a VIDEO 12 7 0", file.getId() + " " + file.getName() + " " + file.getFileType() + " "
                + file.getFileSize() + " " + file.getSumNumOfSubFiles() + " " + file.getNumOfChildren());

        // a rejected item's fields do not pass to the item after it
        files = new FileHandler();
        assertTrue(files.parse("<rootmedia total=\"2\"><item><POS>0</POS><OBJID>1</OBJID><NAME>a</NAME><TYPE>9</TYPE>"
                + "<URL>http://h/a</URL><size>12</size></item>"
                + "<item><POS>1</POS><OBJID>2</OBJID><NAME>b</NAME><TYPE>3</TYPE></item></rootmedia>"));
        file = (DMSFile) files.getFiles().get(0);
        // TYPE 3 gives IMAGE here.
        assertEquals("2 b IMAGE null 0", file.getId() + " " + file.getName() + " " + file.getFileType() + " "
                + file.getUrl() + " " + file.getFileSize());
    }

    @Test
    public void localFolderListsItsMediaByType() throws Exception {
        File dir = folder(tmp.newFolder(), "x.PNG", "y.wma", "z.avi", "cover.jpeg", "readme.txt", "sub.mp4/");
        LocalFile local = new LocalFile(dir.getPath(), FileType.DIRECTORY);
        // The local listing drops readme.txt and the directory sub.mp4 despite its .mp4 name, and
        // returns images, then audio, then video.
        assertEquals("x.PNG IMAGE, cover.jpeg IMAGE, y.wma AUDIO, z.avi VIDEO", describe(local.listFiles()));
        // The filter keeps only the entries of the requested type.
        assertEquals("y.wma AUDIO", describe(local.listFiles(file -> file.getFileType() == FileType.AUDIO)));
    }
}
