/*
 * Computes statistics for the data behind a Table and shows them as a new Table in a scroll pane
 * under a title label. The constructor picks either the model-versus-observed analysis or plain
 * per-column statistics, depending on the data store's class. It then builds the result table and
 * places it in the pane that initComponents created.
 */
package nrmv.statistics;

import nrmv.datastore.ObservedDataStore;
import nrmv.datastore.SpreadSheet;
import nrmv.gui.mainGUI;
import nrmv.spreadsheet.Table;

public class StatisticalAnalysisPanelFull extends javax.swing.JPanel{
    
	/**
	 * Each panel creates its own analyzer, which keeps no fields between calls.
	 */
	StatisticalAnalyzer analyzer= new StatisticalAnalyzer();
	
    mainGUI parent;
    /**
     * Holds the computed analysis; it stays null if the analysis throws.
     */
    public SpreadSheet full;
    
    public StatisticalAnalysisPanelFull(mainGUI parent, Table data){
    	// Must run first, because it creates jScrollPane1, which the result table is added to
    	// below.
    	initComponents();
    	this.parent=parent;
		try{
	    	// This is an exact class match, so a subclass of ObservedDataStore takes the
	    	// per-column branch.
	    	if (data.getDataStore().getClass()==ObservedDataStore.class) {
		    	full=analyzer.getModelAnalysis(data);
	    	} else {
		    	full=analyzer.getFullAnalysis(data);
		    }
	    	
	    	Table fullanalysis=new Table(full);
	    	for(int i = 0; i < fullanalysis.getColumnCount(); i++){
	    		// Every column gets a preferred width of 135.
	    		fullanalysis.getColumnModel().getColumn(i).setPreferredWidth(135);
	    	}
	    	
	    	this.jScrollPane1.getViewport().add(fullanalysis);
		}
		catch (Exception e){
			// A failure in the analysis or the table build lands here before anything is added, so
			// the pane stays empty and the exception goes to nrmv.error.Error with the parent
			// window.
			new nrmv.error.Error(parent, "STATISTICAL ERROR", e, true);
		}
    }

	private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jLabel2 = new javax.swing.JLabel();

        jLabel2.setText("Statistical Analysis");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jLabel2)
                .addContainerGap(779, Short.MAX_VALUE))
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 867, Short.MAX_VALUE)
        );
        // The label sits above the scroll pane, and only the pane stretches vertically.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jLabel2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 329, Short.MAX_VALUE)
                .addContainerGap())
        );
    }

    // Variables declaration - do not modify
    private javax.swing.JLabel jLabel2;
    private javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration
    
}
