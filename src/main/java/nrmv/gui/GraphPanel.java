package nrmv.gui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.LayoutStyle;

import nrmv.datastore.SpreadSheet;
import nrmv.datastore.SpreadSheetDataStore;
import nrmv.resources.resource;
import nrmv.spreadsheet.Table;
import nrmv.util.WorkerDlg;
import nrmv.visualization.MultiSheetVisualizationPanel;
import nrmv.visualization.Visualization;
import nrmv.visualization.VisualizationPanel;

/**
 *
 * @Graph Panel
 * Provide all graphics to visualize the database
 * defined by the user. The graphs are categorized
 * by each JTab in a JTabbedPane.  The CloseTabButton
 * lets the user close each individual graph.
 *
 */
public class GraphPanel extends javax.swing.JPanel {

    /** Creates new form Graph Panel*/
    private mainGUI parent;
    private SpreadSheetPanel sheetpanel;
    private resource resource = new resource();
    /**
     * Entry i is the visualization shown in tab i of GraphTabPane. Every add, remove and clear
     * must update this list and the tab pane together, or getCurrentGraph returns the wrong graph.
     */
    private ArrayList<Visualization> graphs = new ArrayList<Visualization>();

    public GraphPanel(mainGUI parentGui) {
        parent = parentGui;
        initComponents();
        GraphOptionsDialog.setTitle(resource.getAcronym()+" - Graph Options");
        try{
            // Any failure to load the icon is ignored, and the dialog keeps the default icon.
            GraphOptionsDialog.setIconImage(parent.getIconFile());
        }catch(Exception e){}

    }

    public void setSpreadSheetPanel(SpreadSheetPanel panel){
        // This must be set before addGraphs is called, which reads the spreadsheet tabs through
        // it.
        sheetpanel = panel;
    }

    /**
     *
     * @return
     * The temporal window containing all graphical outputs
     */
    public javax.swing.JTabbedPane getGraphTabPane(){
        return GraphTabPane;
    }

    /**
     *
     * Public method to close all graphs from the entire GraphTabPane.
     */
    public void closeAllGraphs(){
        // The list and the tabs are cleared together, which keeps them aligned. The Close All
        // button does the same.
        graphs.clear(); //remove this list from memory
        GraphTabPane.removeAll(); //remove all from the graphical utility
    }

    /**
     *
     * @param index the index of the tab to be removed
     * Remove a specific graph
     */
    public void closeGraph(int index){
        // Nothing is removed while no tab is selected, even if the index itself is valid.
        if (GraphTabPane.getSelectedIndex()==-1) return;
        // The list entry and the tab are removed at the same index, which keeps the two aligned.
        if (GraphTabPane.getTabCount() > index){
            graphs.remove(index);
            GraphTabPane.remove(index);
        }
    }

    /**
     *
     * @param sheets
     * invoke a graph from a Table
     */
    public void graph(final Table[] sheets) {
        final mainGUI gui = parent;
        final GraphPanel panel = this;
        MultiSheetVisualizationPanel graph = new MultiSheetVisualizationPanel(gui, sheets); // set up the graph
        graphs.add(graph); // add this graph to the list of graphs
        GraphTabPane.addTab("Multi-Sheet Panel", graph); // invoke the graph
        GraphTabPane.setSelectedIndex(GraphTabPane.getTabCount() - 1); // set as full view selection
        // The new tab was selected on the line above, so the selected index is the tab this close
        // button attaches to.
        new CloseTabButton(panel, GraphTabPane, GraphTabPane.getSelectedIndex()); // follow with the close tab listener
    }

    /**
     *
     * @param sheets
     * invoke a graph from a SpreadSheetDataStore
     */
    public void graph(final SpreadSheetDataStore[] sheets) {
        final mainGUI gui = parent;
        final GraphPanel panel = this;
        MultiSheetVisualizationPanel graph = new MultiSheetVisualizationPanel(gui, sheets); // set up the graph
        graphs.add(graph); // add this graph to the list of graphs
        GraphTabPane.addTab("Multi-Sheet Panel", graph); // invoke the graph
        GraphTabPane.setSelectedIndex(GraphTabPane.getTabCount() - 1); // set as full view selection
        // As in the Table[] overload, the selected index is the new tab.
        new CloseTabButton(panel, GraphTabPane, GraphTabPane.getSelectedIndex()); // follow with the close tab listener
    }

