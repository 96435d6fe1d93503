package nrmv.util;

import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File chooser helpers shared by the windows that open and export files.
 */
public class CodeUtil
{

    /**
     * A chooser filter for the extensions whose getDescription() is exactly the description.
     */
    public static FileFilter getFileFilter(String description, String... extensions)
    {
        // Extensions are given without the dot, e.g. "csv"; matching ignores case.
        return new FileNameExtensionFilter(description, extensions);
    }

    /**
     * JOptionPane.OK_OPTION when the file does not exist or the user agrees to overwrite it.
     */
    public static int doesUserWishToOverwrite(File file)
    {
        if (!file.exists())
        {
            return JOptionPane.OK_OPTION;
        }
        // Returns CANCEL_OPTION when declined and CLOSED_OPTION when the dialog is closed, so only
        // OK_OPTION means go ahead.
        return JOptionPane.showConfirmDialog(null, file.getName() + " already exists.\nDo you want to overwrite it?",
                "Overwrite", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
    }
}
