/*
 * Works on the Model Evaluation tab. Setup loads scenarios A and B and views the daily FLOW of
 * land unit 2 in B, which gives an ObservedDataStore sheet whose Observed column starts as five
 * zeros. The tests fill that column by pasting from the clipboard, through the customizer's menu
 * or Ctrl+V, and by importing a file column through the chooser and ImportDataPanel. They also
 * copy selected cells and check the scatter plot and the exported statistics. The customizer is
 * read from the sheet's PasteKeyListener, and its private menu items are clicked on the event
 * thread.
 */
package nrmv.gui;

import static nrmv.Gui.field;
import static nrmv.Gui.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import nrmv.Gui;
import nrmv.TestData;
import nrmv.datastore.ObservedDataStore;
import nrmv.datastore.SpreadSheet;
import nrmv.spreadsheet.ObservedTableCustomizer;
import nrmv.spreadsheet.PasteKeyListener;
import nrmv.spreadsheet.Table;
import nrmv.visualization.Visualization;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ModelEvaluationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private mainGUI gui;
    private Table sheet;

    /** Loads two scenarios and views the daily FLOW of land unit 2 in B on the Model Evaluation tab. */
    @Before
    public void viewObservedSheet() throws Exception {
        gui = Gui.open();
        gui.openDataFile(new File[]{
            TestData.swatScenario(tmp.newFolder("A"), 1),
            TestData.swatScenario(tmp.newFolder("B"), 2)});
        ControlPanelModelEvaluation panel = gui.getModelEvaluationPanel();
        // fieldOf wraps the checked exception of Gui.field so that the call can sit inside the
        // lambda.
        Gui.edt(() -> ((javax.swing.JComboBox<?>) fieldOf(panel, "Type")).setSelectedItem("HRU"));
        select(panel, "landunitlist", 1);
        select(panel, "variablelist", 1);
        select(panel, "scenariolist", 1);
        click(panel, "ViewData");
        sheet = gui.getSpreadSheetPanel().getCurrentSpreadSheet();
    }

    @After
    public void close() {
        gui.dispose();
    }

    private static Object fieldOf(Object owner, String name) {
        try {
            return field(owner, name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void select(Object panel, String list, int... indices) throws Exception {
        JList<?> jlist = field(panel, list);
        Gui.edt(() -> jlist.setSelectedIndices(indices));
    }

    /**
     * This looks for the PasteKeyListener among the sheet's key listeners and returns its private
     * customizer, and fails the test if there is none.
     */
    private ObservedTableCustomizer customizer() {
        for (KeyListener listener : sheet.getKeyListeners()) {
            if (listener instanceof PasteKeyListener) {
                return (ObservedTableCustomizer) fieldOf(listener, "customizer");
            }
        }
        throw new AssertionError("no paste listener");
    }

    /**
     * Column 0 of each data row is the Observed value.
     */
    private double[] observed() {
        SpreadSheet store = sheet.getDataStore();
        double[] column = new double[store.getData().size()];
        for (int i = 0; i < column.length; i++) {
            column[i] = store.getData().get(i)[0];
        }
        return column;
    }

    /**
     * The StringSelection goes on the system clipboard with no owner to notify.
     */
    private void clipboard(String text) {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
    }

    @Test
    public void viewDataBuildsAnObservedSheetOverTheScenarios() {
        SpreadSheet store = sheet.getDataStore();
        assertEquals(ObservedDataStore.class, store.getClass());
        assertEquals(Arrays.asList("Observed", "B"), store.getColumnHeaders());
        // The five rows are the five daily dates.
        assertEquals(5, store.getRowHeaders().size());
        assertArrayEquals(new double[]{0, 0, 0, 0, 0}, observed(), 0);
        // Row 3 is day 4, where Observed is still 0 beside B's value for unit 2 on that day.
        assertArrayEquals(new double[]{0, TestData.precip(2, 4) * 2}, store.getData().get(3), 0);
    }

    @Test
    public void pastedNumbersFillObservedFromTheClickedRow() throws Exception {
        ObservedTableCustomizer customizer = customizer();
        clipboard("1.5, 2 -9999 text\n3");
        java.lang.reflect.Field row = ObservedTableCustomizer.class.getDeclaredField("currentRow");
        row.setAccessible(true);
        // currentRow is set by reflection in place of the right-click that would choose the row.
        row.setInt(customizer, 1);
        Gui.edt(((JMenuItem) field(customizer, "addCol"))::doClick);
        // From row 1 the numbers 1.5, 2 and 3 fill rows 1 to 3. "text" and -9999 are left out, and
        // rows 0 and 4 keep 0.
        assertArrayEquals(new double[]{0, 1.5, 2, 3, 0}, observed(), 0);

        // Ctrl+V pastes the same way
        clipboard("7 8");
        row.setInt(customizer, 3);
        // The Ctrl+V press is passed straight to every key listener of the sheet.
        KeyEvent ctrlV = new KeyEvent(sheet, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_V, 'V');
        Gui.edt(() -> {
            for (KeyListener listener : sheet.getKeyListeners()) {
                listener.keyPressed(ctrlV);
            }
        });
        // From row 3, the values 7 and 8 fill the last two rows.
        assertArrayEquals(new double[]{0, 1.5, 2, 7, 8}, observed(), 0);

        // currentRow is still 3, so three values would run past row 4. The paste is refused and
        // the column does not change.
        clipboard("1 2 3");
        Gui.Closer runOff = Gui.closeDialog("Could not paste data");
        Gui.edt(((JMenuItem) field(customizer, "addCol"))::doClick);
        assertEquals("Data will run off", runOff.message());
        assertArrayEquals(new double[]{0, 1.5, 2, 7, 8}, observed(), 0);
    }

    /**
     * Imports one column of a file. The chooser closer picks the file, and the menu click is
     * queued with invokeLater so that the test thread can poll every 50 ms for the column dialog.
     * It then selects the given table column and presses jButton1.
     */
    private void importColumn(File file, int column) throws Exception {
        ObservedTableCustomizer customizer = customizer();
        Gui.Closer chooser = Gui.chooseFile(file);
        SwingUtilities.invokeLater(((JMenuItem) field(customizer, "importCol"))::doClick);
        assertTrue(chooser.shown());
        JDialog dialog = null;
        while (dialog == null) {
            Thread.sleep(50);
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof JDialog && "select a column to import...".equals(((JDialog) window).getTitle())) {
                    dialog = (JDialog) window;
                }
            }
        }
        ImportDataPanel panel = Gui.find(dialog, ImportDataPanel.class);
        JTable table = field(panel, "table");
        Gui.edt(() -> table.setColumnSelectionInterval(column, column));
        click(panel, "jButton1");
    }

    @Test
    public void importedColumnFillsObservedAndDropsMissingRows() throws Exception {
        File file = tmp.newFile("observed.csv");
        // The flow column has -9999 on day 2, so the import drops the 2000-01-02 row.
        Files.write(file.toPath(), "day,note,flow\n1,,10\n2,dry,-9999\n3,,30\n4,,40\n5,,50\n".getBytes());
        importColumn(file, 2);
        assertEquals(Arrays.asList("2000-01-01", "2000-01-03", "2000-01-04", "2000-01-05"), sheet.getDataStore().getRowHeaders());
        assertArrayEquals(new double[]{10, 30, 40, 50}, observed(), 0);

        File shorter = tmp.newFile("short.txt");
        // Two values are fewer than the four rows left after the first import, so the import is
        // refused as too small.
        Files.write(shorter.toPath(), "1\n2\n".getBytes());
        Gui.Closer error = Gui.closeDialog("Could not import data");
        importColumn(shorter, 0);
        assertEquals("Imported column is too small", error.message());
    }

    @Test
    public void copyDataPutsTheSelectedCellsOnTheClipboard() throws Exception {
        Gui.edt(() -> {
            // Table columns 1 and 2 hold Observed and B, so rows 3 and 4 copy as tab-separated
            // pairs.
            sheet.setRowSelectionInterval(3, 4);
            sheet.setColumnSelectionInterval(1, 2);
        });
        Gui.edt(((JMenuItem) field(customizer(), "copy"))::doClick);
        String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        assertEquals("0.0\t48.0\n0.0\t50.0", copied.trim());

        // a plain sheet copies through TableCustomizer
        click(gui.getControlPanel(), "ViewData");
        Table plain = gui.getSpreadSheetPanel().getCurrentSpreadSheet();
        Gui.edt(() -> {
            plain.setRowSelectionInterval(0, 0);
            plain.setColumnSelectionInterval(1, 1);
        });
        Object customizer = null;
        for (java.awt.event.MouseListener listener : plain.getMouseListeners()) {
            // TableCustomizer's mouse listener is an inner class, and its customizer is the
            // enclosing instance held in this$0.
            if (listener.getClass().getEnclosingClass() == nrmv.spreadsheet.TableCustomizer.class) {
                customizer = fieldOf(listener, "this$0");
            }
        }
        Gui.edt(((JMenuItem) fieldOf(customizer, "copy"))::doClick);
        // A single selected cell copies as the text of that cell's value.
        assertEquals(String.valueOf(plain.getValueAt(0, 1)),
                Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }

    @Test
    public void observedSheetGraphsAScatterPlotAndModelStatisticsThatExport() throws Exception {
        ObservedTableCustomizer customizer = customizer();
        // The five values fill Observed from row 0, so a statistics view has observed data to
        // compare.
        clipboard("21 22 23 24 25");
        Gui.edt(((JMenuItem) field(customizer, "addCol"))::doClick);
        click(gui.getSpreadSheetPanel(), "GraphButton");
        Visualization graph = gui.getGraphPanel().getCurrentGraph();
        List<String> options = Arrays.asList(graph.getGraphOptions());
        assertTrue(options.contains("Scatter Plot"));
        Gui.edt(() -> graph.show("Statistical Analysis"));
        assertEquals("Statistical Analysis", graph.getSelectedGraphOption());

        File export = new File(tmp.getRoot(), "stats");
        Gui.Closer chooser = Gui.chooseFile(export);
        // exportGraph asks for a file through the chooser and writes the statistics to stats.csv.
        Gui.edt(gui::exportGraph);
        assertTrue(chooser.shown());
        List<String> lines = Files.readAllLines(new File(tmp.getRoot(), "stats.csv").toPath());
        // The second line names scenario B as the column, and the third holds its mean error.
        assertEquals(",B, ", lines.get(1));
        assertEquals("Mean Err, -23.0, ", lines.get(2));
    }
}
