/*
 * Shows one variable at a time across several sheet data stores, as a row of VisualizationPanel
 * charts grouped by scenario or by spatial unit. The combo box lists the union of variables and
 * the radio buttons pick the grouping. Each change calls getGraphs, which builds the chart list
 * once per variable-and-grouping pair with createGraphs, caches it and puts it on screen. show,
 * save and getData then act on the list shown, and show either forwards a graph option to each
 * chart or sends each chart's data to the main window's graph panel.
 */
package nrmv.visualization;

import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import nrmv.datastore.DataStoreManipulation;
import nrmv.datastore.SpreadSheet;
import nrmv.datastore.SpreadSheetDataStore;
import nrmv.gui.mainGUI;
import nrmv.io.Exporter;
import nrmv.spreadsheet.Table;
import nrmv.util.WorkerDlg;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

public class MultiSheetVisualizationPanel extends JPanel implements Visualization
{

    private mainGUI parent;
    private SpreadSheetDataStore[] store;
    /**
     * Chart lists keyed by variable name plus radio state, so "Runoff" with scenarios selected is
     * "Runofftrue". Entries are only ever added, so each pair is built at most once.
     */
    private HashMap<String, ArrayList<VisualizationPanel>> graphs = new HashMap<String, ArrayList<VisualizationPanel>>();
    /**
     * The list last put on screen by getGraphs. show, save, getData and getGraphOptions read it,
     * so it must be set before they run, which both constructors ensure.
     */
    private ArrayList<VisualizationPanel> current;
    /**
     * Last option that show forwarded to the charts; it stays null until then, and "Separate
     * Graphs" never sets it.
     */
    private String selectedOption;

    public MultiSheetVisualizationPanel(mainGUI parentARG, Table[] sheetARG)
    {
        parent = parentARG;
        store = new SpreadSheetDataStore[sheetARG.length];
        for (int i = 0; i < store.length; i++)
        {
            try
            {
                // A sheet that fails to extract fails the panel, and the caller reports why.
                store[i] = DataStoreManipulation.extractSelectedSheet(sheetARG[i]);
            } catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
        }
        initComponents();

        // The combo lists each variable found in any sheet, in first-seen order. getGraphs then
        // builds and shows the charts for the first one.
        variables.setModel(new javax.swing.DefaultComboBoxModel(getVariables().toArray()));
        getGraphs((String) variables.getSelectedItem(), false);
    }

    public MultiSheetVisualizationPanel(mainGUI parentARG, SpreadSheetDataStore[] sheetARG)
    {
        parent = parentARG;
        store = sheetARG;
        initComponents();

        // Same start-up as the other constructor, using the given stores as they are.
        variables.setModel(new javax.swing.DefaultComboBoxModel(getVariables().toArray()));
        getGraphs((String) variables.getSelectedItem(), false);
    }

    public SpreadSheetDataStore[] getSheets()
    {
        return store;
    }

    public String getSelectedGraphOption()
    {
        return selectedOption;
    }

    public SpreadSheet getData()
    {
        // Data of the first chart only; an empty chart list throws IndexOutOfBoundsException.
        return current.get(0).getData();
    }

    public void save(File save)
    {
        try
        {
            // Collects each component any chart is showing and skips repeats, so a component
            // shared by several charts is exported once.
            ArrayList<JPanel> g = new ArrayList<JPanel>();
            for (VisualizationPanel p : current)
            {
                for (JPanel pane : p.getCurrentlyViewedData())
                {
                    if (!g.contains(pane))
                    {
                        g.add(pane);
                    }
                }
            }

            JFreeChart[] charts = new JFreeChart[g.size()];
            // The cast assumes every viewed component is a ChartPanel; any other kind throws
            // ClassCastException, which is reported like any other failure.
            for (int i = 0; i < charts.length; i++) charts[i] = ((ChartPanel) g.get(i)).getChart();

            Exporter.export(save, charts);
        } catch (Exception ex)
        {
            // Any failure in collecting or exporting is shown as an error dialog rather than
            // thrown.
            new nrmv.error.Error(parent, "Could not export", ex, true);
        }
    }

