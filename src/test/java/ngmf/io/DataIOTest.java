package ngmf.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataIOTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(String text) throws IOException {
        File file = tmp.newFile("table.csv");
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    private static final String TABLE = "@T, output\n"
            + " type, \"HRU\"\n"
            + " date_format, \"yyyy-MM-dd\"\n"
            + "@H, time, id, precip, flow\n"
            + " type, Date, Integer, Double, Double\n"
            + " unit, -, -, mm, cms\n"
            + ",2000-01-01,1,1.5,10\n"
            + ",2000-01-01,2,2.5,20\n"
            + ",2000-01-02,1,3.5,30\n";

    @Test
    public void readsNameInfoColumnsAndRows() throws Exception {
        CSTable table = DataIO.table(write(TABLE), "output");
        assertEquals("output", table.getName());
        assertEquals("HRU", table.getInfo().get("type"));
        assertEquals("yyyy-MM-dd", table.getInfo().get("date_format"));
        assertEquals(5, table.getColumnCount());
        assertEquals("time", table.getColumnName(1));
        assertEquals("flow", table.getColumnName(4));
        assertEquals("mm", table.getColumnInfo(3).get("unit"));
        assertEquals("Integer", table.getColumnInfo(2).get("type"));

        Iterator<String[]> rows = table.rows().iterator();
        assertArrayEquals(new String[]{"1", "2000-01-01", "1", "1.5", "10"}, rows.next());
        ((TableIterator<String[]>) rows).skip(1);
        assertArrayEquals(new String[]{"3", "2000-01-02", "1", "3.5", "30"}, rows.next());
        assertFalse(rows.hasNext());

        Iterator<String[]> fromSecond = table.rows(1).iterator();
        assertArrayEquals(new String[]{"2", "2000-01-01", "2", "2.5", "20"}, fromSecond.next());
    }

    @Test(expected = IOException.class)
    public void missingTableNameThrows() throws Exception {
        DataIO.table(write(TABLE), "input");
    }
}
