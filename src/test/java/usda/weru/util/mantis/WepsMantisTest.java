/*
 * Tests that WepsMantis sends a problem report to a tracker served over local HTTP, and that three
 * kinds of failure give false. report() fills a WepsMantisData from temporary files: a log file, a
 * run folder, and a cfg folder holding .cfg files and other files. send() wraps the data in a
 * WepsMantis and returns what sendMessage gives. The first test reads back the stored issue JSON
 * and its attachments. The second expects a named dialog for each failure.
 */
package usda.weru.util.mantis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.DefaultListModel;

import com.sun.net.httpserver.HttpServer;

import nrmv.Gui;

import org.codehaus.jettison.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.MantisTracker;


public class WepsMantisTest {

    /**
     * Each test gets a fresh temporary folder, deleted afterwards, so both tests can ask for a
     * folder named "tracker" without a clash.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * notes.txt and sub/d.log are written next to the .cfg files so the zip check can show which
     * files the cfg folder upload leaves out.
     */
    private WepsMantisData report() throws Exception {
        File log = tmp.newFile("problem.log");
        Files.write(log.toPath(), "stopped".getBytes());
        File run = tmp.newFolder("run");
        Files.write(new File(run, "out.txt").toPath(), "day 12".getBytes());
        File cfg = tmp.newFolder("cfg");
        Files.write(new File(cfg, "weps.cfg").toPath(), "units=SI".getBytes());
        // Files.write does not create parent folders, so sub must exist before sub/c.cfg is
        // written.
        new File(cfg, "sub").mkdirs();
        // Each of these files holds its own relative name as content.
        for (String name : new String[]{"notes.txt", "sub/c.cfg", "sub/d.log"}) {
            Files.write(new File(cfg, name).toPath(), name.getBytes());
        }
        WepsMantisData data = new WepsMantisData();
        data.subject = "Run stops";
        data.user = "A User";
        data.attachFiles = new DefaultListModel<>();
        data.attachFiles.addElement(log.getPath());
        data.attachFiles.addElement(run.getPath());
        // The cfg folder is set only as cfgDir, not added to attachFiles, yet the first test
        // expects a cfg zip among the attachments.
        data.cfgDir = cfg.getPath();
        return data;
    }

    /**
     * The first constructor argument is null, so the test gives WepsMantis nothing but the URL.
     */
    private static boolean send(String url, WepsMantisData data) {
        WepsMantis mantis = new WepsMantis(null, url);
        mantis.setMantisData(data);
        return mantis.sendMessage();
    }

    @Test
    public void aReportIsStoredWithItsFieldsAndAttachments() throws Exception {
        File store = tmp.newFolder("tracker");
        // Port 0 lets the system pick a free port; the URL below reads the real port back from the
        // server's address.
        HttpServer tracker = MantisTracker.start(0, store);
        try {
            assertTrue(send("http://127.0.0.1:" + tracker.getAddress().getPort() + "/mantis", report()));
        } finally {
            // Stopping in finally frees the port even when the send or assertion throws; a delay
            // of 0 stops without waiting for open exchanges.
            tracker.stop(0);
        }
        // The first issue the tracker stores is expected in the folder issue-1.
        File issue = new File(store, "issue-1");
        JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(issue, "issue.json").toPath())));
        assertEquals("Run stops", json.getString("summary"));
        // report() sets no description, so this is the text the report is expected to carry in its
        // place.
        assertEquals("no description", json.getString("description"));
        // The user name is expected as the value of the first custom field.
        assertEquals("A User", json.getJSONArray("custom_fields").getJSONObject(0).getString("value"));
        String[] files = new File(issue, "attachments").list();
        // File.list gives no fixed order; after sorting, "cfg…" < "problem.log" < "run…" fixes the
        // indexes 0, 1 and 2. The zip names are checked only by prefix and suffix because their
        // middle part is not fixed here.
        Arrays.sort(files);
        assertEquals(3, files.length);
        assertTrue(files[0], files[0].startsWith("cfg") && files[0].endsWith(".zip"));
        assertEquals("problem.log", files[1]);
        assertEquals("stopped", new String(Files.readAllBytes(new File(issue, "attachments/problem.log").toPath())));
        assertTrue(files[2], files[2].startsWith("run") && files[2].endsWith(".zip"));

        // the configuration folder keeps its .cfg files, also those of a sub folder
        try (ZipFile zip = new ZipFile(new File(issue, "attachments/" + files[0]))) {
            // Entries are rooted at the folder name "cfg/", and neither notes.txt nor sub/d.log
            // appears.
            assertEquals(List.of("cfg/sub/c.cfg", "cfg/weps.cfg"), zip.stream().map(ZipEntry::getName).sorted().collect(Collectors.toList()));
        }
    }

    @Test
    public void aBadUrlAnUnknownProjectOrASilentTrackerIsAnError() throws Exception {
        // The closer for a dialog title is made before the send, and shown() afterwards tells
        // whether such a dialog came up.
        Gui.Closer malformed = Gui.closeDialog("Malformed URL Error");
        // "no url" cannot be parsed as a URL, so sending fails before any connection is tried.
        assertFalse(send("no url", report()));
        assertTrue(malformed.shown());

        int port;
        // The socket takes a free port and is closed at once by try-with-resources, so a
        // connection to that port is expected to find nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Gui.Closer silent = Gui.closeDialog("Mantis Connection Error");
        // Empty data is enough here, since the connection fails before the fields matter.
        assertFalse(send("http://127.0.0.1:" + port + "/mantis", new WepsMantisData()));
        assertTrue(silent.shown());

        HttpServer tracker = MantisTracker.start(0, tmp.newFolder("tracker"));
        try {
            WepsMantisData data = new WepsMantisData();
            // The tracker is running but does not know this project; the test expects the same
            // dialog title as an unreachable tracker.
            data.project = "unknown";
            Gui.Closer unknown = Gui.closeDialog("Mantis Connection Error");
            assertFalse(send("http://127.0.0.1:" + tracker.getAddress().getPort() + "/mantis", data));
            assertTrue(unknown.shown());
        } finally {
            tracker.stop(0);
        }
    }
}
