package usda.weru.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static List<String> entries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(file.entries())) {
                names.add(entry.getName());
            }
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void zipsTheFolderTreeOrOnlyWhatTheFilterAccepts() throws Exception {
        File folder = tmp.newFolder("config");
        new File(folder, "sub").mkdirs();
        for (String name : new String[]{"a.cfg", "b.txt", "sub/c.cfg", "sub/d.log"}) {
            Files.write(new File(folder, name).toPath(), name.getBytes());
        }
        assertEquals(List.of("config/a.cfg", "config/b.txt", "config/sub/c.cfg", "config/sub/d.log"),
                entries(Util.makeZipFile(folder.getPath())));
        assertEquals(List.of("config/a.cfg", "config/sub/c.cfg"),
                entries(Util.makeZipFile(folder.getPath(), (dir, name) -> name.endsWith(".cfg") || name.equals("sub"))));
    }
}
