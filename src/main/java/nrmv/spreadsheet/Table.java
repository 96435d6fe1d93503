package nrmv.spreadsheet;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import nrmv.datastore.ObservedDataStore;
import nrmv.datastore.SpreadSheet;
import nrmv.nrmv_2;

 //  Spreadsheet tableviewer
public class Table extends JTable {

  SpreadSheet store;

  /**
   * The store class decides which customizer is attached: exactly ObservedDataStore gets the paste
   * and import menu, and anything else, subclasses included, gets TableCustomizer.
   */
  public Table(SpreadSheet store) throws Exception{

    /**
     * Dont allow column reordering by mouse action (click and drag column
     * header)
     */
    this.getTableHeader().setReorderingAllowed(false);

    /**
     * Add the headerhandler. To custom make our own selection model (control
     * click, shift click)
     */
    HeaderHandler mouseListener = new HeaderHandler();

    // tableHeader is the protected header field of JTable, the same object getTableHeader returns
    // above.
    tableHeader.addMouseListener(mouseListener);


    /**
     * This will focus on individual cells - can select all (ctrl+a) and copy
     * (ctrl+c) it then into another application
     */
    this.setRowSelectionAllowed(true);
    // Row and column selection both on, with cell selection enabled, lets the header handler below
    // select whole columns.
    this.setColumnSelectionAllowed(true);
    this.setDragEnabled(false);
    this.setCellSelectionEnabled(true);

    /**
     * Resizemode is off to trigger horizontal scrollbar when we expand
     * columns.. btw expansion is not permanent
     */
    this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

    loadDataStore(store);
    // Starts at 1 so the row header column keeps its default width.
    for (int i = 1; i < this.getColumnCount(); i++) {
      this.getColumnModel().getColumn(i).setPreferredWidth(135);
    }
    
    if(store.getClass() == ObservedDataStore.class){
        new ObservedTableCustomizer(nrmv_2.getMainFrame(),this);
    }else{
        new TableCustomizer (this);
    }
    
  }

  public SpreadSheet getDataStore() {
    return store;
  }

  /**
   * Column 0 shows the row headers and data columns are shifted by one; each row array must hold
   * at least as many values as there are column headers.
   */
  public void loadDataStore(SpreadSheet store) throws Exception {
    this.store = store;


    // Replacing the model makes JTable rebuild its columns from the model, dropping widths set
    // earlier.
    setModel(new AbstractTableModel() {

      public int getRowCount() {
        return store.getRowHeaders().size();
      }

      public int getColumnCount() {
        return store.getColumnHeaders().size() + 1;
      }

      public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
          return store.getRowHeaders().get(rowIndex);
        } else {
          return store.getData().get(rowIndex)[columnIndex - 1];
        }
      }

      @Override
      public String getColumnName(int column) {
        if (column == 0) {
          return "";
        }

        return store.getColumnHeaders().get(column - 1);
      }

      @Override
      public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Read before parsing so a non-numeric entry leaves the cell unchanged, e.g. typing "abc"
        // over 2.5 keeps 2.5.
        double original = store.getData().get(rowIndex)[columnIndex - 1];
        try {
          store.getData().get(rowIndex)[columnIndex - 1] = Double.parseDouble((String) aValue);
        } catch (Exception e) {
          // keep the previous value if the input is not a number
          store.getData().get(rowIndex)[columnIndex - 1] = original;
        }
      }

      @Override
      public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the first data column of an observed store can be edited, and only that column
        // reaches setValueAt.
        if (store instanceof ObservedDataStore && columnIndex == 1) {
          return true;
        }
        return false;
      }
    });

  }

  /**
   * ** custom made selection handler
   *
   */
  private class HeaderHandler extends MouseAdapter {

    /*   -1 = single selection
     *    1 = shift button
     *    2 = control button
     */
    int button = -1;
    int[] selectedColumns;
    int col_START = 0;
    int col_END = 0;

    @Override
    public void mouseClicked(MouseEvent e) {

      JTableHeader h = (JTableHeader) e.getSource();
      TableColumnModel tcm = h.getColumnModel();

      // Returns -1 when the click lands beyond the last column, which selects nothing.
      final int viewCol = tcm.getColumnIndexAtX(e.getX());
      if (viewCol < 0) return;

      /**
       * Depending if key is pressed or not, call the following selection
       * methods
       */
      if (e.isShiftDown()) {

        /** >>> MULTIPLE ADJACENT SELECTION >>> */
        button = 1;

      } else if (e.isControlDown()) {

        /** >>> MULTIPLE NONADJACENT SELECTION WITH CONTROL >>> */
        button = 2;

      } else {

        /** >>> SINGLE SELECTION >>> */
        button = -1;

      }

      switch (button) {


        case 1:

          /**
           * Sets COL_END = to the currently selected columnmodel
           * the 2nd click will be the one we stop at
           */
          col_END = getColumnModel().getColumn(viewCol).getModelIndex();
          /**
           * Have the selection model then select AFTERWARDS between column
           * start and column end
           */
          addColumnSelectionInterval(col_START, col_END);
          // col_START keeps the last plain click, so a shift click before any plain click extends
          // from column 0.
          break;

        case 2:

          /**
           * Set "selectedColumns" to the currently selected columns
           * from the previous selection.
           * Then call the selection method from the JTable
           * Then iterate through "selectedColumns" to determine if the value 'col_END'
           * was already selected.  If so, remove that interval from the selection model
           * with the use of "removeColumnSelectionInterval(col_END,col_END);"
           */
          selectedColumns = getSelectedColumns();
          // Columns are read before adding so a column that was already selected can be recognised
          // and toggled off.
          col_END = getColumnModel().getColumn(viewCol).getModelIndex();
          addColumnSelectionInterval(col_END, col_END);
          for (int k = 0; k < selectedColumns.length; k++) {

            if (col_END == selectedColumns[k]) {
              removeColumnSelectionInterval(col_END, col_END);
              // Rows are reselected before returning early, since the common step after the switch
              // is skipped.
              setRowSelectionInterval(0, getRowCount() - 1);
              button = -1;
              return; // JUMP OUT
            }
          }
          break;

        default:

          /**
           * Simply sets COL_START to be used as a starting point for selection
           */
          col_START = getColumnModel().getColumn(viewCol).getModelIndex();
          setColumnSelectionInterval(col_START, col_START);
          break;
      }

      /**
       * Row selection must be SPECIFIED, otherwise only the vary first row will be highlighted
       * INCLUDES the whole dataset
       */
      setRowSelectionInterval(0, getRowCount() - 1);
      button = -1;

    }

    /**
     * The hand cursor is set on entry and never reset on exit, so it stays on the header.
     */
    public void mouseEntered(MouseEvent e) {
      JTableHeader h = (JTableHeader) e.getSource();
      h.setCursor(new Cursor(Cursor.HAND_CURSOR));

    }

    public void mouseExited(MouseEvent e) {
      JTableHeader h = (JTableHeader) e.getSource();
    }
  }
}
