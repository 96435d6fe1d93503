/*
 * Checks the string helpers of HelpTree that strip list brackets, commas and spaces, and checks
 * that showHelpMessage prints a command's parts to standard output.
 */
package nrmv.help;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class HelpTreeTest {

    private final HelpTree tree = new HelpTree(new Help());

    @Test
    public void formatsTheEndsOfAList() {
        assertEquals("first", tree.formatFirst("[first,"));
        assertEquals("last", tree.formatLast(" last]"));
        assertEquals("middle", tree.formatMiddle(" middle"));
    }

    @Test
    public void showHelpMessagePrintsTheCommandsParts() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is swapped for a buffer, and restored in finally so a throwing call
        // cannot leave it redirected for later tests.
        System.setOut(new PrintStream(printed));
        try {
            tree.showHelpMessage("open,,save");
        } finally {
            System.setOut(out);
        }
        // The empty part between the two commas is dropped; trim removes the trailing line end.
        assertEquals("[open, save]", printed.toString().trim());
    }
}
