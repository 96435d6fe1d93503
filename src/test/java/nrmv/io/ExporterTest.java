/*
 * Checks that Exporter.renameExt swaps only the last extension, adds one when there is none, and
 * renames the file on disk.
 */
package nrmv.io;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExporterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void renameExtReplacesTheLastExtensionOrAddsOne() throws Exception {
        assertEquals("data.csv", Exporter.renameExt(tmp.newFile("data.txt"), ".csv").getName());
        // Only the text after the last dot is replaced: run.1.out becomes run.1.csv.
        assertEquals("run.1.csv", Exporter.renameExt(tmp.newFile("run.1.out"), ".csv").getName());
        File plain = tmp.newFile("plain");
        File renamed = Exporter.renameExt(plain, ".xls");
        assertEquals("plain.xls", renamed.getName());
        assertEquals(true, renamed.exists());
    }
}