    /**
     *
     * @param sheet
     * invoke a graph from a DataStore.
     * The graph is built as a task of a WorkerDlg so the control panel
     * stays responsive while larger data stores are loaded.
     */
    public void graph(final SpreadSheetDataStore sheet) {
        final mainGUI gui = parent;
        final GraphPanel panel = this;
        Runnable r = new Runnable(){
            public void run() {
                try {
                    VisualizationPanel graph = new VisualizationPanel(gui, sheet); // set up the graph
                    graphs.add(graph); // add this graph to the list of graphs
                    GraphTabPane.addTab(sheet.getSpreadSheetTitle(), graph); // invoke the graph
                    GraphTabPane.setSelectedIndex(GraphTabPane.getTabCount() - 1); // set as full view selection
                    // The close button must be created after setSelectedIndex, because it takes
                    // the selected index as its tab.
                    new CloseTabButton(panel, GraphTabPane, GraphTabPane.getSelectedIndex()); // follow with the close tab listener
                } catch (Exception e) {
                    // If building the graph fails, an error is reported and nothing is added to
                    // the list or the tab pane.
                    new nrmv.error.Error(gui, "Could Not Create Graph", e, true);
                }
            }
        };
        // Each call builds its own graph as a separate WorkerDlg task. addGraphs therefore starts
        // one task per sheet.
        WorkerDlg dlg = new WorkerDlg(parent, "Creating Graph...");
        dlg.setTask(r);
        dlg.execute();
    }

    /**
     *
     * @param sheet
     * invoke a graph from a Table.
     * The graph is built as a task of a WorkerDlg so the control panel
     * stays responsive while larger data stores are loaded.
     */
    public void graph(final Table sheet) {
        final mainGUI gui = parent;
        final GraphPanel panel = this;
        Runnable r = new Runnable(){
            public void run() {
                try {
                    VisualizationPanel graph = new VisualizationPanel(gui, sheet); // set up the graph
                    graphs.add(graph); // add this graph to the list of graphs
                    GraphTabPane.addTab(sheet.getDataStore().getSpreadSheetTitle(), graph); // invoke the graph
                    GraphTabPane.setSelectedIndex(GraphTabPane.getTabCount() - 1); // set as full view selection
                    // The close button must be created after setSelectedIndex, because it takes
                    // the selected index as its tab.
                    new CloseTabButton(panel, GraphTabPane, GraphTabPane.getSelectedIndex()); // follow with the close tab listener
                } catch (Exception e) {
                    new nrmv.error.Error(gui, "Could Not Create Graph", e, true);
                }
            }
        };
        WorkerDlg dlg = new WorkerDlg(parent, "Creating Graph...");
        dlg.setTask(r);
        dlg.execute();
    }

    /**
     *
     * @return
     * return the current Visualization that is
     * selected from the window.
     */
    public Visualization getCurrentGraph(){
        int index = GraphTabPane.getSelectedIndex();
        // The caller must make sure a tab is selected. With no selection the index is -1 and
        // graphs.get throws.
        return graphs.get(index);
    }
    /****      Code to handle the GraphOptionsDialog **/
    /**
     *
     * bring up the graph options for the selected graph.  This will
     * activate based on the index value available from the GraphTabPane.
     */
    private void bringUpGraphOptionsDialog() {
        // The index check guarantees that getCurrentGraph below has a valid index.
        if (GraphTabPane.getSelectedIndex() != -1) {
            //Find the center for the options dialog and add it to its parent owner
            // get the owner's dimension
            Dimension ownerDim = parent.getSize();
            // this is the dimension for the window
            Dimension thisDim = GraphOptionsDialog.getSize();
            // set the location based on Center Point
            int x = parent.getX() + (ownerDim.width - thisDim.width) / 2;
            // This centers the dialog on the main window. For example, a window at (100,50) of
            // 800x600 and a dialog of 300x100 give x = 100 + (800 - 300) / 2 = 350 and y = 50 +
            // (600 - 100) / 2 = 300.
            int y = parent.getY() + (ownerDim.height - thisDim.height) / 2;
            GraphOptionsDialog.setLocation(x, y);
            GraphOptionsDialog.pack();
            // The combo box is refilled for every graph, because each visualization supplies its
            // own list of options and its own current choice.
            GraphTypesOptions.setModel(new DefaultComboBoxModel(getCurrentGraph().getGraphOptions()));
            GraphTypesOptions.setSelectedItem(getCurrentGraph().getSelectedGraphOption());
            GraphOptionsDialog.setVisible(true);
            GraphOptionsDialog.setAlwaysOnTop(true);
            GraphOptionsDialog.setResizable(false);
            GraphOptionsDialog.setModal(true);
        }else{
            new nrmv.error.Error(parent, "No Graphs", "There are no graphs", false);
        }
    }


