package nrmv.spreadsheet;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.TransferHandler;

import nrmv.resources.icons;

/**
 * Adds a copy popup to a table that is not backed by an ObservedDataStore.
 */
public class TableCustomizer {

  JPopupMenu menu = new JPopupMenu();
  JMenuItem copy = new JMenuItem("Copy Data", icons.getIcons().copyIcon);
  Table table;

  public TableCustomizer(Table tableARG) {
    table = tableARG;
    // The item is added once; the same menu is shown again for every popup.
    menu.add(copy);
    copy.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The same copy as ObservedTableCustomizer's: the table's own handler copies the selection.
        table.getTransferHandler().exportToClipboard(table,
            Toolkit.getDefaultToolkit().getSystemClipboard(), TransferHandler.COPY);
      }
    });
    // Platforms differ on whether the popup trigger comes on press or on release, so both events
    // are checked.
    table.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        showPopup(e);
      }

      public void mouseReleased(MouseEvent e) {
        showPopup(e);
      }
    });
  }

  /**
   * Ordinary clicks are not popup triggers and show nothing.
   */
  private void showPopup(MouseEvent e) {
    if (e.isPopupTrigger()) {
      menu.show(e.getComponent(), e.getX(), e.getY());
    }
  }
}
