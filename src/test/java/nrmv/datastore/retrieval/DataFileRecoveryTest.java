/*
 * Tests DataFileRecovery.createAverageFiles, which writes monthly, yearly and summary files next
 * to the daily HRU and Reach files. Where both daily files are given it returns true and writes
 * six files, and the derived monthly file keeps its type and has a monthly slot. Where the Reach
 * daily file is missing it returns false and writes nothing.
 */
package nrmv.datastore.retrieval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import nrmv.TestData;
import nrmv.datastore.datafile.DataFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataFileRecoveryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * This writes a three-day daily file from 2000-11-29 to 2000-12-01 and inserts a " type, X"
     * line as its second line, so that DataFile reads the given type.
     */
    private DataFile daily(File folder, String name, String type) throws Exception {
        File file = TestData.steps(new File(folder, name), "yyyy-MM-dd", "2000-11-29", "2000-11-30", "2000-12-01");
        List<String> lines = Files.readAllLines(file.toPath());
        lines.add(1, " type, " + type);
        Files.write(file.toPath(), lines);
        return new DataFile(file);
    }

    @Test
    public void missingFilesAreDerivedFromDailyThroughMonthlyAndYearly() throws Exception {
        File folder = tmp.newFolder("Scenario");
        DataFile hru = daily(folder, "daily_hru.csv", "HRU");
        DataFile reach = daily(folder, "daily_reach.csv", "Reach");
        // The nulls are the monthly, yearly and summary files of each type, which the call has to
        // derive.
        assertTrue(DataFileRecovery.createAverageFiles(hru, null, null, null, reach, null, null, null, folder));
        for (String name : new String[]{"monthly_hru", "yearly_hru", "summary_hru", "monthly_reach", "yearly_reach", "summary_reach"}) {
            assertTrue(name, new File(folder, name + ".csv").exists());
        }
        DataFile monthly = new DataFile(new File(folder, "monthly_reach.csv"));
        assertEquals("Reach", monthly.getType());
        assertTrue(monthly.hasTimeStep(1));
        // The yearly row is the second-to-last line: the months average to 11.5 and 13, and (11.5
        // + 13) / 2 gives 12.25.
        List<String> summary = Files.readAllLines(new File(folder, "summary_hru.csv").toPath());
        // November averages 11 and 12, December is 13, and the one year averages the two months
        assertEquals(",1,12.25", summary.get(summary.size() - 2));
    }

    @Test
    public void withoutBothDailyFilesNothingIsDerived() throws Exception {
        File folder = tmp.newFolder("Scenario");
        // Only the HRU daily file is given, so the call returns false and no monthly file is
        // written.
        assertFalse(DataFileRecovery.createAverageFiles(daily(folder, "daily_hru.csv", "HRU"), null, null, null, null, null, null, null, folder));
        assertFalse(new File(folder, "monthly_hru.csv").exists());
    }
}