    public void show(String graphOption)
    {
        // "Separate Graphs" hands each chart's data to the main window's graph panel and leaves
        // the charts here and selectedOption unchanged.
        if (graphOption.compareTo("Separate Graphs") == 0)
        {
            for (VisualizationPanel panel : current)
            {
                parent.getGraphPanel().graph(panel.getData());
            }
        } else
        {

            boolean graph = false;

            // Options not offered by getGraphOptions are ignored, but the panel still refreshes.
            for (String option : getGraphOptions())
            {
                if (option.compareTo(graphOption) == 0)
                {
                    graph = true;
                }
            }
            if (graph)
            {
                for (VisualizationPanel panel : current)
                {
                    panel.show(graphOption);
                }
                selectedOption = graphOption;
            }
            this.updateUI();
        }
    }

    public String[] getGraphOptions()
    {
        // Union of the options of the shown charts in first-seen order, minus the statistical and
        // scatter views, with "Separate Graphs" always last. With no charts the result is that one
        // entry alone.
        ArrayList<String> options = new ArrayList<String>();
        for (VisualizationPanel panel : current)
        {
            for (String string : panel.getGraphOptions())
            {
                if (!options.contains(string) && string.compareTo("Statistical Analysis") != 0 && string.compareTo("Statistical Analysis-All Land Units") != 0 && string.compareTo("Scatter Plot") != 0)
                {
                    options.add(string);
                }
            }
        }
        options.add("Separate Graphs");

        String[] result = new String[options.size()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = options.get(i);
        }
        return result;
    }

    private ArrayList<String> getLandUnits()
    {
        // Union across sheets, keeping the order in which names are first met; getVariables and
        // getScenarios work the same way.
        ArrayList<String> LUS = new ArrayList<String>();
        for (SpreadSheetDataStore Sheet : store)
        {
            for (String lu : Sheet.getLandUnits())
            {
                if (!LUS.contains(lu))
                {
                    LUS.add(lu);
                }
            }
        }
        return LUS;
    }

    private ArrayList<String> getVariables()
    {
        ArrayList<String> variablelist = new ArrayList<String>();
        for (SpreadSheetDataStore Sheet : store)
        {
            for (String var : Sheet.getVariables())
            {
                if (!variablelist.contains(var))
                {
                    variablelist.add(var);
                }
            }
        }
        return variablelist;
    }

    private ArrayList<String> getScenarios()
    {
        ArrayList<String> scenario = new ArrayList<String>();
        for (SpreadSheetDataStore Sheet : store)
        {
            for (String scen : Sheet.getScenarios())
            {
                if (!scenario.contains(scen))
                {
                    scenario.add(scen);
                }
            }
        }
        return scenario;

    }