    public void addGraphs(){
        // A selected index of -1 means there are no spreadsheet tabs.
        if (sheetpanel.getSpreadSheetTabPane().getSelectedIndex() == -1){
            new nrmv.error.Error(parent, "NO SPREADSHEET", "There is no spreadsheet to graph", false);
            return;
        }
        for (int i = 0; i < sheetpanel.getSpreadSheetTabPane().getTabCount(); i++) {
            // The exact class is compared, so subclasses of SpreadSheet are not skipped here and
            // are cast below.
            if (sheetpanel.getSpreadSheet(i).getDataStore().getClass() == SpreadSheet.class) {
                continue;
            }
            // When the time step is 3, a sheet with one row and at most two columns is skipped.
            // All other sheets are graphed.
            if (((SpreadSheetDataStore) sheetpanel.getSpreadSheet(i).getDataStore()).getTimeStep() == 3) {
                //skip single-row sheets of time step 3 with at most two columns
                if (sheetpanel.getSpreadSheet(i).getColumnCount() <= 2 && sheetpanel.getSpreadSheet(i).getRowCount() == 1){
                    continue;
                }else{
                    graph(sheetpanel.getSpreadSheet(i));
                }
            }else{
                graph(sheetpanel.getSpreadSheet(i));
            }
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        GraphOptionsDialog = new javax.swing.JDialog();
        DoneGraphOptions = new javax.swing.JButton();
        GraphTypesOptions = new javax.swing.JComboBox();
        jLabel1 = new javax.swing.JLabel();
        GraphTabPane = new javax.swing.JTabbedPane();
        GraphOptions = new javax.swing.JButton();
        CloseAllGraphs = new javax.swing.JButton();

        DoneGraphOptions.setText("Done");
        DoneGraphOptions.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                DoneGraphOptionsActionPerformed(evt);
            }
        });

        GraphTypesOptions.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                GraphTypesOptionsItemStateChanged(evt);
            }
        });

        jLabel1.setText("View As:");

        GroupLayout GraphOptionsDialogLayout = new GroupLayout(GraphOptionsDialog.getContentPane());
        GraphOptionsDialog.getContentPane().setLayout(GraphOptionsDialogLayout);
        GraphOptionsDialogLayout.setHorizontalGroup(
            GraphOptionsDialogLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GraphOptionsDialogLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(GraphOptionsDialogLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GraphOptionsDialogLayout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(GraphTypesOptions, 0, 205, Short.MAX_VALUE))
                    .addGroup(GraphOptionsDialogLayout.createSequentialGroup()
                        .addGap(102, 102, 102)
                        .addComponent(DoneGraphOptions, GroupLayout.DEFAULT_SIZE, 148, Short.MAX_VALUE)))
                .addContainerGap())
        );
        GraphOptionsDialogLayout.setVerticalGroup(
            GraphOptionsDialogLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GraphOptionsDialogLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(GraphOptionsDialogLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(GraphTypesOptions, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(DoneGraphOptions)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GraphTabPane.setTabLayoutPolicy(javax.swing.JTabbedPane.SCROLL_TAB_LAYOUT);
        GraphTabPane.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                GraphTabPaneStateChanged(evt);
            }
        });

        GraphOptions.setText("Options");
        GraphOptions.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                GraphOptionsActionPerformed(evt);
            }
        });

        CloseAllGraphs.setText("Close All");
        CloseAllGraphs.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                CloseAllGraphsActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(GraphTabPane, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 311, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                    .addGap(153, 153, 153)
                    .addComponent(GraphOptions)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(CloseAllGraphs)
                    .addContainerGap()))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(GraphOptions)
                    .addComponent(CloseAllGraphs))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(GraphTabPane, GroupLayout.DEFAULT_SIZE, 247, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    /****** BEGIN region with gui listener functions *******/
    private void GraphTabPaneStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_GraphTabPaneStateChanged
        // The Options button is enabled only while some graph tab is selected.
        if (GraphTabPane.getTabCount() > 0 && GraphTabPane.getSelectedIndex() != -1) {
            GraphOptions.setEnabled(true);
        } else {
            GraphOptions.setEnabled(false);
        }
        // The tab pane fires this event on every add, remove and selection change. Hiding the
        // dialog here stops it from staying open while a different graph is selected.
        GraphOptionsDialog.setVisible(false);
    }//GEN-LAST:event_GraphTabPaneStateChanged

    private void GraphOptionsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_GraphOptionsActionPerformed
        bringUpGraphOptionsDialog();
    }//GEN-LAST:event_GraphOptionsActionPerformed

    private void CloseAllGraphsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CloseAllGraphsActionPerformed
        // The tabs and the list are cleared together, the same as closeAllGraphs.
        GraphTabPane.removeAll();
        graphs.clear();
    }//GEN-LAST:event_CloseAllGraphsActionPerformed

    private void DoneGraphOptionsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_DoneGraphOptionsActionPerformed
        GraphOptionsDialog.setVisible(false);
    }//GEN-LAST:event_DoneGraphOptionsActionPerformed

    private void GraphTypesOptionsItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_GraphTypesOptionsItemStateChanged
        // A combo box change fires DESELECTED for the old item as well as SELECTED for the new
        // one. Acting only on SELECTED applies the choice once.
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            String option = (String) GraphTypesOptions.getSelectedItem();
            final Visualization v = getCurrentGraph();
            // This option closes the dialog and is applied to the current graph only. Every other
            // option is also applied to all other open graphs.
            if (option.compareTo("Statistical Analysis-All Land Units") == 0) GraphOptionsDialog.setVisible(false);
            v.show(option);
            for (Visualization visualization : graphs){
                if (visualization != v && option.compareTo("Statistical Analysis-All Land Units") != 0){ 
                    visualization.show((String) GraphTypesOptions.getSelectedItem());
                }
            }
        }
    }//GEN-LAST:event_GraphTypesOptionsItemStateChanged


    /****     Code to create dynamic components label to handle creating new tabs ***/
    private class CloseTabButton extends JPanel
            implements ActionListener {

        private JTabbedPane pane;
        private GraphPanel panel;

        public CloseTabButton(
                final GraphPanel graphPanel,
                final JTabbedPane pane, int index) {
            try {
                this.pane = pane;
                panel = graphPanel;
                setOpaque(false);
                // This component replaces the tab's default header, so the tab's title and icon
                // are copied onto a label first.
                add(new JLabel(pane.getTitleAt(index), pane.getIconAt(index), JLabel.LEFT));
                //make the button
                Icon closeIcon = parent.getCloseTabIcon();
                JButton btClose = new JButton(closeIcon);
                // The button is sized exactly to the close icon, so the tab header does not grow
                // taller than the icon.
                btClose.setPreferredSize(new Dimension(closeIcon.getIconWidth(),
                                                   closeIcon.getIconHeight()));
                add(btClose);
                btClose.addActionListener(this);
                // If anything above throws, the exception is swallowed and the tab keeps its plain
                // default header, with no close button.
                pane.setTabComponentAt(index, this); //add this new component
            } catch (Exception e) {
            }
        }

        public void actionPerformed(ActionEvent e) {
            // The tab's position is looked up at click time instead of being stored, because
            // closing an earlier tab moves every later tab down by one.
            int i = this.pane.indexOfTabComponent(this);
            if (i != -1) {
                this.panel.closeGraph(i);
            }
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton CloseAllGraphs;
    private javax.swing.JButton DoneGraphOptions;
    private javax.swing.JButton GraphOptions;
    private javax.swing.JDialog GraphOptionsDialog;
    private javax.swing.JTabbedPane GraphTabPane;
    private javax.swing.JComboBox GraphTypesOptions;
    private javax.swing.JLabel jLabel1;
    // End of variables declaration//GEN-END:variables

    public ArrayList<Visualization> getGraphs() {
        // This returns the live list, not a copy. Changing it outside this class breaks its match
        // with the tabs.
        return graphs;
    }
}
