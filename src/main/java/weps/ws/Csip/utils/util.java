/*
 * Deletes a folder tree and stops at the first IOException; a folder that does not exist makes the
 * walk throw.
 */
package weps.ws.Csip.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * File helpers.
 */
public class util {

    /**
     * Deletes the folder and everything in it.
     */
    public static void deleteAll(Path folder) throws IOException {
        try (Stream<Path> paths = Files.walk(folder)) {
            // Reverse order puts each child path before its parent, so every folder is already
            // empty when it is deleted.
            for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(path);
            }
        }
    }
}
