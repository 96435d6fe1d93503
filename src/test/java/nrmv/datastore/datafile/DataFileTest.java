/*
 * Tests how model output tables are read. DataFile gathers the daily, monthly, yearly and summary
 * files of one type into time-step slots 0 to 3. Rows with an empty id column are named by their
 * place within a date. XLSXTable finds a table anywhere in a sheet and rejects a sheet that has
 * none. TXTTable and ReverseFileReader read a file to its end and leave no handle open, as
 * TestData.openCount reports.
 */
package nrmv.datastore.datafile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import ngmf.io.CSTable;
import nrmv.TestData;
import nrmv.datastore.retrieval.ReverseFileReader;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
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
        // The daily file fills slot 0, and each added file fills the slot for its own kind, so all
        // four slots are filled.
        for (int step = 0; step < 4; step++) {
            assertTrue(hru.hasTimeStep(step));
        }
        assertEquals(Arrays.asList("2000-01", "2000-02"), hru.getTimeStep(1));
        assertEquals(Arrays.asList("2000", "2001"), hru.getTimeStep(2));
        assertEquals(Arrays.asList("1", "2"), hru.getLandUnits(3));
        // In the summary file the variables start at column index 2, and the file has no time
        // steps.
        assertEquals(2, hru.getFirstVariableIndex(3));
        assertEquals(0, hru.getNumberOfTimeSteps(3));
    }

    @Test
    public void withoutAnIdColumnEachRowOfATimeStepIsALandUnit() throws Exception {
        File file = new File(tmp.newFolder("Scen"), "rows.csv");
        // Each data row starts with a comma, so the id is empty and there are two rows per date;
        // the land units become Row 1 and Row 2.
        Files.write(file.toPath(), ("@T, output\n type, \"HRU\"\n date_format, \"yyyy-MM-dd\"\n@H, time, PRECIP\n unit, -, mm\n"
                + ",2000-01-01,1\n,2000-01-01,2\n,2000-01-02,3\n,2000-01-02,4\n").getBytes());
        assertEquals(Arrays.asList("Row 1", "Row 2"), new DataFile(file).getLandUnits(0));
    }

    @Test
    public void anXlsxTableIsReadWhereverItStandsInTheSheet() throws Exception {
        CSTable table = new XLSXTable(TestData.xlsx(tmp.newFile("data.xlsx"), "HRU", 1, 2));
        assertEquals("output", table.getName());
        List<String[]> rows = new ArrayList<>();
        table.rows().forEach(rows::add);
        assertEquals(10, rows.size());
        // The tenth row is the last data row, and its second field holds the last date.
        assertEquals("2000-01-05", rows.get(9)[1]);
    }

    /**
     * The timeout makes a search that never ends fail instead of hanging, and the expected
     * IOException is the refusal.
     */
    @Test(timeout = 10000, expected = IOException.class)
    public void anXlsxSheetWithoutATableIsRefused() throws Exception {
        File file = tmp.newFile("none.xlsx");
        try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            book.createSheet("notes").createRow(0).createCell(0).setCellValue("notes");
            book.write(out);
        }
        new XLSXTable(file);
    }

    @Test
    public void tablesAreReadToTheirEndAndLetGoOfTheirFiles() throws Exception {
        File empty = tmp.newFile("empty.txt");
        Files.write(empty.toPath(), "@T output\ntype HRU\n@H time id PRECIP\nunit - - mm\n".getBytes());
        // A file with only @T and @H header lines gives an iterator that has no rows.
        assertFalse(new TXTTable(empty).rows().iterator().hasNext());

        File file = TestData.txt(tmp.newFile("data.txt"), "HRU", 1);
        Iterator<String[]> rows = new TXTTable(file).rows().iterator();
        int count = 0;
        // Every row is taken without any explicit close, so the open count of zero shows that
        // reaching the end released the file.
        for (; rows.hasNext(); count++) {
            rows.next();
        }
        assertEquals(10, count);
        assertEquals(0, TestData.openCount(file));

        // The line that comes back is the last data row of the generated CSV.
        assertEquals(",2000-01-05,2,25.0,25.0", ReverseFileReader.getLastLine(TestData.csv(tmp.newFile("data.csv"), "HRU", 1)));
        assertEquals(0, TestData.openCount(new File(tmp.getRoot(), "data.csv")));
    }
}
