/*
 * Shows two statistics tables stacked, one for the selected cells of a Table and one for the whole
 * table. The whole-table result uses the same choice as the single-table panel:
 * model-versus-observed analysis for an exact ObservedDataStore, per-column statistics otherwise.
 * The selection always gets per-column statistics. Both results are computed before either table
 * is added, so a failure in either computation leaves both panes empty and is reported through
 * nrmv.error.Error.
 */
package nrmv.statistics;

import nrmv.datastore.ObservedDataStore;
import nrmv.datastore.SpreadSheet;
import nrmv.gui.mainGUI;
import nrmv.spreadsheet.Table;

public class StatisticalAnalysisPanelSelected extends javax.swing.JPanel{
    
	StatisticalAnalyzer analyzer= new StatisticalAnalyzer();
    mainGUI parent;
    /**
     * full holds the whole-table result and select holds the selection result; both stay null if
     * the first computation throws.
     */
    public SpreadSheet full,select;
    
    public StatisticalAnalysisPanelSelected(mainGUI parent, Table data){
    	// Must run before the adds below, because it creates both scroll panes.
    	initComponents();
    	this.parent=parent;
		try{
	    	// This is an exact class match, so subclasses of ObservedDataStore fall to the
	    	// per-column branch.
	    	if (data.getDataStore().getClass()==ObservedDataStore.class) {
		    	full=analyzer.getModelAnalysis(data);
	    	} else {
		    	full=analyzer.getFullAnalysis(data);
		    }
	    	// getSelectedAnalysis always produces the seven per-column statistics, even when full
	    	// holds a model analysis, so the two tables can have different shapes.
	    	select=analyzer.getSelectedAnalysis(data);
	    	Table fullanalysis=new Table(full);
	    	// Every column gets a preferred width of 135, the same as in the selection table
	    	// below.
	    	for(int i = 0; i < fullanalysis.getColumnCount(); i++){
	    		fullanalysis.getColumnModel().getColumn(i).setPreferredWidth(135);
	    	}
	    	
	    	// jScrollPane1 is the lower pane in the layout, under the total-spreadsheet label.
	    	this.jScrollPane1.getViewport().add(fullanalysis);
	    	Table selected=new Table(select);
	    	for(int i = 0; i < selected.getColumnCount(); i++){
	    		selected.getColumnModel().getColumn(i).setPreferredWidth(135);
	    	}
	    	// jScrollPane2 is the upper pane, under the selection label, so the selection table
	    	// shows first.
	    	this.jScrollPane2.getViewport().add(selected);
		}
		catch (Exception e){
			// Reached before either table is added whenever an analysis throws; a failure while
			// building the tables can leave only the first one in place.
			new nrmv.error.Error(parent, "STATISTICAL ERROR", e, true);
		}
    }

	private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jScrollPane2 = new javax.swing.JScrollPane();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();

        jLabel1.setText("Statistical Analysis for Selected Data");

        jLabel2.setText("Statistical Analysis for Total SpreadSheet");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel2, javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1, javax.swing.GroupLayout.Alignment.LEADING))
                .addContainerGap(670, Short.MAX_VALUE))
            .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 867, Short.MAX_VALUE)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 867, Short.MAX_VALUE)
        );
        // From top to bottom the layout holds the selection label, selection pane, total label and
        // total pane; both panes stretch vertically, starting near equal heights.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 149, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 154, Short.MAX_VALUE)
                .addContainerGap())
        );
    }

    // Variables declaration - do not modify
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    // End of variables declaration
    
}
