/*
 * Writes step tables with TestData.steps or by hand, reads them through DataIO.table under the
 * name "output", and runs Aggregater.aggregate into out.csv. The tests then compare the averaged
 * rows that come out. The aggregate helper takes a Calendar field that picks the period and a date
 * format for the output time column. It returns only the data rows that follow the " unit" header
 * line.
 */
package preprocessor.Util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import ngmf.io.DataIO;
import nrmv.TestData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AggregaterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private List<String> aggregate(File in, int field, String format) throws Exception {
        File out = new File(tmp.getRoot(), "out.csv");
        Aggregater.aggregate(out, DataIO.table(in, "output"), field, format);
        List<String> lines = Files.readAllLines(out.toPath());
        // Everything after the first line that starts with " unit" is returned; get() throws if no
        // such line was written.
        return lines.subList(lines.indexOf(lines.stream().filter(l -> l.startsWith(" unit")).findFirst().get()) + 1, lines.size());
    }

    @Test
    public void dailyValuesAverageIntoTheirMonths() throws Exception {
        File daily = TestData.steps(new File(tmp.getRoot(), "d.csv"), "yyyy-MM-dd",
                "2000-01-30", "2000-01-31", "2000-02-01", "2000-02-02", "2000-02-03");
        // There is one row per period and id, periods first, and each row holds that id's average
        // over the steps in the period.
        assertEquals(Arrays.asList(",2000-01,1,11.5", ",2000-01,2,21.5", ",2000-02,1,14", ",2000-02,2,24"),
                aggregate(daily, Calendar.MONTH, "yyyy-MM"));
    }

    @Test
    public void monthFirstDatesAreReadAsWritten() throws Exception {
        File daily = new File(tmp.getRoot(), "md.csv");
        // The dates are written month first; January has only the value 1, and February averages 2
        // and 4 into 3.
        Files.write(daily.toPath(), "@T, output\n@H, time, id, PRECIP\n unit, -, -, mm\n,01-31-2000,1,1\n,02-01-2000,1,2\n,02-02-2000,1,4\n".getBytes());
        assertEquals(Arrays.asList(",2000-01,1,1", ",2000-02,1,3"), aggregate(daily, Calendar.MONTH, "yyyy-MM"));
    }

    @Test
    public void monthlyValuesAverageIntoTheirYears() throws Exception {
        File monthly = TestData.steps(new File(tmp.getRoot(), "m.csv"), "yyyy-MM", "2000-11", "2000-12", "2001-01");
        // 2000-11 and 2000-12 average into 2000, while 2001-01 forms 2001 alone.
        assertEquals(Arrays.asList(",2000,1,11.5", ",2000,2,21.5", ",2001,1,13", ",2001,2,23"),
                aggregate(monthly, Calendar.YEAR, "yyyy"));
    }

    @Test
    public void aSummaryAveragesEveryStepAndDropsTheTimeColumn() throws Exception {
        File yearly = TestData.steps(new File(tmp.getRoot(), "y.csv"), "yyyy", "2000", "2001", "2002");
        File out = new File(tmp.getRoot(), "out.csv");
        // A summary takes AVERAGE_SUMMARY in place of a Calendar field and needs no date format.
        Aggregater.aggregate(out, DataIO.table(yearly, "output"), Aggregater.AVERAGE_SUMMARY, "");
        List<String> lines = Files.readAllLines(out.toPath());
        // The header keeps id and PRECIP but no time column.
        assertEquals("@H, id, PRECIP", lines.get(2));
        // The data starts at index 4, with one row per id averaging all three years.
        assertEquals(Arrays.asList(",1,12", ",2,22"), lines.subList(4, lines.size()));
    }
}
