package nrmv;

import java.awt.Frame;

import nrmv.gui.mainGUI;

/**
 * Gives access to the program's main window, whichever main started it.
 */
public class nrmv_2
{

    /**
     * The main window that is open, the newest one when there are several; null before one opens.
     */
    public static mainGUI getMainFrame()
    {
        Frame[] frames = Frame.getFrames();
        // Walks backwards, so the last matching frame in the returned array wins; disposed windows
        // fail isDisplayable and are skipped.
        for (int i = frames.length - 1; i >= 0; i--)
        {
            if (frames[i] instanceof mainGUI && frames[i].isDisplayable())
            {
                return (mainGUI) frames[i];
            }
        }
        return null;
    }
}
