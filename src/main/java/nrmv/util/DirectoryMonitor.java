/*
 * Polls a directory's modification time on a background thread and refreshes the main window's
 * project data when it changes. Each change starts a progress dialog whose task retries the
 * scenario-list update until it reports success. The task then reloads the control and
 * model-evaluation panels and records the new timestamp. That timestamp is written by the task and
 * read by the poller, hence volatile.
 */
package nrmv.util;

import java.io.File;

import nrmv.gui.mainGUI;

public class DirectoryMonitor
{

    public static void startFilePoller(long delay, File dir, mainGUI gui)
    {
        // The thread loops forever; the caller keeps no reference to it.
        FileListener x = new FileListener(dir, gui, delay);
        x.start();
    }

    private static class FileListener extends Thread
    {

        private File directory;
        private final mainGUI gui;
        private volatile long lastUpdate;
        private long delay;

        public FileListener(File dir, mainGUI gui, long delay)
        {
            directory = dir;
            this.gui = gui;
            lastUpdate = directory.lastModified();
            this.delay = delay;
        }

        public void run()
        {
            final FileListener x = this;
            // Exceptions are printed and polling carries on.
            while (true)
            {
                try
                {
                    if (lastUpdate != directory.lastModified())
                    {
                        WorkerDlg w = new WorkerDlg(gui, "Updating Project Folder...");
                        w.setTask(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                boolean done = false;
                                int tries = 0;
                                while (!done)
                                {
                                    try
                                    {
                                        // Thread.sleep is static, so this pauses whichever thread
                                        // runs the task, for one second before each attempt.
                                        x.sleep(1000);
                                        done = gui.updateScenarioList();
                                    } catch (Exception e)
                                    {
                                        done = false;
                                        e.printStackTrace();
                                    }
                                    // Once the 1001st attempt has run, the loop stops and an error
                                    // is shown; the reload below still happens.
                                    if (tries++ == 1000)
                                    {
                                        done = true;
                                        new nrmv.error.Error(gui, "Could Not Update Project Directory", "Please finish all writing processes", true);
                                    }
                                }
                                try
                                {
                                    // Waits one more second per attempt made, so success on the
                                    // third attempt waits a further 3 seconds before reloading.
                                    x.sleep(tries * 1000);
                                } catch (Exception e)
                                {
                                }
                                gui.getControlPanel().reload();
                                gui.getModelEvaluationPanel().reload();
                                lastUpdate = directory.lastModified();
                            }
                        });
                        w.execute();
                    }
                    // delay is in milliseconds, as Thread.sleep takes.
                    sleep(delay);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
