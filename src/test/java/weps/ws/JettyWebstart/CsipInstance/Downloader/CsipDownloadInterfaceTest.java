/*
 * Tests CsipDownloadInterface fetching a service's packages from a local HTTP service that
 * CsipDataService starts with a folder and the version "2.1". Around each test, user.home is
 * pointed at a temporary folder, because the database zip is unpacked under
 * user.home/weps/DataBases. The first test checks the local version record, the executable script,
 * decoding of percent-encoded names and unzipping. It also checks the NRCS regrouping of the
 * databases. The second test checks that nothing is written when the endpoint does not answer.
 */
package weps.ws.JettyWebstart.CsipInstance.Downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.CsipDataService;

public class CsipDownloadInterfaceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The real user.home, kept so restoreHome can put it back.
     */
    private String home;
    private File root;

    @Before
    public void pointHomeAtATemporaryFolder() throws Exception {
        home = System.getProperty("user.home");
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        // root is built from the changed property, so it lies inside the temporary folder.
        root = new File(System.getProperty("user.home"), "weps");
    }

    @After
    public void restoreHome() {
        System.setProperty("user.home", home);
    }

    /**
     * Creates parent folders first, since Files.write does not.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    /**
     * Each entry holds its own name as content; entry names may include folders, as in
     * "crops/NRCS/corn.crop".
     */
    private static void zip(File zip, String... entries) throws Exception {
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(entry.getBytes());
                out.closeEntry();
            }
        }
    }

    /** A service folder: a script, a file with a substituted name, a zip and the db zip. */
    private File packages() throws Exception {
        // Four packages: a script under bin, a CSV whose name is percent-encoded, a zip under gcm
        // whose entry folder name is encoded, and db/db.zip with NRCS subfolders under crops, man
        // and operations.
        File folder = tmp.newFolder("service");
        write(new File(folder, "bin/run.sh"), "echo run");
        write(new File(folder, "prein/rain%20%28daily%29.csv"), "1,2");
        zip(new File(folder, "gcm/gcm.zip"), "monthly%20data/a.txt");
        zip(new File(folder, "db/db.zip"), "crops/NRCS/corn.crop", "man/NRCS/till.man", "operations/NRCS/plow.oprn");
        return folder;
    }

    @Test
    public void everyPackageIsDownloadedAndTheVersionKept() throws Exception {
        HttpServer service = CsipDataService.start(0, packages(), "2.1");
        try {
            File dest = new File(tmp.getRoot(), "data");
            CsipDownloadInterface downloader = new CsipDownloadInterface(
                    "http://127.0.0.1:" + service.getAddress().getPort() + "/csip/list", dest.getPath());
            // Before any download there is no matching local version; after a successful one there
            // is, and getVersionStr gives the service's "2.1".
            assertFalse(downloader.checkLocalDownloadVersion());
            assertTrue(downloader.doDownload());
            assertTrue(downloader.checkLocalDownloadVersion());
            assertEquals("2.1", downloader.getVersionStr());

            // A file under bin is expected to come out executable.
            assertTrue(new File(dest, "bin/run.sh").canExecute());
            assertEquals("1,2", new String(Files.readAllBytes(new File(dest, "prein/rain (daily).csv").toPath())));
            // Entry names are decoded on unpacking: "monthly%20data/a.txt" lands as "monthly
            // data/a.txt" and no encoded folder is left.
            assertTrue(new File(dest, "gcm/monthly data/a.txt").exists());
            assertFalse(new File(dest, "gcm/monthly%20data").exists());
            // The db zip lands under root/DataBases/db, not under dest.
            assertTrue(new File(root, "DataBases/db/crops/NRCS/corn.crop").exists());

            // In NRCS mode the second download regroups crops/NRCS/corn.crop as
            // DataBases/NRCS/crops/corn.crop. It also creates man/local and leaves no cropsTmp
            // folder behind.
            downloader.setNRCSMode();
            assertTrue(downloader.doDownload());
            assertTrue(new File(root, "DataBases/NRCS/crops/corn.crop").exists());
            assertTrue(new File(root, "DataBases/NRCS/operations/plow.oprn").exists());
            assertTrue(new File(root, "DataBases/NRCS/man/local").isDirectory());
            assertFalse(new File(root, "DataBases/NRCS/cropsTmp").exists());
        } finally {
            service.stop(0);
        }
    }

    @Test
    public void anEndpointThatDoesNotAnswerWritesNothing() throws Exception {
        int port;
        // A port that was free a moment ago, expected to have no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File dest = new File(tmp.getRoot(), "data");
        CsipDownloadInterface downloader = new CsipDownloadInterface("http://127.0.0.1:" + port + "/csip/list", dest.getPath());
        assertFalse(downloader.checkLocalDownloadVersion());
        assertFalse(downloader.doDownload());
        // A failed download is expected to create neither the destination nor the weps folder
        // under user.home.
        assertFalse(dest.exists());
        assertFalse(root.exists());
    }
}
