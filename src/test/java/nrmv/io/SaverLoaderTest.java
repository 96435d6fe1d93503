/*
 * Saves a session from a window showing a Reach sheet, deletes that scenario's data, and then
 * opens the session in a second window. The settings and sheets come back, but no data loader
 * does. viewASheet runs before each test and loads scenario A, then selects Reach and the first
 * two land units before clicking ViewData.
 */
package nrmv.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JList;

import nrmv.Gui;
import nrmv.TestData;
import nrmv.gui.mainGUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SaverLoaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private mainGUI gui;

    @Before
    public void viewASheet() throws Exception {
        gui = Gui.open();
        gui.openDataFile(new File[]{TestData.swatScenario(tmp.newFolder("A"), 1)});
        JComboBox<?> type = Gui.field(gui.getControlPanel(), "Type");
        Gui.edt(() -> type.setSelectedItem("Reach"));
        JList<?> units = Gui.field(gui.getControlPanel(), "landunitlist");
        Gui.edt(() -> units.setSelectionInterval(0, 1));
        Gui.click(gui.getControlPanel(), "ViewData");
    }

    @After
    public void close() {
        gui.dispose();
    }

    @Test
    public void aSessionWhoseFilesAreGoneBringsBackSettingsAndSheetsOnly() throws Exception {
        File file = new File(tmp.getRoot(), "s.nrmv");
        // Saved by calling SaverLoader directly, with no chooser or menu involved.
        SaverLoader.save(file, gui);
        File folder = new File(tmp.getRoot(), "A");
        // The files are deleted first because File.delete does not remove a folder that still has
        // contents.
        for (File data : folder.listFiles()) {
            data.delete();
        }
        folder.delete();
        // A second window is opened while the first stays open; finally disposes it, and close()
        // disposes the first.
        mainGUI other = Gui.open();
        try {
            SaverLoader.open(file, other);
            // With the data folder gone, no loader is restored.
            assertNull(other.getLoader());
            assertEquals("Reach", other.getControlPanel().getProperties().getCurrentType());
            assertEquals(1, other.getSpreadSheets().size());
            // The restored sheet must match the original window's sheet, which is still open for
            // comparison.
            assertEquals(gui.getSpreadSheets().get(0).getDataStore().getRowHeaders(),
                    other.getSpreadSheets().get(0).getDataStore().getRowHeaders());
        } finally {
            other.dispose();
        }
    }
}
