package nrmv.io;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

import nrmv.datastore.SpreadSheet;
import nrmv.spreadsheet.Table;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExporterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void renameExtReplacesTheLastExtensionOrAddsOne() throws Exception {
        assertEquals("data.csv", Exporter.renameExt(tmp.newFile("data.txt"), ".csv").getName());
        assertEquals("run.1.csv", Exporter.renameExt(tmp.newFile("run.1.out"), ".csv").getName());
        File plain = tmp.newFile("plain");
        File renamed = Exporter.renameExt(plain, ".xls");
        assertEquals("plain.xls", renamed.getName());
        assertEquals(true, renamed.exists());
    }

    private static Table table(double first) throws Exception {
        ArrayList<double[]> data = new ArrayList<>();
        data.add(new double[]{first, 2});
        data.add(new double[]{3, 4});
        return new Table(new SpreadSheet(new ArrayList<>(Arrays.asList("x", "y")), new ArrayList<>(Arrays.asList("r1", "r2")), data));
    }

    @Test
    public void csvHoldsTheNameTheHeadersAndARowALine() throws Exception {
        File file = tmp.newFile("out");
        Exporter.export(file, table(1));
        List<String> lines = Files.readAllLines(new File(tmp.getRoot(), "out.csv").toPath());
        assertEquals(Arrays.asList("Default File Name", ",x, y, ", "r1, 1.0, 2.0, ", "r2, 3.0, 4.0, "), lines);
    }

    @Test
    public void xlsHoldsASheetATableWithHeadersAboveAndBeside() throws Exception {
        File file = new File(tmp.getRoot(), "book");
        Exporter.exportToXL(file, new Table[]{table(1), table(5)});
        Workbook book = Workbook.getWorkbook(new File(tmp.getRoot(), "book.xls"));
        assertEquals(2, book.getNumberOfSheets());
        Sheet sheet = book.getSheet(1);
        assertEquals("Default File Name", sheet.getCell(0, 0).getContents());
        assertEquals("y", sheet.getCell(2, 1).getContents());
        assertEquals("r2", sheet.getCell(0, 3).getContents());
        assertEquals(5, ((NumberCell) sheet.getCell(1, 2)).getValue(), 0);
        assertEquals(4, ((NumberCell) sheet.getCell(2, 3)).getValue(), 0);
        book.close();
    }
}
