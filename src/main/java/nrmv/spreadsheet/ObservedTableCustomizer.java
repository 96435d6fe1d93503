/*
 * Adds a right-click menu with copy, paste and import to a Table backed by an ObservedDataStore,
 * and sends the menu choices through InsertColumnActionAdapter. Pasting imports clipboard data
 * into the store from the row under the last popup click. It then rebuilds the table model and
 * puts the table back into the current scroll pane. Paste key listeners are also attached to both
 * the table body and its header.
 */
package nrmv.spreadsheet;

import java.awt.datatransfer.Clipboard;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

import nrmv.datastore.ObservedDataStore;
import nrmv.gui.mainGUI;
import nrmv.resources.icons;

public class ObservedTableCustomizer {

  JPopupMenu menu = new JPopupMenu();
  JMenuItem copy = new JMenuItem("Copy Data", icons.getIcons().copyIcon);
  JMenuItem addCol = new JMenuItem("Paste Data", icons.getIcons().pasteIcon);
  JMenuItem importCol = new JMenuItem("Import...", icons.getIcons().importIcon);
  Clipboard clipboard;
  ObservedDataStore sheet;
  JTable table;
  mainGUI parent;
  Table spreadsheet;
  /**
   * Set on each popup trigger; rowAtPoint gives -1 when the click falls outside any row, and that
   * value is passed unchanged to importData.
   */
  int currentRow;

  public ObservedTableCustomizer(mainGUI parentARG, Table sheetARG) {
    spreadsheet = sheetARG;
    table = spreadsheet;
    parent = parentARG;

    clipboard = parent.getToolkit().getSystemClipboard();
    // Requires the table's store to be an ObservedDataStore; any other store type makes this cast
    // throw in the constructor.
    sheet = (ObservedDataStore) spreadsheet.getDataStore();

    menu.add(copy);
    menu.add(addCol);
    menu.add(importCol);
    MouseListener popupListener = new PopupListener();
    InsertColumnActionAdapter menuListener = new InsertColumnActionAdapter(this);
    table.addMouseListener(popupListener);
    copy.addActionListener(menuListener);
    addCol.addActionListener(menuListener);
    importCol.addActionListener(menuListener);

    table.getTableHeader().addKeyListener(new PasteKeyListener(this));
    table.addKeyListener(new PasteKeyListener(this));

    table.getTableHeader().addMouseListener(popupListener);
  }

  public mainGUI getGUI() {
    return parent;
  }

  /**
   * Imports a ready array rather than clipboard text; errors here are only printed, while the
   * clipboard version shows an error dialog.
   */
  public void addColumn(double[] column) {
    try {
      sheet.importData(column, parent);
      // Reloading installs a new model so the imported column shows up, and resetting the viewport
      // view redisplays the table in the current pane.
      spreadsheet.loadDataStore(sheet);
      parent.getSpreadSheetPanel().getCurrentSpreadSheetScrollPane().setViewportView(spreadsheet);
      parent.repaint();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Called by the "Paste Data" menu item; it reads the clipboard captured in the constructor.
   */
  public void addColumn() {
    try {
      sheet.importData(clipboard, parent, currentRow);
      spreadsheet.loadDataStore(sheet);
      parent.getSpreadSheetPanel().getCurrentSpreadSheetScrollPane().setViewportView(spreadsheet);
      parent.repaint();
    } catch (Exception e) {
      new nrmv.error.Error(parent, "Could not paste data", e, true);
    }
  }

  class PopupListener extends MouseAdapter {

    public void mousePressed(MouseEvent e) {
      showPopup(e);
    }

    public void mouseReleased(MouseEvent e) {
      showPopup(e);
    }

    private void showPopup(MouseEvent e) {
      // Checked on both press and release, because platforms differ on which of these events
      // reports the popup trigger.
      if (e.isPopupTrigger()) {
        currentRow = table.rowAtPoint(e.getPoint());
        menu.show(e.getComponent(), e.getX(), e.getY());
      }
    }
  }
}
