package nrmv.datastore.datafile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
    public void eachFileKindGivesItsTimeStepLandUnitsVariablesAndUnits() throws Exception {
        File root = tmp.getRoot();
        File[] files = {
            TestData.csv(new File(root, "a/data.csv"), "HRU", 1),
            TestData.xls(new File(root, "b/data.xls"), "HRU", 1),
            TestData.xlsx(new File(root, "c/data.xlsx"), "HRU", 1),
            TestData.txt(new File(root, "d/data.txt"), "HRU", 1)};
        for (File file : files) {
            DataFile data = new DataFile(file);
            String kind = file.getName();
            assertEquals(kind, "HRU", data.getType());
            assertEquals(kind, file.getParentFile().getName(), data.getScenario());
            assertTrue(kind, data.hasTimeStep(0));
            assertFalse(kind, data.hasTimeStep(1));
            assertEquals(kind, Arrays.asList("2000-01-01", "2000-01-02", "2000-01-03", "2000-01-04", "2000-01-05"),
                    data.getTimeStep(0));
            assertEquals(kind, 2, data.getLandUnits(0).size());
            assertEquals(kind, 2, data.getTimeStepLength(0));
            assertEquals(kind, Arrays.asList("PRECIP", "FLOW"), data.getVariables(0));
            assertEquals(kind, Arrays.asList("mm", "cms"), data.getVariableUnits(0));
            assertEquals(kind, 3, data.getFirstVariableIndex(0));
            assertEquals(kind, 1, data.getAttributeIndex("FLOW", 0));
            assertEquals(kind, "cms", data.getUnits("FLOW", 0));
            assertEquals(kind, "", data.getUnits("SNOW", 0));
        }
    }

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
