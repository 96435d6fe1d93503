/*
 * Zips a file or a directory tree into a temporary archive, using TrueZIP TFile so that paths
 * inside archives can be read as well. makeZipFile opens the output stream, then either recurses
 * through writeDirToZip or writes a single entry with writeFileToZip. Each entry name is the
 * source's name followed by its relative path. I/O errors are logged rather than thrown, so a
 * partly written archive can still be returned.
 */
package usda.weru.util;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;

import java.io.File;
import java.io.FilenameFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

public class Util {

    private final static Logger LOGGER = Logger.getLogger(Util.class);

    public static File makeZipFile(String path) {
        return makeZipFile(path, null);
    }

    /**
     * The same, with only the entries the filter accepts; a null filter accepts all.
     */
    public static File makeZipFile(String path, FilenameFilter filter) {

        File file = new TFile(path);
        File tempFile;
        try {
            // The temp file name starts with the source's name. If no temp file can be created,
            // the code falls back to the source path plus ".zip".
            tempFile = File.createTempFile(file.getName(), ".zip");
        } catch (IOException e) {
            tempFile = new TFile(path + ".zip");
        }

        // createTempFile leaves an empty file behind. It is removed here, and FileOutputStream
        // creates it again below.
        if (tempFile.exists()) {
            tempFile.delete();
        }
        // The source's own name becomes the top folder of every entry. For example, directory run
        // holding a.txt yields the entry run/a.txt.
        String name = file.getName();
        FileOutputStream fileStream = null;
        try {
            fileStream = new FileOutputStream(tempFile);
        } catch (FileNotFoundException ex) {
            java.util.logging.Logger.getLogger(Util.class.getName()).log(Level.SEVERE, null, ex);
        }
        ZipOutputStream zipStream = new ZipOutputStream(fileStream);

        if (file.isDirectory()) {
            Util.writeDirToZip(zipStream, file, name, filter);
        } else {
            // For a single file, the name is used both as the folder and as the file name. For
            // example, data.csv is stored as data.csv/data.csv.
            Util.writeFileToZip(zipStream, file, name);
        }
        try {
            zipStream.close();
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(Util.class.getName()).log(Level.SEVERE, null, ex);
        }

        return tempFile;
    }

    public static void writeDirToZip(ZipOutputStream stream, File file, String parentName) {
        writeDirToZip(stream, file, parentName, null);
    }

    public static void writeDirToZip(ZipOutputStream stream, File file, String parentName, FilenameFilter filter) {
        // The filter is applied at every level, including to subdirectory names, so rejecting a
        // directory skips its whole subtree.
        for (File child : file.listFiles(filter)) {
            if (child.isDirectory()) {
                // The prefix grows one level per directory, as in run/sub/b.txt. Directories get
                // no entries of their own, so empty directories do not appear in the archive.
                writeDirToZip(stream, new TFile(child), parentName + "/" + child.getName(), filter);
            } else {
                writeFileToZip(stream, new TFile(child), parentName);
            }
        }
    }

    public static void writeFileToZip(ZipOutputStream stream, File file, String parentName) {

        TFileInputStream inputStream = null;
        try {
            // The entry name is the parent path plus the file's own name, joined with "/" as zip
            // entry names require.
            String entryName = parentName + "/" + file.getName();
            ZipEntry entry = new ZipEntry(entryName);


            inputStream = new TFileInputStream(file);

            // The contents are copied in 1024-byte chunks until read returns -1.
            byte[] buffer = new byte[1024];
            stream.putNextEntry(entry);

            int read = -1;
            while ((read = inputStream.read(buffer)) != -1) {
                stream.write(buffer, 0, read);
            }
            stream.closeEntry();

        } catch (IOException e) {
            LOGGER.error("IO Error writing zip file \"" + parentName + "\"", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    LOGGER.error("Error closing file stream.", ex);
                }
            }
        }

    }
}
