/*
 * Builds a Swing panel of charts and statistics tables from a spreadsheet data store, keyed by
 * option name, and swaps the panel's contents when an option is shown. Both constructors fill the
 * graphs map first, then lay out the panel, then show several options in turn, so the last option
 * that exists stays visible. Chart panels get their popup menus rewritten each time they are
 * shown. The all-land-units statistics view is not stored in the map; it is built on demand,
 * cached, and saved from that cache. Saving dispatches on the class of the panels behind the
 * current option.
 */
package nrmv.visualization;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

import nrmv.datastore.DataStoreManipulation;
import nrmv.datastore.ObservedDataStore;
import nrmv.datastore.SpreadSheet;
import nrmv.datastore.SpreadSheetDataStore;
import nrmv.gui.mainGUI;
import nrmv.io.Exporter;
import nrmv.spreadsheet.Table;
import nrmv.statistics.StatisticalAnalysisPanelFull;
import nrmv.statistics.StatisticalAnalysisPanelSelected;
import nrmv.statistics.StatisticalAnalyzer;
import nrmv.util.CodeUtil;
import nrmv.util.UniversalJFileChooser;
import nrmv.util.WorkerDlg;
import nrmv.visualization.graph.GraphFactory;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.BarRenderer3D;

public class VisualizationPanel extends JPanel implements Visualization {

    public static final String SCATTER_PLOT_OPTION = "Scatter Plot";
    public static final String TIME_SERIES_OPTION = "Time Series Chart";
    public static final String DIFFERENCE_CHART_OPTION = "Difference Chart";
    public static final String BAR_GRAPH_OPTION = "Bar Graph";
    public static final String SPIDER_WEB_OPTION = "Spider Web Chart";
    
    public static final String STATS_OVER_ALL_HRU_OPTION = "Statistical Analysis-All Land Units";
    public static final String STATS_OPTION = "Statistical Analysis";
    public static final String MODEL_EVALUATION_OPTION = "Model Evaluation";
    
    private mainGUI parent;
    private SpreadSheetDataStore store;
    /**
     * Cache for the all-land-units statistics view; it stays null until fullStatAnalysis loads it
     * successfully, and it is then reused.
     */
    private Table statsOverAllHRUs = null;
    private StatisticalAnalyzer analyzer = new StatisticalAnalyzer();
    /**
     * Maps each option name to the panels shown side by side for it; an empty array marks the
     * all-land-units option, whose view is built elsewhere.
     */
    private HashMap<String, JPanel[]> graphs;
    /**
     * Null until a show call matches an option; save and getCurrentlyViewedData look up the map
     * with this key.
     */
    private String selectedOption;

    public VisualizationPanel(mainGUI parentARG, SpreadSheetDataStore store) throws Exception {
        graphs = new HashMap<>();
        parent = parentARG;

        this.store = store;

        // Registers the all-land-units option with an empty array, which works only as a marker
        // for getGraphOptions and save, when the time step is not 3 and the first land unit
        // appears among the column headers.
        if (store.getTimeStep() != 3 && store.getColumnHeaders().contains(store.getLandUnits().get(0))) {
            graphs.put(STATS_OVER_ALL_HRU_OPTION, new JPanel[0]);
        }

        if (store.getClass() == ObservedDataStore.class) {
            graphs.put("Statistical Analysis", new JPanel[] {new StatisticalAnalysisPanelFull(parent, new Table(store))});
        } else {
            graphs.put("Statistical Analysis", new JPanel[] {new StatisticalAnalysisPanelFull(parent, new Table(store))});
        }

        initComponents();
        initGraphs();
        // Each successful show replaces the panel contents, so the view ends on the last available
        // of these three: scatter plot if present, otherwise time series, otherwise bar graph.
        show("Bar Graph");
        show("Time Series Chart");
        show("Scatter Plot");
    }

