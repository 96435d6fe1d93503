/*
 * Tests filterRow, filterColumn and flipAxis on a two-by-two SpreadSheetDataStore. The filters
 * must cut the data and the matching metadata down to the chosen header and leave the source store
 * as it was. flipAxis must transpose the grid in place and swap the header lists. The distinct
 * cell values 1 to 4 show where each cell ends up.
 */
package nrmv.datastore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class DataStoreManipulationTest {

    private static ArrayList<String> list(String... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    /** Land units 1 and 2 down the rows, PRECIP (mm) and FLOW (cms) across. */
    private static SpreadSheetDataStore store() {
        // Row r holds land unit r + 1, so {1, 2} is unit 1's PRECIP and FLOW.
        ArrayList<double[]> data = new ArrayList<>();
        data.add(new double[]{1, 2});
        data.add(new double[]{3, 4});
        return new SpreadSheetDataStore(list("1", "2"), list("PRECIP", "FLOW"), list("mm", "cms"), list("A"), "HRU", 3,
                list("PRECIP", "FLOW"), list("1", "2"), data);
    }

    @Test
    public void filtersKeepTheChosenRowsAndColumnsAndTheirMetadata() {
        SpreadSheetDataStore original = store();
        SpreadSheetDataStore rows = DataStoreManipulation.filterRow(original, "2");
        assertEquals(Arrays.asList("2"), rows.getRowHeaders());
        assertArrayEquals(new double[]{3, 4}, rows.getData().get(0), 0);
        // The land-unit list follows the row filter, cut down to unit 2.
        assertEquals(Arrays.asList("2"), rows.getLandUnits());
        // a filter on another axis leaves the variables whole
        assertEquals(Arrays.asList("PRECIP", "FLOW"), rows.getVariables());

        SpreadSheetDataStore columns = DataStoreManipulation.filterColumn(original, "FLOW");
        assertEquals(Arrays.asList("FLOW"), columns.getColumnHeaders());
        assertEquals(Arrays.asList("1", "2"), columns.getRowHeaders());
        // Keeping only FLOW leaves the second entry of each row: 2 for unit 1 and 4 for unit 2,
        // with the unit cms alone.
        assertArrayEquals(new double[]{2}, columns.getData().get(0), 0);
        assertArrayEquals(new double[]{4}, columns.getData().get(1), 0);
        assertEquals(Arrays.asList("cms"), columns.getVariablesUnits());
        // the original keeps its orientation
        assertEquals(Arrays.asList("PRECIP", "FLOW"), original.getColumnHeaders());
        assertArrayEquals(new double[]{1, 2}, original.getData().get(0), 0);
    }

    @Test
    public void flipAxisTransposesTheDataAndSwapsTheHeaders() {
        SpreadSheetDataStore store = store();
        store.flipAxis();
        assertEquals(Arrays.asList("1", "2"), store.getColumnHeaders());
        assertEquals(Arrays.asList("PRECIP", "FLOW"), store.getRowHeaders());
        // After the flip, the first row is PRECIP across both units, {1, 3}, taken from the first
        // column of the original grid.
        assertArrayEquals(new double[]{1, 3}, store.getData().get(0), 0);
        assertArrayEquals(new double[]{2, 4}, store.getData().get(1), 0);
    }
}
