/*
 * Stand-in for the MantisConnect client's utilities, which no registry serves.
 */
package org.mantisbt.connect;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class Utilities {

    /** The file's content type as the platform knows it, else application/octet-stream. */
    public static String getMimeType(File file) {
        try {
            String type = Files.probeContentType(file.toPath());
            if (type != null) {
                return type;
            }
        } catch (IOException e) {
            // no type known
        }
        return file.getName().toLowerCase().endsWith(".zip") ? "application/zip" : "application/octet-stream";
    }
}
