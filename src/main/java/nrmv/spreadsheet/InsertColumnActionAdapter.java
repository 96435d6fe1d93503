/*
 * Handles clicks on the observed-data popup menu by matching the action command text: "Copy Data"
 * exports the table to the system clipboard, "Paste Data" calls the adaptee's addColumn, and any
 * other command opens an import panel.
 */
package nrmv.spreadsheet;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.TransferHandler;

import nrmv.gui.ImportDataPanel;

class InsertColumnActionAdapter implements ActionListener {

  ObservedTableCustomizer adaptee;

  InsertColumnActionAdapter(ObservedTableCustomizer adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    // compareTo returning 0 means an exact match with the menu item label, so "Import..." and
    // every unmatched command fall into the last branch.
    if (e.getActionCommand().compareTo("Copy Data") == 0) {
      TransferHandler th = adaptee.table.getTransferHandler();
      if (th != null) {
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        th.exportToClipboard(adaptee.table, cb, TransferHandler.COPY);
      }
    } else if (e.getActionCommand().compareTo("Paste Data") == 0) {
      adaptee.addColumn();
    } else {
      try {
        new ImportDataPanel(adaptee);
      } catch (Exception ex) {
        // A failure to open the panel shows an error dialog with the message and the full stack
        // trace.
        new nrmv.error.Error(adaptee.getGUI(), "Could not open file...", ex.getMessage()
                + ":\n" + Arrays.toString(ex.getStackTrace()), false);
      }
    }
  }
}
