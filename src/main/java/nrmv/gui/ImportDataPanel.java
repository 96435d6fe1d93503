/*
 * Lets the user pick a .csv, .xls, .dat or .txt file, shows its rows in a JTable inside a dialog,
 * and hands one chosen column to the ObservedTableCustomizer as a double array. All of this starts
 * in the constructor: it shows the file chooser and, if a file is approved, calls load, which
 * reads the data and header through ImportData and then formats the table. Header cells are drawn
 * as buttons, and clicking one selects that whole column; only one column can be selected. Import
 * Data parses the selected column and passes it on through addColumn, while Cancel only disposes
 * the dialog.
 */
package nrmv.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import jxl.read.biff.BiffException;

import nrmv.io.ImportData;
import nrmv.nrmv_2;
import nrmv.resources.Properties;
import nrmv.spreadsheet.ObservedTableCustomizer;
import nrmv.util.UniversalJFileChooser;

/**
 *
 * @ImportData
 * This GUI allows the user to select data from user defined data.
 */
public class ImportDataPanel extends JPanel {
    
    /**
     * Receives the imported column in importData through addColumn.
     */
    ObservedTableCustomizer listener;
    
    /** Creates new form ImportDataPanel */
    public ImportDataPanel(ObservedTableCustomizer listener) throws Exception{
        // Stored before anything else because importData reads this field later, after the
        // constructor has returned.
        this.listener = listener;
        initComponents();
        JFileChooser fileChooser = UniversalJFileChooser.getFileChooser();
        fileChooser.setFileFilter(new FileFilter(){
            public boolean accept(File f) {
                // Directories must pass the filter, or the user could not browse into folders.
                if (f.isDirectory()) { return true; }
                // Matching is a case-sensitive check of the name's end, so "data.csv" passes but
                // "DATA.CSV" does not.
                return (((f.getName()).endsWith("csv")||
                         (f.getName()).endsWith("xls")||
                         (f.getName()).endsWith("dat")||
                         (f.getName()).endsWith("txt")));
            }
            public String getDescription() {
                return "Supported Files (.csv, .xls, .txt, .dat)";
            }
        });
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setSelectedFile(new File(""));
        
        //let the user pick a file, then build the dialog box for importing from it
        int result = fileChooser.showOpenDialog(nrmv_2.getMainFrame());
        // If the chooser is cancelled, the constructor returns without loading a table or showing
        // the dialog.
        if(result == JFileChooser.APPROVE_OPTION){
            // JDialog.setLayout forwards to the content pane, so this GridLayout replaces the
            // GroupLayout set in initComponents and lets this panel fill the dialog.
            DialogBox.setTitle("select a column to import...");
            DialogBox.setIconImage(listener.getGUI().getIconFile());
            DialogBox.setAlwaysOnTop(true);
            DialogBox.setLayout(new GridLayout());
            // The table must be loaded before this panel is added and packed, so that the scroll
            // pane already holds it when the dialog is sized.
            load(fileChooser.getSelectedFile());
            DialogBox.add(this);
            DialogBox.pack();
            // This fixed size overrides the size computed by pack.
            DialogBox.setSize(470, 486);
            //Center the dialog box on the screen
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Dimension screenSize = toolkit.getScreenSize();
            // Centers on the screen rather than on a parent; for example, on a 1920x1080 screen a
            // 470x486 dialog is placed at x=725, y=297.
            int x = (screenSize.width - DialogBox.getWidth()) / 2;
            int y = (screenSize.height - DialogBox.getHeight()) / 2;
            DialogBox.setLocation(x, y);
            DialogBox.setVisible(true);
        }
    }

    private void load(File file) throws Exception{
        
        // The data rows and the header row are read by separate ImportData calls and checked
        // against each other below.
        Object[][] data = createDataModel(file);
        Object[] headers = createHeaderModel(file);
        
        // The file's header is used only when it exists, there is at least one row, and its length
        // equals the width of the first row. The data.length check comes first so that data[0] is
        // never read on empty input. Example: 3 header names over rows 4 wide fall through to the
        // else branch and get headers "1" to "4".
        if ((headers != null) && (data.length > 0)&&(headers.length == data[0].length)){
            table = new JTable(data,headers);
            TableScrollPanel.getViewport().setView(table);
            formatTable(table);
        } else {
           table = new JTable(data, defaultHeader(data));
           TableScrollPanel.getViewport().setView(table);
           formatTable(table);
        }
    }

    private void cancel(){
        DialogBox.dispose();
    }

