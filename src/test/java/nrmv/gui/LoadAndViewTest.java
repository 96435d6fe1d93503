/*
 * Drives the main window as a user would, reading private controls through Gui.field and changing
 * them on the event thread. The tests open files of four formats and scenario folders, reject a
 * folder with no model output, view data into sheets and graphs, add a time range, and catch a
 * reversed range. They also flip, graph and close sheets, switch and close graphs, reset the
 * window three ways, and watch a folder pick up new files. Each dialog is caught by a
 * Gui.closeDialog or Gui.chooseFile closer set up before the action that raises it.
 */
package nrmv.gui;

import static nrmv.Gui.click;
import static nrmv.Gui.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import nrmv.Gui;
import nrmv.TestData;
import nrmv.datastore.SpreadSheet;
import nrmv.spreadsheet.Table;
import nrmv.visualization.Visualization;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoadAndViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private mainGUI gui;

    @Before
    public void openWindow() throws Exception {
        gui = Gui.open();
    }

    @After
    public void closeWindow() {
        gui.dispose();
    }

    /**
     * Each element is turned to text with String.valueOf, so a null element would read as "null".
     */
    static String[] items(ListModel<?> model) {
        String[] result = new String[model.getSize()];
        for (int i = 0; i < result.length; i++) {
            result[i] = String.valueOf(model.getElementAt(i));
        }
        return result;
    }

    private String[] list(String name) throws Exception {
        // The JList is read by field name from the control panel, and only its model's items are
        // returned.
        return items(((JList<?>) field(gui.getControlPanel(), name)).getModel());
    }

    private String[] timeSteps() throws Exception {
        return items(((JComboBox<?>) field(gui.getControlPanel(), "timestepselection")).getModel());
    }

    /**
     * Selections change on the event thread through Gui.edt, as Swing requires.
     */
    private void select(String listName, int... indices) throws Exception {
        JList<?> list = field(gui.getControlPanel(), listName);
        Gui.edt(() -> list.setSelectedIndices(indices));
    }

    private void choose(String comboName, Object item) throws Exception {
        JComboBox<?> combo = field(gui.getControlPanel(), comboName);
        Gui.edt(() -> combo.setSelectedItem(item));
    }

    /**
     * Opening the two scenario folders and then choosing HRU fills the land-unit, variable,
     * scenario and time-step lists for that type.
     */
    private void openScenarios() throws Exception {
        gui.openDataFile(new File[]{
            TestData.swatScenario(tmp.newFolder("ScenA"), 1),
            TestData.swatScenario(tmp.newFolder("ScenB"), 2)});
        choose("Type", "HRU");
    }

    /** Views the summary of both land units, both variables and both scenarios. */
    private void viewSummaryOfBoth() throws Exception {
        openScenarios();
        choose("timestepselection", "Summary");
        select("landunitlist", 0, 1);
        select("variablelist", 0, 1);
        select("scenariolist", 0, 1);
        click(gui.getControlPanel(), "ViewData");
    }

    /**
     * Gives the data rows of the sheet at the given index.
     */
    private List<double[]> data(int sheet) {
        return gui.getSpreadSheets().get(sheet).getDataStore().getData();
    }

    @Test
    public void openDataFilesOfEachKindFillsTheVisualizationTab() throws Exception {
        File root = tmp.getRoot();
        // Each file is in its own folder, and the folder name becomes the scenario. The scenario
        // list comes back in alphabetical order, not in the order the files were given.
        gui.openDataFile(new File[]{
            TestData.csv(new File(root, "csvScen/data.csv"), "HRU", 1),
            TestData.xls(new File(root, "xlsScen/data.xls"), "HRU", 2),
            TestData.xlsx(new File(root, "xlsxScen/data.xlsx"), "HRU", 3, 0),
            TestData.txt(new File(root, "txtScen/data.txt"), "HRU", 4)});
        assertEquals("HRU", ((JComboBox<?>) field(gui.getControlPanel(), "Type")).getSelectedItem());
        assertArrayEquals(new String[]{"Daily"}, timeSteps());
        assertArrayEquals(new String[]{"PRECIP", "FLOW"}, list("variablelist"));
        assertEquals(2, list("landunitlist").length);
        assertArrayEquals(new String[]{"csvScen", "txtScen", "xlsScen", "xlsxScen"}, list("scenariolist"));
        // The five daily dates fill the range-start combo.
        assertEquals(5, ((JComboBox<?>) field(gui.getControlPanel(), "rangefromselection")).getItemCount());
    }

    @Test
    public void openScenarioOutputLoadsEveryTypeAndTimeStep() throws Exception {
        openScenarios();
        String[] types = gui.getLoader().getIndexer().getTypes();
        // The types are sorted before comparing, because the indexer's order is not asserted.
        Arrays.sort(types);
        assertArrayEquals(new String[]{"HRU", "Reach", "Sediment", "Subbasin"}, types);
        assertArrayEquals(new String[]{"Daily", "Monthly", "Yearly", "Summary"}, timeSteps());
        assertArrayEquals(new String[]{"1", "2"}, list("landunitlist"));
        assertArrayEquals(new String[]{"ScenA", "ScenB"}, list("scenariolist"));
    }

    @Test
    public void aFolderWithoutModelOutputIsRefused() throws Exception {
        File empty = tmp.newFolder("Empty");
        TestData.csv(new File(empty, "other.csv"), "HRU", 1);
        // Both closers are set up before openDataFile, because the call raises the two dialogs one
        // after the other.
        Gui.Closer closer = Gui.closeDialog("Directory Does Not Contain Recognized Data File Formats");
        // the menus then find no type to show
        Gui.Closer menus = Gui.closeDialog("Could Not Open Data File");
        gui.openDataFile(new File[]{empty});
        assertTrue(closer.shown());
        assertTrue(menus.shown());
    }

    @Test
    public void viewDataGivesSheetsMatchingTheInputAndAMultiSheetGraph() throws Exception {
        openScenarios();
        // Two land units, FLOW only and both scenarios give one sheet per scenario, with land
        // units as columns.
        select("landunitlist", 0, 1);
        select("variablelist", 1);
        select("scenariolist", 0, 1);
        click(gui.getControlPanel(), "ViewData");
        assertEquals(2, gui.getSpreadSheets().size());
        SpreadSheet b = gui.getSpreadSheets().get(1).getDataStore();
        assertEquals(Arrays.asList("1", "2"), b.getColumnHeaders());
        assertEquals("2000-01-03", b.getRowHeaders().get(2));
        // FLOW of scenario B (factor 2), unit 2 on day 3
        assertEquals(TestData.precip(2, 3) * 2, data(1).get(2)[1], 0);
        assertEquals(1, gui.getGraphs().size());
        Gui.Closer failed = Gui.closeDialog("Could not export");
        // Saving into a folder that does not exist must show the "Could not export" dialog.
        gui.getGraphs().get(0).save(new File(tmp.getRoot(), "missing/graph.tiff"));
        assertTrue(failed.shown());

        // Add keeps the sheets and adds one for the chosen range
        Gui.edt(((AbstractButton) field(gui.getControlPanel(), "range"))::doClick);
        // From index 1 to 3 gives the three days 2000-01-02 to 2000-01-04. With land unit 2 and
        // scenario A only, the added sheet's first cell is that unit's day-2 value.
        JComboBox<?> from = field(gui.getControlPanel(), "rangefromselection");
        JComboBox<?> to = field(gui.getControlPanel(), "rangetoselection");
        Gui.edt(() -> {
            from.setSelectedIndex(1);
            to.setSelectedIndex(3);
        });
        select("landunitlist", 1);
        select("scenariolist", 0);
        click(gui.getControlPanel(), "UpdateData");
        // UpdateData keeps the two earlier sheets and adds a third.
        assertEquals(3, gui.getSpreadSheets().size());
        SpreadSheet added = gui.getSpreadSheets().get(2).getDataStore();
        assertEquals(Arrays.asList("2000-01-02", "2000-01-03", "2000-01-04"), added.getRowHeaders());
        assertEquals(TestData.precip(2, 2), data(2).get(0)[0], 0);
    }

    @Test
    public void aRangeThatStartsAfterItsEndIsAnError() throws Exception {
        openScenarios();
        Gui.edt(((AbstractButton) field(gui.getControlPanel(), "range"))::doClick);
        JComboBox<?> from = field(gui.getControlPanel(), "rangefromselection");
        JComboBox<?> to = field(gui.getControlPanel(), "rangetoselection");
        // the combos' own listeners keep from <= to, so they are taken off to reach the check
        for (JComboBox<?> combo : Arrays.asList(from, to)) {
            for (java.awt.event.ActionListener listener : combo.getActionListeners()) {
                combo.removeActionListener(listener);
            }
        }
        Gui.edt(() -> {
            from.setSelectedIndex(3);
            to.setSelectedIndex(1);
        });
        // getStartStopTimes is called directly, so the reversed selection of 3 to 1 reaches its
        // check and raises this dialog.
        Gui.Closer closer = Gui.closeDialog("Time Range Error");
        gui.getControlPanel().getStartStopTimes();
        assertTrue(closer.shown());
    }

    /**
     * The tab component's second child is its close button.
     */
    private JButton closeButtonOf(JTabbedPane pane, int tab) {
        return (JButton) ((Container) pane.getTabComponentAt(tab)).getComponent(1);
    }

    @Test
    public void spreadsheetPaneGraphsFlipsAndCloses() throws Exception {
        // The summary covers two land units, two variables and two scenarios.
        viewSummaryOfBoth();
        // a summary view is not graphed by itself
        assertTrue(gui.getGraphs().isEmpty());
        SpreadSheetPanel sheets = gui.getSpreadSheetPanel();

        // After the flip the variables become the rows and the sheet shows three columns.
        click(sheets, "FlipAxisButton");
        Table flipped = sheets.getCurrentSpreadSheet();
        assertEquals(Arrays.asList("PRECIP", "FLOW"), flipped.getDataStore().getRowHeaders());
        assertEquals(3, flipped.getColumnCount());

        // GraphButton makes two graphs from this sheet, and AddGraph adds two more, giving four.
        click(sheets, "GraphButton");
        assertEquals(2, gui.getGraphs().size());
        click(sheets, "AddGraph");
        assertEquals(4, gui.getGraphs().size());

        JTabbedPane tabs = sheets.getSpreadSheetTabPane();
        // Closing the first tab leaves one sheet, and CloseAllSpreadSheets removes the rest.
        Gui.edt(closeButtonOf(tabs, 0)::doClick);
        assertEquals(1, tabs.getTabCount());
        click(sheets, "CloseAllSpreadSheets");
        assertEquals(0, tabs.getTabCount());
    }

    @Test
    public void graphPaneSwitchesViewsAndCloses() throws Exception {
        openScenarios();
        select("landunitlist", 0, 1);
        select("variablelist", 0);
        select("scenariolist", 0);
        // One variable and one scenario over two land units give a sheet whose graph opens as a
        // time-series chart.
        click(gui.getControlPanel(), "ViewData");
        click(gui.getSpreadSheetPanel(), "GraphButton");
        GraphPanel graphs = gui.getGraphPanel();
        Visualization graph = graphs.getCurrentGraph();
        assertEquals("Time Series Chart", graph.getSelectedGraphOption());
        List<String> options = Arrays.asList(graph.getGraphOptions());
        assertTrue(options.containsAll(Arrays.asList("Time Series Chart", "Difference Chart", "Statistical Analysis",
                "Statistical Analysis-All Land Units")));

        // invokeLater queues the click without waiting, so the test thread goes on to read the
        // combo while the options click runs.
        SwingUtilities.invokeLater(((AbstractButton) field(graphs, "GraphOptions"))::doClick);
        JComboBox<?> views = field(graphs, "GraphTypesOptions");
        for (String option : new String[]{"Difference Chart", "Statistical Analysis", "Statistical Analysis-All Land Units"}) {
            Gui.edt(() -> views.setSelectedItem(option));
            assertEquals(option, graph.getSelectedGraphOption());
        }
        click(graphs, "DoneGraphOptions");
        graph.save(new File(tmp.getRoot(), "units"));
        // Saving in the all-land-units view writes units.csv, and its second line holds the
        // average over the land units.
        assertTrue(Files.readAllLines(new File(tmp.getRoot(), "units.csv").toPath()).get(1).startsWith(",Average over Land Units"));

        click(gui.getSpreadSheetPanel(), "AddGraph");
        JTabbedPane tabs = graphs.getGraphTabPane();
        assertEquals(2, tabs.getTabCount());
        // Closing the second graph tab removes that graph from both the tab pane and the window's
        // list.
        Gui.edt(closeButtonOf(tabs, 1)::doClick);
        assertEquals(1, tabs.getTabCount());
        assertEquals(1, gui.getGraphs().size());
        click(graphs, "CloseAllGraphs");
        assertEquals(0, tabs.getTabCount());
        assertTrue(gui.getGraphs().isEmpty());
    }

    @Test
    public void clearScenariosAndChoosingTheModelResetTheWindow() throws Exception {
        // Each pass opens the scenarios, views the data and resets the window one of three ways.
        // The temporary folder is then recreated so that the same folder names can be made again.
        for (String reset : new String[]{"visualization", "evaluation", "model"}) {
            openScenarios();
            click(gui.getControlPanel(), "ViewData");
            assertFalse(gui.getSpreadSheets().isEmpty());
            if (reset.equals("visualization")) {
                click(gui.getControlPanel(), "ClearScenariosButton");
            } else if (reset.equals("evaluation")) {
                click(gui.getModelEvaluationPanel(), "ClearScenariosButton");
            } else {
                JMenu options = gui.getJMenuBar().getMenu(1);
                // This is the first item of the first submenu of the Options menu.
                Gui.edt(((JMenu) options.getItem(0)).getItem(0)::doClick);
            }
            assertNull(gui.getLoader());
            assertTrue(gui.getSpreadSheets().isEmpty());
            assertEquals(0, list("scenariolist").length);
            tmp.delete();
            tmp.create();
        }
    }

    @Test(timeout = 60000)
    public void anOpenedFolderIsPolledForNewFiles() throws Exception {
        // kept after the test, so that the poller, which runs on, finds it unchanged
        File folder = new File("target/polled/" + System.nanoTime());
        for (String kind : TestData.SWAT_KINDS) {
            TestData.csv(new File(folder, "output." + kind + ".nrmvdaily.csv"), "HRU", 1);
        }
        gui.open(folder);
        assertArrayEquals(new String[]{"Daily"}, timeSteps());
        Thread.sleep(1000);
        // This adds the monthly, yearly and summary files to a folder that was opened with daily
        // files only.
        TestData.swatScenario(folder, 1);
        List<String> steps = new ArrayList<>();
        // The combo is read every half second until the poller has added all four steps, and the
        // test timeout bounds the wait.
        while (steps.size() < 4) {
            Thread.sleep(500);
            steps = Arrays.asList(timeSteps());
        }
        assertEquals(Arrays.asList("Daily", "Monthly", "Yearly", "Summary"), steps);
    }
}
