/*
 * Drives the main window through spreadsheet export to CSV and XLS, graph export to a multi-page
 * TIFF, saving and reopening a session, the error log, the About dialog and File > Exit. Each test
 * gets a fresh window from openWindow, and closeWindow disposes it; every file goes under the
 * temporary folder root. view() loads two scenarios and clicks ViewData after setting the
 * selection controls. menu() posts a menu click and returns at once, so the test thread can go on
 * to assert on the dialog that the click opens. written() waits for files that are written off the
 * event thread. exitEndsTheProgram runs main in a child JVM, because exiting would otherwise end
 * the test run.
 */
package nrmv.gui;

import static nrmv.Gui.field;
import static nrmv.Gui.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import jxl.Sheet;
import jxl.Workbook;

import nrmv.Gui;
import nrmv.TestData;
import nrmv.error.ErrorLog;
import nrmv.visualization.Visualization;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SessionAndExportTest {

    /**
     * JUnit gives each test a new folder and deletes it afterwards, so scenario folders and
     * exported files never leak between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * aSavedSessionOpensAgainWithItsFilesSheetsAndGraphs reassigns this field to a second window,
     * so closeWindow disposes whichever window is current.
     */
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
     * Loads two scenarios and views the chosen step of A for the first land units and both
     * variables: with two land units a sheet a variable, the land units as columns; with one, a
     * sheet with the variables as columns.
     */
    private void view(String step, int landUnits) throws Exception {
        // The scenarios load only when nothing is loaded yet: a second tmp.newFolder("A") in the
        // same test would throw because that folder already exists.
        if (gui.getLoader() == null) {
            gui.openDataFile(new File[]{
                TestData.swatScenario(tmp.newFolder("A"), 1),
                TestData.swatScenario(tmp.newFolder("B"), 2)});
        }
        ControlPanelDataSelect panel = gui.getControlPanel();
        JComboBox<?> type = field(panel, "Type");
        JComboBox<?> steps = field(panel, "timestepselection");
        Gui.edt(() -> type.setSelectedItem("HRU"));
        Gui.edt(() -> steps.setSelectedItem(step));
        JList<?> units = field(panel, "landunitlist");
        // Selects the first landUnits entries; for example, 2 gives the interval 0..1.
        Gui.edt(() -> units.setSelectionInterval(0, landUnits - 1));
        JList<?> variables = field(panel, "variablelist");
        Gui.edt(() -> variables.setSelectionInterval(0, 1));
        JList<?> scenarios = field(panel, "scenariolist");
        Gui.edt(() -> scenarios.setSelectedIndex(0));
        click(panel, "ViewData");
    }

    private void menu(String item) throws Exception {
        AbstractButton button = field(gui, item);
        // invokeLater queues the click on the event thread without waiting, so a modal chooser or
        // dialog opened by the item does not block this thread.
        SwingUtilities.invokeLater(button::doClick);
    }

    /** The file of that name, once a task off the event thread has written it, or within 20 seconds. */
    private File written(String name) throws InterruptedException {
        File file = new File(tmp.getRoot(), name);
        // The wait is at most 400 polls of 50 ms, which is 20 seconds; the file is returned even
        // if it never appeared, and the caller's read then fails.
        for (int i = 0; i < 400 && !file.exists(); i++) {
            Thread.sleep(50);
        }
        // exists() turns true as soon as the file is created, so the extra half second lets the
        // writer finish before the content is read.
        Thread.sleep(500);
        return file;
    }

    @Test
    public void exportSpreadsheetWritesTheSelectedSheetAsCsvAndEverySheetAsXls() throws Exception {
        view("Monthly", 2);
        // Two land units give one sheet per variable, and two variables are selected.
        assertEquals(2, gui.getSpreadSheets().size());

        // The name has no extension, yet "sheet.csv" is read afterwards, so the extension comes
        // from the chosen filter.
        Gui.Closer chooser = Gui.chooseFile(new File(tmp.getRoot(), "sheet"), ".csv (Comma Separated Values)");
        menu("SaveSpreadSheetMenuItem");
        assertTrue(chooser.shown());
        List<String> lines = Files.readAllLines(written("sheet.csv").toPath());
        // the FLOW sheet, the one selected
        assertEquals(",1, 2, ", lines.get(1));
        // Row 3 holds 2000-02, with one value per land unit column.
        assertEquals("2000-02, 28.0, 48.0, ", lines.get(3));

        chooser = Gui.chooseFile(new File(tmp.getRoot(), "book"), ".xls (Excel SpreadSheet)");
        menu("SaveSpreadSheetMenuItem");
        assertTrue(chooser.shown());
        Workbook book = Workbook.getWorkbook(written("book.xls"));
        assertEquals(2, book.getNumberOfSheets());
        Sheet second = book.getSheet(1);
        // jxl addresses cells as (column, row): (2, 1) is the header of the second land unit, and
        // (0, 2) is the first date row.
        assertEquals("2", second.getCell(2, 1).getContents());
        assertEquals("2000-01", second.getCell(0, 2).getContents());
        assertEquals(26.0, ((jxl.NumberCell) second.getCell(1, 2)).getValue(), 0);
        book.close();

        Gui.Closer failed = Gui.closeDialog("Could not export");
        // The parent folder "missing" does not exist, so the export fails and must report "Could
        // not export"; it is called directly on the test thread.
        gui.getSpreadSheetPanel().exportSpreadSheetToXL(new File(tmp.getRoot(), "missing/book.xls"));
        assertTrue(failed.shown());
    }

    @Test
    public void exportGraphWritesOneTiffPagePerChart() throws Exception {
        // Before anything is viewed, both exports must refuse with their own dialog instead of
        // writing a file.
        Gui.Closer noGraphs = Gui.closeDialog("No Graphs");
        Gui.edt(gui::exportGraph);
        assertTrue(noGraphs.shown());
        Gui.Closer noSheets = Gui.closeDialog("No Spreadsheets");
        Gui.edt(gui::exportSpreadSheet);
        assertTrue(noSheets.shown());

        // PRECIP in mm and FLOW in cms make two charts
        view("Monthly", 1);
        click(gui.getSpreadSheetPanel(), "GraphButton");
        Visualization graph = gui.getGraphPanel().getCurrentGraph();
        Gui.edt(() -> graph.show("Bar Graph"));
        // No filter is given here, and the file is then read as "bars.tiff".
        Gui.Closer chooser = Gui.chooseFile(new File(tmp.getRoot(), "bars"));
        Gui.edt(gui::exportGraph);
        assertTrue(chooser.shown());
        try (ImageInputStream in = ImageIO.createImageInputStream(new File(tmp.getRoot(), "bars.tiff"))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            ImageReader reader = readers.next();
            reader.setInput(in);
            // getNumImages(true) scans the whole stream, so it counts every page, one per chart.
            assertEquals(2, reader.getNumImages(true));
            // Page index 1 is the second chart.
            BufferedImage page = reader.read(1);
            assertEquals(934, page.getWidth());
            assertEquals(476, page.getHeight());
        }
    }

    @Test
    public void aSavedSessionOpensAgainWithItsFilesSheetsAndGraphs() throws Exception {
        view("Yearly", 2);
        click(gui.getSpreadSheetPanel(), "GraphButton");
        File session = new File(tmp.getRoot(), "session");
        Gui.Closer chooser = Gui.chooseFile(session);
        menu("SaveAsMenuItem");
        assertTrue(chooser.shown());
        // The session name was given without an extension, and "session.nrmv" is what appears.
        File saved = written("session.nrmv");
        // Save File writes the same file again
        long first = saved.lastModified();
        // The wait is over a second, so the second save's modification time can differ even on
        // file systems that keep times to whole seconds.
        Thread.sleep(1100);
        Gui.edt(((AbstractButton) field(gui, "SaveSettingsMenuItem"))::doClick);
        assertTrue(saved.lastModified() > first);

        // a new window opens the session
        gui.dispose();
        // The old window is disposed first, so the reopened session starts from an empty window.
        gui = Gui.open();
        chooser = Gui.chooseFile(saved);
        menu("OpenMenuItem");
        assertTrue(chooser.shown());
        // Opening continues after menu() returns, so the test polls until both graphs are back;
        // this loop has no time limit of its own.
        while (gui.getGraphs().size() < 2) {
            Thread.sleep(50);
        }
        assertNotNull(gui.getLoader());
        assertEquals("HRU", gui.getControlPanel().getProperties().getCurrentType());
        assertEquals(2, gui.getSpreadSheets().size());
        // Yearly steps give the rows 2000 and 2001.
        assertEquals(Arrays.asList("2000", "2001"), gui.getSpreadSheets().get(0).getDataStore().getRowHeaders());
        assertArrayEquals(new double[]{28, 48}, gui.getSpreadSheets().get(1).getDataStore().getData().get(1), 0);
        assertTrue(gui.getFileList().contains(new File(tmp.getRoot(), "A")));
    }

    @Test
    public void theErrorLogShowsClearsAndCloses() throws Exception {
        // The log file is seeded with text so the window has known content to show.
        File log = nrmv.error.Error.getLog();
        Files.write(log.toPath(), "\n\nearlier failure".getBytes());
        Gui.edt(gui::showErrorLog);
        ErrorLog[] window = new ErrorLog[1];
        // The ErrorLog window is found by scanning every AWT window on the event thread until one
        // is showing.
        while (window[0] == null) {
            Gui.edt(() -> {
                for (java.awt.Window w : java.awt.Window.getWindows()) {
                    if (w instanceof ErrorLog && w.isShowing()) {
                        window[0] = (ErrorLog) w;
                    }
                }
            });
        }
        assertTrue(((JTextArea) field(window[0], "jTextArea1")).getText().contains("earlier failure"));
        click(window[0], "jButton1");
        // jButton1 must empty the log file itself, not only the text area.
        assertEquals(0, log.length());
        click(window[0], "jButton3");
        assertFalse(window[0].isShowing());
    }

    @Test
    public void helpAboutOpensTheAboutDialog() throws Exception {
        // The expected title comes from the same resource the program uses, so the test does not
        // hard-code it.
        Gui.Closer about = Gui.closeDialog(new nrmv.resources.resource().getTitle());
        menu("AboutMenuItem");
        assertTrue(about.shown());
    }

    /** Run in its own process by exitEndsTheProgram: opens the window and chooses File > Exit. */
    public static void main(String[] args) throws Exception {
        mainGUI gui = Gui.open();
        // If the Exit item ends the JVM, the child process exits with the code it chose.
        Gui.edt(((AbstractButton) field(gui, "ExitMenuItem"))::doClick);
        // Reached only when Exit did not end the process; exitEndsTheProgram expects 0, so this 3
        // makes it fail.
        System.exit(3);
    }

    @Test
    public void exitEndsTheProgram() throws Exception {
        // The child uses the same java and class path as this run; inheritIO shows its output in
        // this test's console.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), SessionAndExportTest.class.getName()).inheritIO().start();
        // waitFor returns false when 60 seconds pass without the child ending.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue());
    }
}
