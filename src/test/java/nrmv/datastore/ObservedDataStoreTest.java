/*
 * Checks that an observed-data store built over a spreadsheet model keeps its own headers and
 * rows, and refuses columns of the wrong length. Each test starts with a new window and a
 * one-column model whose three rows d1 to d3 hold 5, 6 and 7. The store wraps that model and puts
 * an "Observed" column ahead of the model's columns. Failed imports are checked through the error
 * dialog that the window shows.
 */
package nrmv.datastore;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import nrmv.Gui;
import nrmv.gui.mainGUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ObservedDataStoreTest {

    private mainGUI gui;
    private SpreadSheetDataStore model;
    private ObservedDataStore store;

    @Before
    public void build() throws Exception {
        gui = Gui.open();
        ArrayList<double[]> data = new ArrayList<>();
        data.add(new double[]{5});
        data.add(new double[]{6});
        data.add(new double[]{7});
        // Each row is a one-value array, so the model is one column (A) wide and three rows long.
        model = new SpreadSheetDataStore(list("1"), list("FLOW"), list("cms"), list("A"), "HRU", 0,
                list("A"), list("d1", "d2", "d3"), data);
        store = new ObservedDataStore(model);
    }

    @After
    public void close() {
        gui.dispose();
    }

    private static ArrayList<String> list(String... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    @Test
    public void theModelStoreKeepsItsOwnHeaders() {
        assertEquals(list("Observed", "A"), store.getColumnHeaders());
        assertEquals(list("A"), model.getColumnHeaders());
        // The -9999 in the second place drops row d2 from the store, while the model it wraps
        // still lists all three rows.
        store.importData(new double[]{1, -9999, 3}, gui);
        assertEquals(list("d1", "d3"), store.getRowHeaders());
        assertEquals(list("d1", "d2", "d3"), model.getRowHeaders());
    }

    @Test
    public void aColumnOfAnotherLengthIsRefused() throws Exception {
        // Each case pairs the text of a column with the error it should raise: the empty text
        // gives a zero-length array, and four values are more than the three rows.
        String[][] cases = {{"", "No numerical data found"}, {"1 2 3 4", "Imported column is too large"}};
        for (String[] c : cases) {
            double[] column = c[0].isEmpty() ? new double[0]
                    : Arrays.stream(c[0].split(" ")).mapToDouble(Double::parseDouble).toArray();
            // The closer is set up before importData so that it catches the dialog with this title
            // when it appears and keeps its message.
            Gui.Closer error = Gui.closeDialog("Could not import data");
            store.importData(column, gui);
            assertEquals(c[1], error.message());
            // A refused import leaves the store at its three rows.
            assertEquals(3, store.getRowHeaders().size());
        }
    }
}
