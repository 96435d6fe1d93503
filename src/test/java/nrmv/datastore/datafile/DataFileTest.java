package nrmv.datastore.datafile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import nrmv.TestData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void monthlyYearlyAndSummaryFilesFillTheirOwnSlots() throws Exception {
        File folder = TestData.swatScenario(tmp.newFolder("Scen"), 1);
        DataFile hru = new DataFile(new File(folder, "output.hru.nrmvdaily.csv"));
        hru.addData(new DataFile(new File(folder, "output.hru.nrmvmonthly.csv")));
        hru.addData(new DataFile(new File(folder, "output.hru.nrmvyearly.csv")));
        hru.addData(new DataFile(new File(folder, "output.hru.nrmvsummary.csv")));
        for (int step = 0; step < 4; step++) {
            assertTrue(hru.hasTimeStep(step));
        }
        assertEquals(Arrays.asList("2000-01", "2000-02"), hru.getTimeStep(1));
        assertEquals(Arrays.asList("2000", "2001"), hru.getTimeStep(2));
        assertEquals(Arrays.asList("1", "2"), hru.getLandUnits(3));
        assertEquals(2, hru.getFirstVariableIndex(3));
        assertEquals(0, hru.getNumberOfTimeSteps(3));
    }
}