    /**
     * Builds the view from a table's selection, which is first copied into a new store; for
     * observed data the whole table is selected first, so the copy holds everything.
     */
    public VisualizationPanel(mainGUI parentARG, Table table) throws Exception {
        graphs = new HashMap<>();
        parent = parentARG;
        if (table.getDataStore().getClass() == ObservedDataStore.class) {
            table.selectAll();
        }

        store = DataStoreManipulation.extractSelectedSheet(table);
        if (table.getDataStore().getClass() == ObservedDataStore.class) {
            // The scatter plot is only created here, for observed data, so the later show("Scatter
            // Plot") has no effect in other cases.
            createScatterPlot();
            graphs.put(STATS_OPTION, new JPanel[] {new StatisticalAnalysisPanelFull(parent, table)});
        } else {
            // The full panel is used when nothing is selected or the selection spans every row and
            // column, or every column but the first; otherwise only the selection is analysed.
            if (table.getSelectedColumnCount() == 0 || table.getColumnCount() == table.getSelectedColumnCount() && table.getRowCount() == table.getSelectedRowCount()
                    || (table.getColumnCount() - 1 == table.getSelectedColumnCount() && table.getRowCount() == table.getSelectedRowCount() && table.getSelectedColumns()[0] != 0)) {
                graphs.put(STATS_OPTION, new JPanel[] {new StatisticalAnalysisPanelFull(parent, table)});
            } else {
                graphs.put(STATS_OPTION, new JPanel[] {new StatisticalAnalysisPanelSelected(parent, table)});
            }
        }

        if (store.getTimeStep() != 3 && store.getColumnHeaders().contains(store.getLandUnits().get(0))) {
            graphs.put(STATS_OVER_ALL_HRU_OPTION, new JPanel[0]);
        }

        initComponents();
        initGraphs();
        show("Bar Graph");
        show("Time Series Chart");
        show("Scatter Plot");
    }

    @Override
    public SpreadSheetDataStore getData() {
        return store;
    }

    @Override
    public String getSelectedGraphOption() {
        return selectedOption;
    }

    public JPanel[] getCurrentlyViewedData() {
        // Returns an empty array for the all-land-units option and null if nothing has been shown
        // yet.
        return graphs.get(selectedOption);
    }

    @Override
    public String[] getGraphOptions() {
        // Keys with a null value are skipped; the order follows HashMap iteration, not the order
        // options were added.
        Iterator<String> keys = graphs.keySet().iterator();
        ArrayList<String> graphOptions = new ArrayList<>();

        while (keys.hasNext()) {
            String key = keys.next();
            if (graphs.get(key) != null) {
                graphOptions.add(key);
            }
        }
        String result[] = new String[graphOptions.size()];
        for (int i = 0; i < graphOptions.size(); i++) {
            result[i] = graphOptions.get(i);
        }
        return result;
    }

