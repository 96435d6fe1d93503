/*
 * Turns a Ctrl+V key press into a call to the customizer's addColumn.
 */
package nrmv.spreadsheet;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Ctrl+V pastes the clipboard into the observed column.
 */
public class PasteKeyListener extends KeyAdapter {

  ObservedTableCustomizer customizer;

  public PasteKeyListener(ObservedTableCustomizer customizer) {
    this.customizer = customizer;
  }

  public void keyPressed(KeyEvent e) {
    // Only Ctrl held together with V counts; every other key, plain V included, does nothing.
    if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_V) {
      customizer.addColumn();
    }
  }
}