    private void createGraphs(String variable)
    {
        ArrayList<VisualizationPanel> charts = new ArrayList<VisualizationPanel>();
        ArrayList<String> sortBy;
        // The radio buttons choose the grouping: one chart per scenario, or one per spatial unit.
        if (scenarios.isSelected())
        {
            sortBy = getScenarios();
        } else
        {
            sortBy = getLandUnits();
        }

        // Reads the sheet layout from the first sheet's headers. If they include the first
        // grouping name, the columns are scenarios or spatial units; if they include the variable,
        // the columns are variables; otherwise each sheet is charted whole. Only the first sheet
        // and the first name are checked, and an empty grouping list throws here.
        if (store[0].getColumnHeaders().contains(sortBy.get(0)))
        {
            for (String string : sortBy) //STANDARD SORT
            {
                SpreadSheetDataStore newStore = new SpreadSheetDataStore();

                // For each grouping name, every sheet that has the variable contributes that
                // name's column, and the columns are combined into one store for one chart.
                for (SpreadSheetDataStore Sheet : store)
                {
                    if (Sheet.getVariables().contains(variable))
                    {
                        SpreadSheetDataStore addition = DataStoreManipulation.filterColumn(Sheet, string);

                        // Relabels the column by dropping the first header and appending the
                        // sheet's first spatial unit, or its first scenario when grouping by
                        // spatial unit. Sheets for units L1 and L2, each with columns A and B,
                        // grouped by scenario give a chart for A with columns L1 and L2, and one
                        // for B likewise.
                        addition.getColumnHeaders().remove(0);

                        if (scenarios.isSelected()) //STANDARD DISPLAY
                        {
                            addition.getColumnHeaders().add(Sheet.getLandUnits().get(0));
                        } else
                        {
                            addition.getColumnHeaders().add(Sheet.getScenarios().get(0));
                        }
                        newStore.combine(addition);

                    }
                }

                try
                {
                    // A chart that fails to build is reported and left out; the others are still
                    // built.
                    charts.add(new VisualizationPanel(parent, newStore));
                } catch (Exception ex)
                {
                    new nrmv.error.Error(parent, "Could not create graph", ex, true);
                }
            }
        } //SORTBY = VARIABLE
        else if (store[0].getColumnHeaders().contains(variable))
        {
            for (String string : sortBy)
            {
                SpreadSheetDataStore newStore = new SpreadSheetDataStore();
                for (SpreadSheetDataStore Sheet : store)
                {
                    // Here the variable is a column. A sheet joins the chart for a grouping name
                    // when that name is among its scenarios or spatial units, and its variable
                    // column is relabeled as above.
                    if (Sheet.getScenarios().contains(string) || Sheet.getLandUnits().contains(string))
                    {
                        SpreadSheetDataStore addition = DataStoreManipulation.filterColumn(Sheet, variable);
                        addition.getColumnHeaders().remove(0);

                        if (scenarios.isSelected()) //VARIABLE = SCENARIO
                        {
                            addition.getColumnHeaders().add(Sheet.getLandUnits().get(0));
                        } else
                        {
                            addition.getColumnHeaders().add(Sheet.getScenarios().get(0));
                        }
                        newStore.combine(addition);
                    }
                }

                try
                {
                    charts.add(new VisualizationPanel(parent, newStore));
                } //GENERATE FOR ONE FOR THE DATASTORE GATHERED, NOT PER PACKET
                catch (Exception ex)
                {
                    new nrmv.error.Error(parent, "Could not create graph", ex, true);
                }
            }
        } else
        {
            // Neither header check matched, so every sheet holding the variable becomes its own
            // chart, unchanged.
            for (SpreadSheetDataStore Sheet : store)
            {
                if (Sheet.getVariables().contains(variable))
                {
                    try
                    {
                        charts.add(new VisualizationPanel(parent, Sheet));
                    }
                    catch (Exception ex)
                    {
                        new nrmv.error.Error(parent, "Could not create graph", ex, true);
                    }
                }
            }
        }

        for (int i = 0; i < charts.size(); i++)
        {
            charts.get(i).newTabButton(true);
        }
        // Cached under the same variable-plus-radio key that getGraphs looks up.
        graphs.put(variable + scenarios.isSelected(), charts);
    }