    /**
     * Converts a list to an array, as the loader's getData takes arrays.
     */
    private String[] toArray(ArrayList<String> list) {
        String array[] = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    public void fullStatAnalysis() {
        // Loading runs only while the cache is empty; once it holds a table, later calls go
        // straight to displaying it.
        if (statsOverAllHRUs == null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Loads every land unit listed in the first scenario's index table for
                        // this time step, with all of the store's variables and scenarios, over
                        // row 0 through the last row header.
                        SpreadSheet allHRUs[] = parent.getLoader().getData(
                                toArray(parent.getLoader().getIndexer().getTable(store.getScenarios().get(0), store.getType()).getLandUnits(store.getTimeStep())),
                                toArray(store.getVariables()),
                                toArray(store.getScenarios()), store.getTimeStep(),
                                store.getType(), 0, store.getRowHeaders().size() - 1);
                        // The result is only assigned if loading succeeds; on failure
                        // statsOverAllHRUs stays null and the view below is left as it was.
                        statsOverAllHRUs = new Table(analyzer.getAllHRUStats(allHRUs[0]));
                    } catch (Exception e) {
                        new nrmv.error.Error(parent, "Could Not Create Stat Panel Over All HRU's", e, true);
                    }
                }
            };
            WorkerDlg dlg = new WorkerDlg(parent, "RUNNING ANALYSIS");
            dlg.setTask(r);
            dlg.execute();
        }

        if (statsOverAllHRUs == null) {
            return;
        }
        JScrollPane spreadsheetscrollpane = new JScrollPane();
        // The cached table replaces the whole panel in a single-cell grid, mirroring what
        // show(JPanel...) does for chart panels.
        spreadsheetscrollpane.getViewport().add(statsOverAllHRUs);
        this.removeAll();
        this.setLayout(new GridLayout());
        this.add(spreadsheetscrollpane);
        this.repaint();
        parent.repaint();
    }

    @Override
    public void show(String option) {

        // The all-land-units option is checked before the map because its map entry has no panels
        // to display.
        if (option.compareTo(STATS_OVER_ALL_HRU_OPTION) == 0) {
            fullStatAnalysis();
            selectedOption = option;
        } else if (graphs.containsKey(option)) {
            show(graphs.get(option));
            selectedOption = option;
        }
    }

    @Override
    public void save(File save) {
        // Dispatches on the exact class of the first panel; subclasses fall through and nothing is
        // saved. The land-unit statistics view has an empty entry and saves its table.
        JPanel panel[] = graphs.get(selectedOption);
        if (panel.length == 0) {
            try {
                Exporter.export(save, statsOverAllHRUs);
            } catch (Exception ex) {
                new nrmv.error.Error(parent, "Could not export", ex, true);
            }
        } else if (panel[0].getClass() == StatisticalAnalysisPanelSelected.class) {
            try {
                Exporter.export(save, (StatisticalAnalysisPanelSelected) panel[0]);
            } catch (Exception ex) {
                new nrmv.error.Error(parent, "Could not export", ex, true);
            }
        } else if (panel[0].getClass() == StatisticalAnalysisPanelFull.class) {
            try {
                Exporter.export(save, (StatisticalAnalysisPanelFull) panel[0]);
            } catch (Exception ex) {
                new nrmv.error.Error(parent, "Could not export", ex, true);
            }
        } else if (panel[0].getClass() == ChartPanel.class) {
            try {
                // Options such as the bar graph can hold several chart panels; all of their charts
                // are passed to the exporter together.
                JFreeChart charts[] = new JFreeChart[panel.length];
                for(int i = 0; i < charts.length; i++){
                    charts[i] = ((ChartPanel) panel[i]).getChart();
                }
                Exporter.export(save, charts);
            } catch (Exception ex) {
                new nrmv.error.Error(parent, "Could not export", ex, true);
            }
        }
    }

    private void saveGraph(JFreeChart chart) {
        // The chooser is limited to TIFF files and starts from the store's default file name; the
        // write happens inside a worker dialog after the user confirms any overwrite.
        final JFileChooser jfc = UniversalJFileChooser.getFileChooser();
        jfc.setFileFilter(CodeUtil.getFileFilter(".tiff (Tagged Image File Format)", "tiff"));
        jfc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        jfc.setAcceptAllFileFilterUsed(false);
        jfc.setSelectedFile(new File(getData().getDefaultFileName()));

        int result = jfc.showDialog(parent, "Save As");
        final WorkerDlg openWSDlg = new WorkerDlg(parent, "CHOOSE DIRECTORY TO EXPORT");

        if (result == JFileChooser.APPROVE_OPTION) {
            openWSDlg.setTask(new Runnable() {
                @Override
                public void run() {
                    File file = jfc.getSelectedFile();
                    if (CodeUtil.doesUserWishToOverwrite(file) == JOptionPane.OK_OPTION) {
                        try {
                            Exporter.export(file, chart);
                        } catch (Exception e) {
                            // Export failures here are only printed, unlike save, which reports
                            // them through the error dialog.
                            e.printStackTrace();
                        }
                    }
                }
            });
            openWSDlg.execute();
        }
    }

    /**
     * Runs on every show of a chart panel, so the popup changes below must tolerate being applied
     * repeatedly to the same panel.
     */
    private void customizeChart(final ChartPanel panel) {
        panel.setDomainZoomable(true);
        panel.setRangeZoomable(true);
        JPopupMenu popup = panel.getPopupMenu();

        for(int i = 0; i < popup.getComponentCount(); i++){
            // Matches the chart library's own "Save as..." entry by exact class and text, strips
            // its listeners and routes it to saveGraph, so the TIFF dialog replaces the default
            // save.
            if(popup.getComponent(i).getClass() == JMenuItem.class && 
                    ((JMenuItem)popup.getComponent(i)).getText().compareTo("Save as...") == 0){
                JMenuItem saveAs = ((JMenuItem)popup.getComponent(i));
                for(ActionListener ac : saveAs.getActionListeners()){
                    saveAs.removeActionListener(ac);
                }
                saveAs.addActionListener(new ActionListener(){
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        saveGraph(panel.getChart());
                    }
                });
                break;
            }
        }
        
        // newTab is read when the panel is shown, so newTabButton must be called before show for
        // the entry to appear.
        if(newTab){
            JMenuItem OPEN_IN_NEW_TAB_BUTTON = new JMenuItem("Open in new tab...");
            OPEN_IN_NEW_TAB_BUTTON.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent action) {
                    parent.getGraphPanel().graph(store);
                }
            });
            // Checking the first entry keeps a repeated show from adding a second "Open in new
            // tab..." item; the separator is appended at the end of the menu.
            if(((JMenuItem)popup.getComponent(0)).getText().compareTo("Open in new tab...") != 0){
                popup.add(new JSeparator());
                popup.add(OPEN_IN_NEW_TAB_BUTTON, 0);
            }
        }
    }

    private void show(JPanel... panels) {
        this.removeAll();
        // A default GridLayout puts all components in one row, one column each, so multi-panel
        // options appear side by side at equal width.
        this.setLayout(new GridLayout());
        for (JPanel panel : panels) {
            if(panel.getClass() == ChartPanel.class){
                customizeChart((ChartPanel) panel);
            }
            this.add(panel);
        }
        this.repaint();
        parent.repaint();
    }
    
    /**
     * Controls whether chart popups get the "Open in new tab..." entry, which graphs this store in
     * the parent's graph panel.
     */
    private boolean newTab = false;
    public void newTabButton(boolean set){
        this.newTab = set;
    }

    private void createSpiderWebChart() {
        //put a spider web chart in chart set
        if (store.getVariables().contains(store.getColumnHeaders().get(0)) && store.getColumnHeaders().size() >= 3 && store.getTimeStep() == 3) {
            graphs.put(SPIDER_WEB_OPTION, new ChartPanel[] {new ChartPanel(GraphFactory.createSpiderWebChart(store))});
        }
    }

    private void createBarGraph() {

        // Bar graphs are built only for time steps 1 to 3; the factory may return several charts,
        // each getting its own panel.
        if (store.getTimeStep() == 3 || store.getTimeStep() == 2 || store.getTimeStep() == 1) {
            JFreeChart[] chart = GraphFactory.createBarGraph(store);
            ChartPanel[] panel = new ChartPanel[chart.length];
            for(int i = 0; i < chart.length; i++){
                panel[i] = new ChartPanel(chart[i]);
                try{
                    // Visibility is read from the first chart's renderer at series 0, item 0, and
                    // toggled on every chart in the array at once, so all panels share one label
                    // state.
                    CategoryPlot plot = chart[0].getCategoryPlot();
                    final BarRenderer3D renderer = (BarRenderer3D) plot.getRenderer();
                    JMenuItem show;
                    panel[i].getPopupMenu().add(show = new JMenuItem("Show/Hide Labels..."), 0);
                    final JFreeChart charti[] = chart;
                    final int j = i;
                    show.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent action) {
                            if (renderer.isItemLabelVisible(0, 0)) {
                                GraphFactory.showLabels(charti, false);
                            } else {
                                GraphFactory.showLabels(charti, true);
                            }
                        }
                    });
                    panel[i].zoomOutRange(0, -100);
                } catch(Exception e){}
            }
            graphs.put(BAR_GRAPH_OPTION, panel);
        }
    }

    private void createDifferenceChart() {
        // Needs a time step other than 3, exactly one variable and exactly two column headers.
        if (store.getTimeStep() != 3 && store.getVariables().size() == 1 && store.getColumnHeaders().size() == 2) {
            graphs.put(DIFFERENCE_CHART_OPTION, new ChartPanel[] {new ChartPanel(GraphFactory.createDifferenceChart(store))});
            return;
        }

    }

    private void createTimeChart() {
        // Time step 3 gets no time series chart, so show("Time Series Chart") does nothing for
        // such stores.
        if (store.getTimeStep() == 3) {
            return;
        }
        graphs.put(TIME_SERIES_OPTION, new ChartPanel[] {new ChartPanel(GraphFactory.createMultiAxisTimeSeriesChart(store))});
    }

    public void createScatterPlot() {
        JFreeChart chart = GraphFactory.createScatterPlot(store);
        graphs.put(SCATTER_PLOT_OPTION, new ChartPanel[] {new ChartPanel(chart)});
    }

    public void initGraphs() {
        // Each builder only adds its own key when its conditions hold, so the set of options
        // depends on the store's time step and shape.
        createTimeChart();
        createBarGraph();
        createDifferenceChart();
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        // Sets a preferred size of 771 by 210 that can grow without limit; the first successful
        // show swaps this layout for a grid.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 771, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 210, Short.MAX_VALUE));
    }
}
