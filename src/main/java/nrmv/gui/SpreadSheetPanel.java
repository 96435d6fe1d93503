/*
 * Shows each opened spreadsheet Table as a tab, wrapped in a scroll pane with a custom close
 * header, above a row of buttons for export, graphing, axis flipping and closing all tabs. Index
 * lookups unwrap a tab's JScrollPane to reach its Table, so tabs are expected to be added through
 * addSheet. Each tab selection change decides which buttons are enabled, based on the selected
 * sheet's data store. Export requests go to the parent window, and the graph buttons act on the
 * GraphPanel set through setGraphPanel.
 */
package nrmv.gui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nrmv.datastore.SpreadSheet;
import nrmv.datastore.SpreadSheetDataStore;
import nrmv.io.Exporter;
import nrmv.spreadsheet.Table;

public class SpreadSheetPanel extends JPanel {

    /**
     * The owning window, which receives export requests, supplies the close-tab icon and is the
     * parent of error dialogs.
     */
    private mainGUI parent;
    /**
     * Set by setGraphPanel; the Graph and Add buttons call into it, so it must be set before
     * either button is clicked.
     */
    private GraphPanel graphpanel;
    private JButton AddGraph;
    private JButton CloseAllSpreadSheets;
    private JButton FlipAxisButton;
    private JButton GraphButton;
    private JButton SpreadSheetExport;
    private JTabbedPane SpreadSheetTabPane;

    public SpreadSheetPanel(mainGUI parentGui) {
        parent = parentGui;
        initComponents();
    }

    public void setGraphPanel(GraphPanel panel) {
        graphpanel = panel;
    }

    public JTabbedPane getSpreadSheetTabPane() {
        return SpreadSheetTabPane;
    }

    /**
     * Assumes the selected tab is a JScrollPane; with no tab selected, getSelectedComponent gives
     * null and so does this method.
     */
    public JScrollPane getCurrentSpreadSheetScrollPane() {
        JScrollPane pane = (JScrollPane) SpreadSheetTabPane.getSelectedComponent();
        return pane;
    }

    /**
     * Relies on the structure addSheet builds: each tab is a JScrollPane whose viewport holds the
     * Table as its first child. An index outside 0 to tabCount-1 throws IndexOutOfBoundsException.
     */
    public Table getSpreadSheet(int index) {
        JScrollPane pane = (JScrollPane) SpreadSheetTabPane.getComponentAt(index);
        Table table = (Table) pane.getViewport().getComponent(0);
        return table;
    }

    /**
     * With no selection the index is -1 and the lookup throws, so callers in this class either
     * check the selection first or catch the exception.
     */
    public Table getCurrentSpreadSheet() {
        return getSpreadSheet(SpreadSheetTabPane.getSelectedIndex());
    }

    private void flipCurrentSpreadSheet() {
        if (SpreadSheetTabPane.getSelectedIndex() != -1) {
            Table theSheet = getCurrentSpreadSheet();
            SpreadSheet current = theSheet.getDataStore();
            // flipAxis is called on the store object, which is then reloaded into the same Table
            // so the view shows the flipped layout.
            current.flipAxis();
            try {
                theSheet.loadDataStore(current);
            } catch (Exception e) {
                new nrmv.error.Error(parent, "ERROR LOADING DATA STORE DURING FLIP AXIS", e, true);
            }
        } else {
            new nrmv.error.Error(parent, "NO SPREADSHEET", "There are no sreadsheets to flip", false);
        }
    }

    public void closeSpreadSheet(int index) {
        // Acts only when some tab is selected and the index is below the tab count; otherwise the
        // call does nothing.
        if (SpreadSheetTabPane.getSelectedIndex() != -1 && SpreadSheetTabPane.getTabCount() > index) {
            SpreadSheetTabPane.remove(index);
        }
    }

    public void exportSpreadSheetToXL(File save) {
        // Passes every tab's Table to the exporter in tab order; any exception from the export is
        // shown in an error dialog.
        Table[] sheets = new Table[SpreadSheetTabPane.getTabCount()];
        for (int i = 0; i < SpreadSheetTabPane.getTabCount(); i++) {
            sheets[i] = getSpreadSheet(i);
        }
        try {
            Exporter.exportToXL(save, sheets);
        } catch (Exception e) {
            new nrmv.error.Error(parent, "Could not export", e, true);
        }
    }