    private void getGraphs(final String variable, boolean separateThread)
    {
        // Builds only on a cache miss, so returning to a variable and grouping seen before reuses
        // the cached charts.
        if (graphs.get(variable + scenarios.isSelected()) == null)
        {
            // Every caller in this class passes false, so the charts are built on the calling
            // thread before the lookup below.
            if (separateThread)
            {
                Runnable r = new Runnable()
                {

                    public void run()
                    {
                        createGraphs(variable);
                    }
                };

                WorkerDlg dlg = new WorkerDlg(parent, "Creating Graph...");
                dlg.setTask(r);
                dlg.execute();
            } else
            {
                createGraphs(variable);
            }

        }
        ArrayList<VisualizationPanel> chart = graphs.get(variable + scenarios.isSelected());

        current = chart;

        // Clears the previous charts. GridLayout() with no arguments puts every chart in one row
        // of equal-width cells.
        jPanel1.removeAll();
        jPanel1.setLayout(new GridLayout());
        for (int i = 0; i < chart.size(); i++)
        {
            jPanel1.add(chart.get(i));
        }
        // Shows the first offered option. When no chart offers another, that option is "Separate
        // Graphs" and each chart's data goes to the main window's graph panel.
        this.show(getGraphOptions()[0]);
        parent.repaint();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        buttonGroup1 = new javax.swing.ButtonGroup();
        variables = new javax.swing.JComboBox();
        jPanel1 = new javax.swing.JPanel();
        scenarios = new javax.swing.JRadioButton();
        landunits = new javax.swing.JRadioButton();

        variables.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(java.awt.event.ItemEvent evt)
            {
                variablesItemStateChanged(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 446, Short.MAX_VALUE));
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 139, Short.MAX_VALUE));

        // The button group keeps the two radios exclusive. scenarios starts selected, and its
        // listeners are attached afterwards, so this first selection triggers no rebuild.
        buttonGroup1.add(scenarios);
        scenarios.setSelected(true);
        scenarios.setText("Scenario(s)");
        scenarios.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                scenariosStateChanged(evt);
            }
        });
        scenarios.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(java.awt.event.ItemEvent evt)
            {
                scenariosItemStateChanged(evt);
            }
        });
        scenarios.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                scenariosActionPerformed(evt);
            }
        });

        buttonGroup1.add(landunits);
        landunits.setText("Spatial Unit(s)");
        landunits.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                landunitsStateChanged(evt);
            }
        });
        landunits.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(java.awt.event.ItemEvent evt)
            {
                landunitsItemStateChanged(evt);
            }
        });
        landunits.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                landunitsActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(variables, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scenarios)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(landunits)
                .addContainerGap(129, Short.MAX_VALUE))
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(variables, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(scenarios)
                .addComponent(landunits))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    }// </editor-fold>//GEN-END:initComponents

    private void variablesItemStateChanged(java.awt.event.ItemEvent evt)//GEN-FIRST:event_variablesItemStateChanged
    {//GEN-HEADEREND:event_variablesItemStateChanged
        // JComboBox fires an item event for the deselected and for the selected item. Both calls
        // read the current selection, so the second finds the charts already cached.
        getGraphs((String) variables.getSelectedItem(), false);


    }//GEN-LAST:event_variablesItemStateChanged

    /**
     * Change events fire on rollover and press as well as on selection; both change handlers are
     * empty, leaving rebuilds to the item and action handlers.
     */
    private void scenariosStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_scenariosStateChanged
    {//GEN-HEADEREND:event_scenariosStateChanged
    }//GEN-LAST:event_scenariosStateChanged

    private void landunitsStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_landunitsStateChanged
    {//GEN-HEADEREND:event_landunitsStateChanged
    }//GEN-LAST:event_landunitsStateChanged

    private void scenariosActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_scenariosActionPerformed
    {//GEN-HEADEREND:event_scenariosActionPerformed
        // A radio click fires item events on both buttons and an action event on the clicked one.
        // All of them call getGraphs with the new state, so only the first one builds.
        getGraphs((String) variables.getSelectedItem(), false);
    }//GEN-LAST:event_scenariosActionPerformed

    private void landunitsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_landunitsActionPerformed
    {//GEN-HEADEREND:event_landunitsActionPerformed
        getGraphs((String) variables.getSelectedItem(), false);
    }//GEN-LAST:event_landunitsActionPerformed

    private void landunitsItemStateChanged(java.awt.event.ItemEvent evt)//GEN-FIRST:event_landunitsItemStateChanged
    {//GEN-HEADEREND:event_landunitsItemStateChanged
        getGraphs((String) variables.getSelectedItem(), false);
    }//GEN-LAST:event_landunitsItemStateChanged

    private void scenariosItemStateChanged(java.awt.event.ItemEvent evt)//GEN-FIRST:event_scenariosItemStateChanged
    {//GEN-HEADEREND:event_scenariosItemStateChanged
        getGraphs((String) variables.getSelectedItem(), false);
    }//GEN-LAST:event_scenariosItemStateChanged


  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.ButtonGroup buttonGroup1;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JRadioButton landunits;
  private javax.swing.JRadioButton scenarios;
  private javax.swing.JComboBox variables;
  // End of variables declaration//GEN-END:variables

}
