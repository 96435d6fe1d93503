/*
 * Runs SwatMain on SWAT run folders built by TestData.swatRun and checks the daily, monthly,
 * yearly and summary CSV tables it writes for the hru, sub, sed and rch outputs. Other tests cover
 * the overwrite question, a run started from the options menu, and a truncated output line. They
 * also cover file handles released by AgesSWATOutputTable, a folder without file.cio, and a run
 * that starts on a month's last day. data() keeps only the rows after each file's " unit" header
 * line.
 */
package preprocessor.swatpreprocessor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import java.awt.Frame;

import javax.swing.JOptionPane;

import nrmv.Gui;
import nrmv.TestData;
import nrmv.gui.mainGUI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SwatMainTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static List<String> data(File file) throws Exception {
        List<String> lines = Files.readAllLines(file.toPath());
        return lines.subList(lines.indexOf(lines.stream().filter(l -> l.startsWith(" unit")).findFirst().get()) + 1, lines.size());
    }

    @Test
    public void aSwatRunBecomesDailyMonthlyYearlyAndSummaryTables() throws Exception {
        File run = TestData.swatRun(tmp.newFolder("Run"), 30);
        SwatMain.main(new String[]{run.getPath()});
        // There are four outputs times four steps, which is 16 files.
        for (String output : new String[]{"hru", "sub", "sed", "rch"}) {
            for (String step : new String[]{".nrmvdaily.csv", ".nrmvmonthly.csv", ".nrmvyearly.csv", ".nrmvsummary.csv"}) {
                assertTrue(output + step, new File(run, "output." + output + step).exists());
            }
        }
        File base = new File(run, "output.rch");
        List<String> daily = data(new File(base.getPath() + SwatMain.NRMV_DAILY));
        // Data rows alternate between ids 1 and 2 for each date.
        assertEquals(8, daily.size());
        assertTrue(daily.get(3), daily.get(3).startsWith(",2000-01-31,2,2,22,"));
        // after the time and the id, GIS, then AREA; January holds days 1 and 2, February 3 and 4
        List<String> monthly = data(new File(base.getPath() + SwatMain.NRMV_MONTHLY));
        assertTrue(monthly.get(0), monthly.get(0).startsWith(",2000-01,1,1,11.5,"));
        assertTrue(monthly.get(3), monthly.get(3).startsWith(",2000-02,2,2,23.5,"));
        List<String> yearly = data(new File(base.getPath() + SwatMain.NRMV_YEARLY));
        assertTrue(yearly.get(1), yearly.get(1).startsWith(",2000,2,2,22.5,"));
        List<String> summary = data(new File(base.getPath() + SwatMain.NRMV_SUMMARY));
        assertTrue(summary.get(0), summary.get(0).startsWith(",1,1,12.5,"));

        // a second run asks once whether to overwrite
        Gui.Closer asked = Gui.answer("Overwrite", JOptionPane.NO_OPTION);
        SwatMain.main(new String[]{run.getPath()});
        assertTrue(asked.shown());
    }

    @Test
    public void theOptionsMenuRunsItAndTheFolderThenOpensAsScenarioOutput() throws Exception {
        File run = TestData.swatRun(tmp.newFolder("Run"), 30);
        mainGUI gui = Gui.open();
        try {
            Gui.Closer intro = Gui.closeDialog("Message");
            Gui.Closer chooser = Gui.chooseFile(run);
            // The menu run first shows an intro message, then a chooser that is answered with the
            // run folder.
            Gui.click(gui, "AgESSWATMenuItem");
            assertTrue(intro.shown());
            assertTrue(chooser.shown());
            File summary = new File(run, "output.sed" + SwatMain.NRMV_SUMMARY);
            // The run goes on in the background, so the test polls until the sed summary exists
            // and no ProgressBarWindow is showing; the frame count is checked first to skip the
            // scan while only one frame exists.
            while (!summary.exists() || Frame.getFrames().length > 1 && java.util.Arrays.stream(Frame.getFrames())
                    .anyMatch(f -> f instanceof preprocessor.Util.ProgressBarWindow && f.isShowing())) {
                Thread.sleep(100);
            }
            // The run folder itself is opened, and its generated tables are picked up as scenario
            // output.
            gui.openDataFile(new File[]{run});
            String[] types = gui.getLoader().getIndexer().getTypes();
            // The types are sorted before comparing, so their order from the indexer does not
            // matter; the time steps are compared in the order given.
            Arrays.sort(types);
            assertArrayEquals(new String[]{"HRU", "Reach", "Sediment", "Subbasin"}, types);
            assertArrayEquals(new String[]{"Daily", "Monthly", "Yearly", "Summary"}, gui.getLoader().getIndexer().getAvailableTimes("Reach"));
        } finally {
            gui.dispose();
        }
    }

    @Test
    public void aShortOutputLineIsReportedAndReadsLetGoOfTheirFiles() throws Exception {
        File run = TestData.swatRun(tmp.newFolder("Run"), 30);
        File rch = new File(run, "output.rch");
        List<String> lines = Files.readAllLines(rch.toPath());
        lines.set(11, lines.get(11).substring(0, 40));
        Files.write(rch.toPath(), lines);
        Gui.Closer error = Gui.closeDialog("Error");
        SwatMain.main(new String[]{run.getPath()});
        assertEquals("Could not read line 12 of output.rch", error.message());
        // the stopped run leaves its progress window
        Gui.edt(() -> Arrays.stream(Frame.getFrames()).filter(f -> f instanceof preprocessor.Util.ProgressBarWindow).forEach(Frame::dispose));
        File other = TestData.swatRun(tmp.newFolder("Other"), 30);
        SwatFileWrapper control = new SwatFileWrapper(new File(other, "file.cio"));
        // A second, untouched run is used here, with the start and end dates read from its
        // file.cio.
        AgesSWATOutputHelper helper = new AgesSWATOutputHelper(other, control.getSelectedStartDate(), control.getSelectedEndDate());
        File sed = new File(other, "output.sed");
        int[] names = helper.getColumnNameIndexes(sed);
        int[] columns = helper.getColumnDataIndexes(sed);
        // Reading column positions must leave no handle open on the file.
        assertEquals(0, TestData.openCount(sed));
        AgesSWATOutputTable table = new AgesSWATOutputTable(sed, "Sediment", names, columns, helper.getStartRow(sed), helper.getTimeSteps(),
                helper.getTimeStep(), helper.getDateColumn(sed), helper.getIDColumn(sed), "Sediment");
        int held = TestData.openCount(sed);
        table.rows().forEach(row -> { });
        // Iterating every row must close whatever it opened, so the count returns to its value
        // just after the table was built.
        assertEquals(held, TestData.openCount(sed));
    }

    @Test
    public void aFolderWithoutAControlFileIsRefused() throws Exception {
        Gui.Closer error = Gui.closeDialog("Error");
        SwatMain.main(new String[]{tmp.newFolder("Empty").getPath()});
        // A folder without file.cio is refused before any output is read.
        assertEquals("CIO File Not Found", error.message());
    }

    @Test
    public void aRunThatStartsOnTheLastDayOfAMonthKeepsEveryDay() throws Exception {
        File run = TestData.swatRun(tmp.newFolder("Run"), 31);
        SwatMain.main(new String[]{run.getPath()});
        File base = new File(run, "output.rch");
        List<String> daily = data(new File(base.getPath() + SwatMain.NRMV_DAILY));
        // There are still eight rows, four days times two ids, so the first day is not lost.
        assertEquals(8, daily.size());
        String[] days = {"2000-01-31", "2000-02-01", "2000-02-02", "2000-02-03"};
        for (int d = 0; d < days.length; d++) {
            // Index 2*d+1 is id 2's row on day d, with the value 21 + d.
            assertTrue(daily.get(2 * d + 1), daily.get(2 * d + 1).startsWith("," + days[d] + ",2,2," + (21 + d) + ","));
        }
        List<String> monthly = data(new File(base.getPath() + SwatMain.NRMV_MONTHLY));
        // January holds only 2000-01-31, so its average is that day's 21; February averages 22, 23
        // and 24 into 23.
        assertTrue(monthly.get(1), monthly.get(1).startsWith(",2000-01,2,2,21,"));
        assertTrue(monthly.get(3), monthly.get(3).startsWith(",2000-02,2,2,23,"));
    }
}
