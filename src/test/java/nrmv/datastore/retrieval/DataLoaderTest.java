/*
 * Loads two generated scenarios, A and B (helper argument 1 and 2), into a DataLoader and checks
 * how getData slices them. getData takes land units, variables, scenarios, a time-step slot, a
 * type, and a first and last row index, both inclusive. For time-series slots the longest of the
 * three lists becomes the columns, with one store for each pairing of the other two. For the
 * summary slot the shortest list decides how many stores are made.
 */
package nrmv.datastore.retrieval;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import nrmv.Gui;
import nrmv.TestData;
import nrmv.datastore.SpreadSheetDataStore;
import nrmv.gui.mainGUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataLoaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private mainGUI gui;
    private DataLoader loader;

    @Before
    public void load() throws Exception {
        gui = Gui.open();
        loader = new DataLoader(new File[]{
            TestData.swatScenario(tmp.newFolder("A"), 1),
            TestData.swatScenario(tmp.newFolder("B"), 2)}, gui);
    }

    @After
    public void close() {
        gui.dispose();
    }

    @Test
    public void aLooseFileBesideTheFoldersIsKeptOnUpdate() throws Exception {
        File loose = TestData.csv(new File(tmp.newFolder("C"), "data.csv"), "HRU", 3);
        // The loose file lies in folder C, outside both scenario folders, and is added through the
        // indexer together with the loader.
        loader.getIndexer().addFiles(loader, new File[]{loose});
        assertTrue(loader.getIndexer().update());
        // There are three HRU files: one for each scenario and the loose one that survived the
        // update.
        assertEquals(3, loader.getIndexer().getFileList("HRU").length);
    }

    /**
     * The varargs helper keeps the getData calls short.
     */
    private static String[] a(String... values) {
        return values;
    }

    @Test
    public void timeSeriesSlicesPutTheLongestListInTheColumns() throws Exception {
        // land units longest: one store per scenario and variable
        SpreadSheetDataStore[] stores = loader.getData(a("1", "2"), a("FLOW"), a("B"), 0, "HRU", 1, 2);
        assertEquals(1, stores.length);
        assertEquals(Arrays.asList("1", "2"), stores[0].getColumnHeaders());
        assertEquals(Arrays.asList("2000-01-02", "2000-01-03"), stores[0].getRowHeaders());
        assertArrayEquals(new double[]{24, 44}, stores[0].getData().get(0), 0);

        // variables longest: one store per scenario and land unit
        stores = loader.getData(a("2"), a("PRECIP", "FLOW"), a("A", "B"), 0, "HRU", 0, 4);
        assertEquals(2, stores.length);
        assertEquals(Arrays.asList("PRECIP", "FLOW"), stores[1].getColumnHeaders());
        assertEquals(5, stores[1].getRowHeaders().size());
        assertArrayEquals(new double[]{25, 50}, stores[1].getData().get(4), 0);

        // scenarios longest: one store per land unit and variable, the scenarios as columns
        stores = loader.getData(a("1"), a("FLOW"), a("A", "B"), 1, "HRU", 0, 1);
        assertEquals(1, stores.length);
        assertEquals(Arrays.asList("A", "B"), stores[0].getColumnHeaders());
        assertEquals(Arrays.asList("2000-01", "2000-02"), stores[0].getRowHeaders());
        assertArrayEquals(new double[]{28, 56}, stores[0].getData().get(1), 0);
    }

    @Test
    public void summarySlicesFollowTheShortestList() throws Exception {
        // scenarios shortest: one store per scenario, land units by variables
        SpreadSheetDataStore[] stores = loader.getData(a("1", "2"), a("PRECIP", "FLOW"), a("B"), 3, "HRU", 0, 0);
        assertEquals(1, stores.length);
        assertEquals(Arrays.asList("1", "2"), stores[0].getRowHeaders());
        assertEquals(Arrays.asList("PRECIP", "FLOW"), stores[0].getColumnHeaders());
        assertArrayEquals(new double[]{23.5, 94}, stores[0].getData().get(1), 0);

        // land units shortest: one store per land unit, scenarios by variables
        stores = loader.getData(a("2"), a("PRECIP", "FLOW"), a("A", "B"), 3, "HRU", 0, 0);
        assertEquals(1, stores.length);
        assertEquals(2, stores[0].getRowHeaders().size());
        assertEquals(Arrays.asList("PRECIP", "FLOW"), stores[0].getColumnHeaders());
        // The order of the scenario rows is not fixed by the test, so row B is found by its
        // header.
        int b = stores[0].getRowHeaders().indexOf("B");
        assertArrayEquals(new double[]{23.5, 94}, stores[0].getData().get(b), 0);

        // variables shortest: one store per variable, scenarios by land units
        stores = loader.getData(a("1", "2"), a("FLOW"), a("A", "B"), 3, "HRU", 0, 0);
        assertEquals(1, stores.length);
        assertEquals(Arrays.asList("1", "2"), stores[0].getColumnHeaders());
        b = stores[0].getRowHeaders().indexOf("B");
        assertArrayEquals(new double[]{54, 94}, stores[0].getData().get(b), 0);
    }
}
