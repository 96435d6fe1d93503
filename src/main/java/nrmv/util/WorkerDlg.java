package nrmv.util;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A modal busy dialog that shows a message while its task runs off the event thread. execute
 * returns only once the task has finished; called off the event thread, it runs the task in the
 * calling thread.
 */
public class WorkerDlg extends JDialog
{

    private Runnable task;

    public WorkerDlg(Frame owner, String message)
    {
        super(owner, message, true);
        // The user cannot close the dialog; only the end of the task disposes it.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        JLabel label = new JLabel(message);
        label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        add(label, BorderLayout.CENTER);
        add(bar, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }

    public void setTask(Runnable task)
    {
        this.task = task;
    }

    public void execute()
    {
        // Off the event thread, blocking does no harm, so the task runs here and no dialog shows.
        // setTask must come first.
        if (!SwingUtilities.isEventDispatchThread())
        {
            task.run();
            return;
        }
        // The task gets its own thread so that the event thread stays free to paint the dialog.
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    task.run();
                } finally
                {
                    // Queued on the event thread, so it runs inside the modal loop started below.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            dispose();
                        }
                    });
                }
            }
        }).start();
        // Blocks here while still pumping events, until the queued dispose runs.
        setVisible(true);
    }
}
