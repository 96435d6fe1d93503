/*
 * Runs the AgesW pre-processor on a folder of daily HRU and Reach tables, answers its option
 * question, and checks which files it writes. One test also checks that the main window can load
 * the result, and another that a folder without output is rejected. run() sets up the answer to
 * "Select an option" and a closer for two "Message" dialogs before it calls main. After main
 * returns, run() asserts that both were shown and that the message was "Finished".
 */
package preprocessor.ageswpreprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JOptionPane;

import nrmv.Gui;
import nrmv.TestData;
import nrmv.gui.mainGUI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AgesWMainTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs the pre-processor on the folder, answering its question with the option. */
    private void run(File folder, int answer) throws Exception {
        Gui.Closer question = Gui.answer("Select an option", answer);
        Gui.Closer messages = Gui.closeDialogs("Message", 2);
        AgesWMain.main(new String[]{folder.getPath()});
        assertTrue(question.shown());
        assertTrue(messages.shown());
        assertEquals("Finished", messages.message());
    }

    private File output() throws Exception {
        File folder = tmp.newFolder("Ages");
        // Three days spanning November and December 2000 give the monthly and yearly steps more
        // than one period each.
        TestData.steps(new File(folder, "daily_hru.csv"), "yyyy-MM-dd", "2000-11-29", "2000-11-30", "2000-12-01");
        TestData.steps(new File(folder, "daily_reach.csv"), "yyyy-MM-dd", "2000-11-29", "2000-11-30", "2000-12-01");
        return folder;
    }

    @Test
    public void typedFilesAndTheirMonthlyYearlyAndSummaryFilesLoad() throws Exception {
        File folder = output();
        run(folder, JOptionPane.YES_OPTION);
        List<String> daily = Files.readAllLines(new File(folder, "daily_reach.csv").toPath());
        // The pre-processor writes a type line into the daily file itself.
        assertEquals(" type, Reach", daily.get(1));
        for (String name : new String[]{"monthly_hru", "yearly_hru", "summary_hru", "monthly_reach", "yearly_reach", "summary_reach"}) {
            // Answering Yes yields monthly, yearly and summary files for both types.
            assertTrue(name, new File(folder, name + ".csv").exists());
        }
        // November averages 11 and 12, December is 13, the year averages the two months
        List<String> yearly = Files.readAllLines(new File(folder, "yearly_hru.csv").toPath());
        // The second-to-last line is unit 1's row for 2000.
        assertEquals(",2000,1,12.25", yearly.get(yearly.size() - 2));

        mainGUI gui = Gui.open();
        try {
            File[] files = folder.listFiles();
            // Every file in the folder, daily ones and generated ones alike, is opened together as
            // one data set.
            gui.openDataFile(files);
            assertEquals(2, gui.getLoader().getIndexer().getTypes().length);
            // The HRU type offers four time steps.
            assertEquals(4, gui.getLoader().getIndexer().getAvailableTimes("HRU").length);
        } finally {
            gui.dispose();
        }
    }

    @Test
    public void answeringNoBuildsTheSummariesOnly() throws Exception {
        File folder = output();
        run(folder, JOptionPane.NO_OPTION);
        assertTrue(new File(folder, "summary_hru.csv").exists());
        // Answering No writes the summary but skips the monthly and yearly files.
        assertFalse(new File(folder, "monthly_hru.csv").exists());
    }

    @Test
    public void aFolderWithoutAgesWOutputSaysSo() throws Exception {
        Gui.Closer error = Gui.closeDialog("Error");
        AgesWMain.main(new String[]{tmp.newFolder("None").getPath()});
        // A folder with no AgesW output gets an "Error" dialog instead of any files.
        assertEquals("No Data Found", error.message());
    }
}
