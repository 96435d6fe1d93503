/*
 * Builds a data store whose rows are the Observed and FLOW variables over three dates. It then
 * checks that createDifferenceSet yields one time series with a value for each date.
 */
package nrmv.visualization.graph;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import nrmv.datastore.SpreadSheetDataStore;

import org.jfree.data.time.TimeSeries;
import org.junit.Test;

public class TimeSeriesDataSetTest {

    /**
     * The data store constructor is given ArrayLists, so the fixed-size list from Arrays.asList is
     * copied into one.
     */
    private static ArrayList<String> list(String... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    @Test
    public void theDifferenceOfTwoVariablesAlongTheRowsIsTakenDateByDate() {
        ArrayList<double[]> data = new ArrayList<>();
        // Each array is one variable's row, and its three entries follow the three dates.
        data.add(new double[]{7.5, 4, 1});
        data.add(new double[]{5, 4, 3});
        SpreadSheetDataStore store = new SpreadSheetDataStore(list("1"), list("Observed", "FLOW"), list("cms", "cms"),
                list("A"), "HRU", 0, list("2000-01-01", "2000-01-02", "2000-01-03"), list("Observed", "FLOW"), data);
        TimeSeries difference = TimeSeriesDataSet.createDifferenceSet(store).getData().getSeries(0);
        assertEquals(3, difference.getItemCount());
        // Observed minus FLOW on each date: 7.5 - 5 = 2.5 on the first and 1 - 3 = -2 on the
        // third.
        assertEquals(2.5, difference.getValue(0).doubleValue(), 0);
        assertEquals(-2, difference.getValue(2).doubleValue(), 0);
    }
}
