/*
 * Builds the main window on the event thread and checks its File, Options and Help menus and its
 * two control tabs, Visualization and Model Evaluation. It also checks that the second tab is the
 * model-evaluation panel and that nrmv_2.getMainFrame returns this window. The window is disposed
 * in the finally block even when an assertion fails.
 */
package nrmv.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import nrmv.nrmv_2;

import org.junit.Test;

public class MainWindowTest {

    @Test
    public void mainWindowOpensWithItsMenusAndTwoControlTabs() throws Exception {
        // The one-element array lets the anonymous Runnable hand the new window back to the test
        // thread.
        final mainGUI[] gui = new mainGUI[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                gui[0] = new mainGUI();
                gui[0].setVisible(true);
            }
        });
        try {
            assertEquals("File", gui[0].getJMenuBar().getMenu(0).getText());
            assertEquals("Options", gui[0].getJMenuBar().getMenu(1).getText());
            assertEquals("Help", gui[0].getJMenuBar().getMenu(2).getText());
            // The control panel's parent is the tab pane that holds both control tabs.
            JTabbedPane tabs = (JTabbedPane) gui[0].getControlPanel().getParent();
            assertEquals(2, tabs.getTabCount());
            assertEquals("Visualization", tabs.getTitleAt(0));
            assertEquals("Model Evaluation", tabs.getTitleAt(1));
            assertSame(gui[0].getModelEvaluationPanel(), tabs.getComponentAt(1));
            assertSame(gui[0], nrmv_2.getMainFrame());
        } finally {
            gui[0].dispose();
        }
    }
}
