/*
 * Reports an error in a modal JOptionPane and, when log is true, appends a timestamped entry to
 * the file from resource.getErrorLogFile. The Exception constructor also prints the trace to
 * standard error and keeps the message and frames in fields. The frame layout lets two radio
 * buttons switch a text area between those two strings, and OK closes the frame.
 */
package nrmv.error;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

import nrmv.gui.mainGUI;
import nrmv.resources.resource;

public class Error extends JFrame{


    /**
     * Four-digit year, month and day, then 24-hour time to the second.
     */
    public static final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
    /**
     * Set only by the Exception constructor; with the String constructor it and stackTrace stay
     * null.
     */
    private String errorMessage;
    private String stackTrace;
    private JLabel ERRORLABEL;
    private JButton OKbutton;
    private ButtonGroup errormessageoptions;
    private JLabel jLabel1;
    private JRadioButton jRadioButton1;
    private JRadioButton jRadioButton2;
    private JScrollPane jScrollPane1;
    private JTextArea message;
    private JLabel oktoconintuelabel;
    private JLabel title;
    

    public Error(mainGUI owner, String titleARG, String errorString, boolean log)
    {
        // showMessageDialog blocks until the dialog is dismissed, so the log entry is written only
        // after that.
        JOptionPane.showMessageDialog(owner, errorString, titleARG, JOptionPane.ERROR_MESSAGE);
        if(log)
            newError(titleARG, errorString);
    }
    
    public Error(mainGUI owner, String titleARG, Exception error, boolean log)
    {
        // Goes to standard error before the dialog opens, so the trace is on the console while the
        // dialog waits.
        error.printStackTrace();
        // getMessage may be null, which string concatenation writes as "null" in both the dialog
        // and the log.
        errorMessage = error.getMessage();
        // Frames of this exception only; causes are not included.
        stackTrace = retrieveStack(error);
        JOptionPane.showMessageDialog(owner, error.getMessage() + "\n" + retrieveStack(error), titleARG, JOptionPane.ERROR_MESSAGE);
        if(log)
            newError(titleARG, errorMessage + "\n" + stackTrace);        
    }

    private String retrieveStack(Exception e)
    {
        String result = "";
        StackTraceElement[] list = e.getStackTrace();
        // One frame per line, each followed by a newline, so frames A and B give "A\nB\n".
        for(StackTraceElement stackTraceElement : list)
            result += (stackTraceElement.toString() + "\n");
        return result;
    }
	
    private void newError(String title,String message)
    {
        File err = getLog();
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
        String timestamp = sdf.format(cal.getTime());
			
        try 
        {
        // Opened in append mode, so earlier entries stay. Each entry starts with a blank line,
        // then timestamp, title and message. A write failure goes only to standard output and
        // never shows a dialog; the file is closed either way.
        try (FileWriter out = new FileWriter(err,true))
        {
        out.append("\n\n" + timestamp + "\n" + title + "\n" + message);
        }

        } 
        catch (Exception e) 
        {
            System.out.println("Could not write to error log");          
        }
    }

    public static File getLog()
    {
        return resource.getErrorLogFile();
    }
    
    private void initComponents() {

        errormessageoptions = new ButtonGroup();
        oktoconintuelabel = new JLabel();
        OKbutton = new JButton();
        ERRORLABEL = new JLabel();
        title = new JLabel();
        jScrollPane1 = new JScrollPane();
        message = new JTextArea();
        jLabel1 = new JLabel();
        jRadioButton1 = new JRadioButton();
        jRadioButton2 = new JRadioButton();

        // EXIT_ON_CLOSE means closing this frame ends the whole program, not only the window.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setAlwaysOnTop(true);

        oktoconintuelabel.setText("Click OK to continue");

        OKbutton.setText("OK");
        OKbutton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                OKbuttonActionPerformed(evt);
            }
        });

        ERRORLABEL.setText("ERROR:");

        title.setText("Title");

        // Read-only with line wrap, so long frames wrap inside the scroll pane instead of widening
        // it.
        message.setColumns(20);
        message.setEditable(false);
        message.setLineWrap(true);
        message.setRows(5);
        jScrollPane1.setViewportView(message);

        jLabel1.setText("View as:");

        // Both buttons share one ButtonGroup, so only one is selected at a time; Stack Trace
        // starts selected.
        errormessageoptions.add(jRadioButton1);
        jRadioButton1.setSelected(true);
        jRadioButton1.setText("Stack Trace");
        jRadioButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButton1ActionPerformed(evt);
            }
        });

        errormessageoptions.add(jRadioButton2);
        jRadioButton2.setText("Message");
        jRadioButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButton2ActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jRadioButton1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jRadioButton2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 47, Short.MAX_VALUE)
                        .addComponent(oktoconintuelabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(OKbutton))
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 383, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(ERRORLABEL)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(title, GroupLayout.PREFERRED_SIZE, 336, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(ERRORLABEL, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
                    .addComponent(title, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 96, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(OKbutton, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .addComponent(oktoconintuelabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1)
                    .addComponent(jRadioButton1)
                    .addComponent(jRadioButton2))
                .addContainerGap())
        );

        // Sizes the frame to the layout's preferred sizes.
        pack();
    }

    private void OKbuttonActionPerformed(ActionEvent evt) {
        // Closes and releases only this frame.
        dispose();
    }

    /**
     * Both radio handlers run the same test: a selected Message button shows errorMessage,
     * otherwise the stack trace, so either click leaves the text matching the selection.
     */
    private void jRadioButton2ActionPerformed(ActionEvent evt) {
        if(jRadioButton2.isSelected())
            message.setText(errorMessage);
        else
            message.setText(stackTrace);            
    }

    private void jRadioButton1ActionPerformed(ActionEvent evt) {
        if(jRadioButton2.isSelected())
            message.setText(errorMessage);
        else
            message.setText(stackTrace);            
    }
}