    public void exportSpreadSheet() {
        parent.exportSpreadSheet();
    }

    public void exportSpreadSheetCSV(File save) {
        try {
            // Exports only the selected tab; with none selected the lookup throws, and the failure
            // is shown as an export error.
            Exporter.export(save, getCurrentSpreadSheet());
        } catch (Exception e) {
            new nrmv.error.Error(parent, "Could not export", e, true);
        }
    }

    public void addSheet(Table sheet, String Title) {
        JScrollPane spreadsheetscrollpane = new JScrollPane();
        spreadsheetscrollpane.setViewportView(sheet);
        SpreadSheetTabPane.addTab(Title, spreadsheetscrollpane);
        // The close header is built for getSelectedIndex, so the new tab must be selected first;
        // the selection change also refreshes the button states.
        SpreadSheetTabPane.setSelectedComponent(spreadsheetscrollpane);
        new CloseTabButton(this, SpreadSheetTabPane, SpreadSheetTabPane.getSelectedIndex());
        spreadsheetscrollpane.updateUI();
        this.repaint();
    }

    private void initComponents() {

        SpreadSheetTabPane = new JTabbedPane();
        SpreadSheetExport = new JButton();
        GraphButton = new JButton();
        AddGraph = new JButton();
        FlipAxisButton = new JButton();
        CloseAllSpreadSheets = new JButton();

        // Keeps tab headers in one scrollable row instead of wrapping them when many sheets are
        // open.
        SpreadSheetTabPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        SpreadSheetTabPane.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent evt) {
                SpreadSheetTabPaneStateChanged(evt);
            }
        });
        SpreadSheetTabPane.addContainerListener(new ContainerAdapter() {

            public void componentAdded(ContainerEvent evt) {
                SpreadSheetTabPaneComponentAdded(evt);
            }
        });
        SpreadSheetTabPane.addInputMethodListener(new InputMethodListener() {

            public void caretPositionChanged(InputMethodEvent evt) {
                SpreadSheetTabPaneCaretPositionChanged(evt);
            }

            public void inputMethodTextChanged(InputMethodEvent evt) {
            }
        });

        SpreadSheetExport.setText("Export...");
        SpreadSheetExport.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SpreadSheetExportActionPerformed(evt);
            }
        });

        GraphButton.setText("Graph");
        // Graph, Add and Flip Axis start disabled; SpreadSheetTabPaneStateChanged enables them
        // once a suitable sheet is selected.
        GraphButton.setEnabled(false);
        GraphButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                GraphButtonActionPerformed(evt);
            }
        });

        AddGraph.setText("Add...");
        AddGraph.setEnabled(false);
        AddGraph.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AddGraphActionPerformed(evt);
            }
        });

        FlipAxisButton.setText("Flip Axis");
        FlipAxisButton.setEnabled(false);
        FlipAxisButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                FlipAxisButtonActionPerformed(evt);
            }
        });


        CloseAllSpreadSheets.setText("Close All");
        CloseAllSpreadSheets.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                CloseAllSpreadSheetsActionPerformed(evt);
            }
        });
        // The buttons sit in one right-aligned row above the tab pane. The tab pane prefers 379 by
        // 231 pixels and grows without limit, while Flip Axis is held at 24 pixels high.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(SpreadSheetTabPane, GroupLayout.DEFAULT_SIZE, 379, Short.MAX_VALUE).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(SpreadSheetExport).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(GraphButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(AddGraph).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(FlipAxisButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(CloseAllSpreadSheets).addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGroup(
                layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(FlipAxisButton, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE).addComponent(AddGraph).addComponent(GraphButton).addComponent(SpreadSheetExport).addComponent(CloseAllSpreadSheets)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(SpreadSheetTabPane, GroupLayout.DEFAULT_SIZE, 231, Short.MAX_VALUE)));
    }

    private void SpreadSheetTabPaneStateChanged(ChangeEvent evt) {
        // Only a data store whose class is not exactly SpreadSheet is cast to
        // SpreadSheetDataStore. A plain SpreadSheet, an empty pane or no selection disables all
        // three buttons.
        if (SpreadSheetTabPane.getTabCount() > 0 && SpreadSheetTabPane.getSelectedIndex() != -1 && getCurrentSpreadSheet().getDataStore().getClass() != SpreadSheet.class) {
            SpreadSheetDataStore store = (SpreadSheetDataStore) getCurrentSpreadSheet().getDataStore();
            // a time step of 3 holding a single one-value row has nothing to graph or flip
            if (store.getTimeStep() == 3 && getCurrentSpreadSheet().getDataStore().getData().size() == 1 && getCurrentSpreadSheet().getDataStore().getData().get(0).length == 1) {
                FlipAxisButton.setEnabled(false);
                GraphButton.setEnabled(false);
                AddGraph.setEnabled(false);
            } else {
                FlipAxisButton.setEnabled(true);
                GraphButton.setEnabled(true);
                AddGraph.setEnabled(true);
                // Flip Axis ends up enabled only for time step 3. For example, time step 1 with
                // several rows enables Graph and Add but leaves Flip Axis off.
                if (store.getTimeStep() == 3) {
                    FlipAxisButton.setEnabled(true);
                } else {
                    FlipAxisButton.setEnabled(false);
                }
            }
        } else {
            FlipAxisButton.setEnabled(false);
            GraphButton.setEnabled(false);
            AddGraph.setEnabled(false);
        }
    }

    private void SpreadSheetTabPaneComponentAdded(ContainerEvent evt) {
    }

    private void SpreadSheetTabPaneCaretPositionChanged(InputMethodEvent evt) {
    }

    private void SpreadSheetExportActionPerformed(ActionEvent evt) {
        exportSpreadSheet();
    }

    private void GraphButtonActionPerformed(ActionEvent evt) {
        // Graph replaces the current graphs by closing them before adding; Add keeps them and adds
        // more.
        graphpanel.closeAllGraphs();
        this.AddGraphActionPerformed(evt);
    }

    private void AddGraphActionPerformed(ActionEvent evt) {
        graphpanel.addGraphs();
    }

    private void FlipAxisButtonActionPerformed(ActionEvent evt) {
        this.flipCurrentSpreadSheet();
    }

    private void CloseAllSpreadSheetsActionPerformed(ActionEvent evt) {
        this.SpreadSheetTabPane.removeAll();
        FlipAxisButton.setEnabled(false);
    }

    /**
     * Builds a new list of every tab's Table in tab order; changing the list does not change the
     * tabs.
     */
    public ArrayList<Table> getSpreadSheets() {
        ArrayList<Table> sheets = new ArrayList<Table>();
        for (int i = 0; i < this.SpreadSheetTabPane.getTabCount(); i++) {
            sheets.add(getSpreadSheet(i));
        }
        return sheets;
    }

    /**
     * Tab header that shows the tab's title and icon in a label, followed by a button that closes
     * that tab.
     */
    private class CloseTabButton extends JPanel implements java.awt.event.ActionListener {

        private JTabbedPane pane;
        private SpreadSheetPanel panel;

        /**
         * index must be the tab's current position. Any exception during setup is ignored, and
         * because setTabComponentAt is the last step, the tab then keeps its default header.
         */
        public CloseTabButton(SpreadSheetPanel spreadSheetPanel, JTabbedPane pane, int index) {
            try {
                this.pane = pane;
                this.panel = spreadSheetPanel;
                setOpaque(false);
                add(new JLabel(pane.getTitleAt(index), pane.getIconAt(index), SwingConstants.LEFT));
                Icon closeIcon = SpreadSheetPanel.this.parent.getCloseTabIcon();
                JButton btClose = new JButton(closeIcon);
                btClose.setPreferredSize(new Dimension(closeIcon.getIconWidth(), closeIcon.getIconHeight()));
                add(btClose);
                btClose.addActionListener(this);
                pane.setTabComponentAt(index, this);
            } catch (Exception e) {
            }
        }

        public void actionPerformed(ActionEvent e) {
            // The index is looked up at click time because closing earlier tabs shifts later ones;
            // -1 means this header is no longer in the pane.
            int i = pane.indexOfTabComponent(this);
            if (i != -1) {
                panel.closeSpreadSheet(i);
            }
        }
    }
}
