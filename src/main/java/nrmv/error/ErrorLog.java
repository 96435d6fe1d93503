/*
 * Shows the error log file's contents in a window centred on the main window, with one button that
 * empties the file and one that closes the window. The text is read once when the window is built
 * and again after each clear.
 */
package nrmv.error;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.util.Scanner;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

import nrmv.gui.mainGUI;
import nrmv.resources.resource;

public class ErrorLog extends JFrame {
	
    /**
     * Used here only for the acronym in the window title.
     */
    private resource resource = new resource();
    mainGUI parentI;
    private JButton jButton1;
    private JButton jButton3;
    private JScrollPane jScrollPane1;
    private JTextArea jTextArea1;

    public ErrorLog(mainGUI parent) 
    {
        initComponents();

        this.setTitle(resource.getAcronym() + " - Error Log");
        // Runs after initComponents, so it overrides the EXIT_ON_CLOSE set there; closing this
        // window disposes it without ending the program.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        try {
            // A missing icon is ignored and the window opens without one.
            setIconImage(parent.getIconFile());
        } catch (Exception e) {}
        
        try 
        {
        showLog();
        } 
        catch (Exception e) 
        {
            // log is false, so a failure to read the log is not written back into it.
            new Error(parent,"Could Not Open Error Log",e,false);
        }
        
        Dimension ownerDim = parent.getSize();
        Dimension thisDim = this.getSize();
        // Centres over the parent: parent at x 100 with width 800 and this window 600 wide gives
        // 100 + (800 - 600) / 2 = 200; a window wider than the parent lands left of it.
        int x = parent.getX() + ((ownerDim.width - thisDim.width) / 2); 
        int y = parent.getY() + ((ownerDim.height - thisDim.height) / 2);
        this.setLocation(x, y);
    }
		
    public void showLog() throws Exception
    {
        File log = Error.getLog();
        Scanner in = new Scanner(log);
        String t = "";
        // hasNext looks for tokens, so an empty or whitespace-only file shows the placeholder, and
        // lines after the last token are not read. A missing file makes Scanner throw
        // FileNotFoundException to the caller.
        if(!in.hasNext())
            t += "No errors since last log clear";
        while(in.hasNext())
            t = t + in.nextLine() + "\n";
        in.close();
        jTextArea1.setText(t);
    }
	
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        jTextArea1 = new JTextArea();
        jButton1 = new JButton();
        jButton3 = new JButton();

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        jTextArea1.setColumns(20);
        jTextArea1.setRows(5);
        jScrollPane1.setViewportView(jTextArea1);

        jButton1.setText("Clear Log");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton3.setText("Done");
        jButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 601, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jButton1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton3)
                .addGap(461, 461, 461))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 442, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton1)
                    .addComponent(jButton3))
                .addContainerGap())
        );

        pack();
    }

    private void jButton1ActionPerformed(ActionEvent evt) 
    {
    	try 
        {
            File log = Error.getLog();		
            // A FileWriter without append truncates the file to zero length, so the following
            // showLog shows the placeholder.
            FileWriter out = new FileWriter(log);
            out.write("");
            out.close();
            out = null;
            showLog();
    	} 
        catch(Exception e) 
        {
            new Error(parentI, "Could not clear log",e , false);
    	}	
    }

    private void jButton3ActionPerformed(ActionEvent evt) 
    {
        dispose();
    }

    /**
     * @param args the command line arguments
    */
    public static void main(String args[]) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
            }
        });
    }
}
