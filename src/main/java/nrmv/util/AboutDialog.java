/*
 * Shows a dialog with the about image above an OK button, placed centred over the main window. The
 * constructor builds the widgets first, because pack() in initComponents fixes the size that the
 * centring arithmetic reads. It then swaps the icon panel's layout so the image label can fill it.
 * OK only disposes the dialog.
 */
package nrmv.util;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;

import nrmv.gui.mainGUI;
import nrmv.resources.icons;
import nrmv.resources.resource;

public class AboutDialog extends javax.swing.JDialog
{
    /**
     * Source of the window title set in the constructor.
     */
    private resource resource = new resource();

    public AboutDialog(mainGUI parent, boolean modalVALUE)
    {
        super(parent, modalVALUE);
        initComponents();

        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        this.setTitle(resource.getTitle());
        // Any failure while getting or setting the parent's icon is swallowed, so the dialog still
        // opens.
        try
        {
            this.setIconImage(parent.getIconFile());
        } catch (Exception e) { }

        Dimension ownerDim = parent.getSize();
        Dimension thisDim = this.getSize();
        // Centres on the owner. A 1000-wide owner at x=100 and a 600-wide dialog give x = 100 +
        // (1000-600)/2 = 300. A dialog larger than its owner gets a negative offset and starts
        // left of or above it.
        int x = parent.getX() + ((ownerDim.width - thisDim.width) / 2);
        int y = parent.getY() + ((ownerDim.height - thisDim.height) / 2);
        this.setLocation(x, y);

        // Replaces the generated GroupLayout, which holds only fixed gaps, with a GridLayout so
        // the single image label fills the panel.
        this.IconPanel.setLayout(new GridLayout());
        this.IconPanel.add(new JLabel(icons.getIcons().aboutImage));
     }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        OK = new javax.swing.JButton();
        IconPanel = new javax.swing.JPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        OK.setText("OK");
        OK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                OKActionPerformed(evt);
            }
        });

        IconPanel.setPreferredSize(new java.awt.Dimension(995, 565));

        GroupLayout IconPanelLayout = new GroupLayout(IconPanel);
        IconPanel.setLayout(IconPanelLayout);
        IconPanelLayout.setHorizontalGroup(
            IconPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 1042, Short.MAX_VALUE)
        );
        IconPanelLayout.setVerticalGroup(
            IconPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 569, Short.MAX_VALUE)
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // OK sits at the leading edge followed by a fixed 353-pixel gap, while the icon panel
        // spans the full width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(OK)
                .addGap(353, 353, 353))
            .addComponent(IconPanel, GroupLayout.DEFAULT_SIZE, 1042, Short.MAX_VALUE)
        );
        // Vertically the icon panel takes the stretch and OK sits beneath it.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(IconPanel, GroupLayout.DEFAULT_SIZE, 569, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(OK))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void OKActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_OKActionPerformed
    {//GEN-HEADEREND:event_OKActionPerformed
        // Releases the dialog; closing from the title bar does the same through DISPOSE_ON_CLOSE.
        this.dispose();
    }//GEN-LAST:event_OKActionPerformed


  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JPanel IconPanel;
  private javax.swing.JButton OK;
  // End of variables declaration//GEN-END:variables

}