    private void importData(){
        // Nothing happens unless a column is selected; formatTable preselects column 0 when there
        // is one.
        if (table.getSelectedColumn()!=-1){
            DialogBox.dispose();
            double[] data = new double[table.getRowCount()];
            // This view index is used directly on the model below; that is valid only because
            // formatTable turns off column reordering.
            int col = table.getSelectedColumn();
            for (int i = 0; i < data.length; i++){
                try{
                    // Each cell is read as text and parsed; for example, cells "1.5", "abc", "2"
                    // give 1.5, the missing-data flag, 2.0.
                    Double value = Double.parseDouble(table.getModel().getValueAt(i,col).toString());
                    data[i] = value;
                }catch(Exception e){
                     // Any cell that fails, including a null cell whose toString throws, gets the
                     // missing-data flag parsed as a double.
                     data[i] = Double.parseDouble(Properties.missingDataInternalFlag);
                }
            }            
            listener.addColumn(data);
        }
    }

    /**
     * Clicking a header selects that column in the table and makes its header look pressed until
     * the mouse is released.
     */
    class HeaderListener extends MouseAdapter {

        JTableHeader header;
        ButtonHeaderRenderer renderer;
        JTable table;

         HeaderListener(JTableHeader header, ButtonHeaderRenderer renderer, JTable table) {
            this.header = header;
            this.renderer = renderer;
            this.table = table;
        }

        public void mousePressed(MouseEvent e) {
            int col = header.columnAtPoint(e.getPoint());
            renderer.setPressedColumn(col);
            header.repaint();
            // The old selection is cleared first so that only the clicked column stays selected.
            table.clearSelection();
            table.addColumnSelectionInterval(col, col);
            table.repaint();
        }

        public void mouseReleased(MouseEvent e) {
            int col = header.columnAtPoint(e.getPoint());
            renderer.setPressedColumn(-1);      // clear
            header.repaint();
        }
    }

    /**
     * A single instance draws every header cell, so pushedColumn is shared by all columns and -1
     * means no header is shown as pressed.
     */
    class ButtonHeaderRenderer extends JButton
            implements TableCellRenderer {

        int pushedColumn = -1;

        public ButtonHeaderRenderer() {
            setMargin(new Insets(0, 0, 0, 0));
        }

        public Component getTableCellRendererComponent(
                JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column) {
            setText((value == null) ? "" : value.toString());
            // column is a view index, the same kind of index that HeaderListener gets from
            // columnAtPoint.
            boolean isPressed = (column == pushedColumn);
            getModel().setPressed(isPressed);
            getModel().setArmed(isPressed);
            return this;
        }

        public void setPressedColumn(int col) {
            pushedColumn = col;
        }
    }

    /**
     * Sets the table up for picking a single column: one button renderer for all headers,
     * column-only single selection, and a fixed column order.
     */
    private void formatTable(final JTable table){
        // Preselecting the first column lets Import Data work at once, and the guard skips this
        // for a table with no columns.
        if (table.getColumnCount()>0) table.addColumnSelectionInterval(0,0);
        ButtonHeaderRenderer renderer = new ButtonHeaderRenderer();
        TableColumnModel model = table.getColumnModel();
        int n = table.getModel().getColumnCount();
        for (int i = 0; i < n; i++) {
            model.getColumn(i).setHeaderRenderer(renderer);
        }
        JTableHeader header = table.getTableHeader();
        header.addMouseListener(new HeaderListener(header, renderer, table));
        table.setColumnSelectionAllowed(true);
        table.setRowSelectionAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Fixed column order keeps view and model indices equal, which importData relies on.
        table.getTableHeader().setReorderingAllowed(false);
        // Columns keep their own widths, and the scroll pane scrolls sideways for wide files.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    }

    /**
     * Builds headers "1" to n, where n is the length of the first row, or none when there are no
     * rows; count always equals i+1.
     */
    private Object[] defaultHeader(Object[][] data){
        Object[] header = new Object[data.length > 0 ? data[0].length : 0];
        int count = 0;
        for (int i = 0; i < header.length; i++){
            header[i] = (""+(++count));
        }
        return header;
    }

    private Object[][] createDataModel(File file) throws Exception{
        return ImportData.importData(file);
    }

    private Object[] createHeaderModel(File file) throws FileNotFoundException, IOException, BiffException{
        return ImportData.importHeader(file);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        DialogBox = new javax.swing.JDialog();
        TableScrollPanel = new javax.swing.JScrollPane();
        jButton1 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();

        GroupLayout DialogBoxLayout = new GroupLayout(DialogBox.getContentPane());
        DialogBox.getContentPane().setLayout(DialogBoxLayout);
        DialogBoxLayout.setHorizontalGroup(
            DialogBoxLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        DialogBoxLayout.setVerticalGroup(
            DialogBoxLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );

        jButton1.setText("Import Data");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setText("Cancel");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(TableScrollPanel, GroupLayout.DEFAULT_SIZE, 162, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jButton1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton2))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(TableScrollPanel, GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton1)
                    .addComponent(jButton2)))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        importData();
    }//GEN-LAST:event_jButton1ActionPerformed

    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
        cancel();
    }//GEN-LAST:event_jButton2ActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JDialog DialogBox;
    private javax.swing.JScrollPane TableScrollPanel;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    // End of variables declaration//GEN-END:variables
private JTable table;
}
