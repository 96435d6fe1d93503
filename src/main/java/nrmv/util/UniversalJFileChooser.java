/*
 * Hands out one shared file chooser, each time first removing every choosable filter and resetting
 * the selected file to an empty path.
 */
package nrmv.util;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class UniversalJFileChooser
{

    private static JFileChooser jfc = new JFileChooser();

    public UniversalJFileChooser()
    {
    }

    public static JFileChooser getFileChooser()
    {
        for(FileFilter filter: jfc.getChoosableFileFilters())
        {
            jfc.removeChoosableFileFilter(filter);
        }

        jfc.setSelectedFile(new File(""));
        return jfc;
    }
}
