package nrmv;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes small model outputs: daily data for land units 1 and 2 with the variables PRECIP (mm)
 * and FLOW (cms) from 2000-01-01 over five days. PRECIP of unit u on day d (1 to 5) is
 * u * 10 + d; FLOW is that times the scenario's factor.
 */
public class TestData {

    public static final String[] SWAT_KINDS = {"hru", "rch", "sed", "sub"};
    public static final String[] SWAT_TYPES = {"HRU", "Reach", "Sediment", "Subbasin"};

    public static double precip(int unit, int day) {
        return unit * 10 + day;
    }

    /** The comma table lines: table line, info, columns, column info, then data lines. */
    public static List<String[]> table(String type, int factor) {
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"@T", "output"});
        rows.add(new String[]{"type", type});
        rows.add(new String[]{"date_format", "yyyy-MM-dd"});
        rows.add(new String[]{"@H", "time", "id", "PRECIP", "FLOW"});
        rows.add(new String[]{"unit", "-", "-", "mm", "cms"});
        for (int day = 1; day <= 5; day++) {
            for (int unit = 1; unit <= 2; unit++) {
                rows.add(new String[]{"", "2000-01-0" + day, "" + unit, "" + precip(unit, day), "" + precip(unit, day) * factor});
            }
        }
        return rows;
    }

    public static File csv(File file, String type, int factor) throws IOException {
        StringBuilder text = new StringBuilder();
        for (String[] row : table(type, factor)) {
            text.append(String.join(",", row)).append('\n');
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.toString().getBytes());
        return file;
    }

    public static File txt(File file, String type, int factor) throws IOException {
        StringBuilder text = new StringBuilder();
        for (String[] row : table(type, factor)) {
            text.append(String.join(" ", row).trim()).append('\n');
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.toString().getBytes());
        return file;
    }

    public static File xls(File file, String type, int factor) throws Exception {
        file.getParentFile().mkdirs();
        WritableWorkbook book = Workbook.createWorkbook(file);
        WritableSheet sheet = book.createSheet("output", 0);
        List<String[]> rows = table(type, factor);
        for (int r = 0; r < rows.size(); r++) {
            for (int c = 0; c < 5; c++) {
                String[] row = rows.get(r);
                sheet.addCell(new Label(c, r, c < row.length ? row[c] : ""));
            }
        }
        book.write();
        book.close();
        return file;
    }

    public static File xlsx(File file, String type, int factor) throws IOException {
        file.getParentFile().mkdirs();
        try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            XSSFSheet sheet = book.createSheet("output");
            List<String[]> rows = table(type, factor);
            for (int r = 0; r < rows.size(); r++) {
                XSSFRow row = sheet.createRow(r);
                for (int c = 0; c < rows.get(r).length; c++) {
                    row.createCell(c).setCellValue(rows.get(r)[c]);
                }
            }
            book.write(out);
        }
        return file;
    }

    /**
     * A SWAT scenario folder as the SWAT pre-processor leaves it: daily, monthly, yearly and
     * summary files for each of the four outputs.
     */
    public static File swatScenario(File folder, int factor) throws IOException {
        for (int k = 0; k < SWAT_KINDS.length; k++) {
            String base = "output." + SWAT_KINDS[k];
            csv(new File(folder, base + ".nrmvdaily.csv"), SWAT_TYPES[k], factor);
            write(new File(folder, base + ".nrmvmonthly.csv"), SWAT_TYPES[k], "yyyy-MM", factor, "2000-01", "2000-02");
            write(new File(folder, base + ".nrmvyearly.csv"), SWAT_TYPES[k], "yyyy", factor, "2000", "2001");
            String text = "@T, output\n type, \"" + SWAT_TYPES[k] + "\"\n@H, id, PRECIP, FLOW\n unit, -, mm, cms\n"
                    + ",1,13.5," + 27 * factor + "\n,2,23.5," + 47 * factor + "\n";
            Files.write(new File(folder, base + ".nrmvsummary.csv").toPath(), text.getBytes());
        }
        return folder;
    }

    /** Two steps; PRECIP of unit u at step s (1 or 2) is u * 10 + 2 + s, FLOW twice that times the factor. */
    private static void write(File file, String type, String format, int factor, String... steps) throws IOException {
        String text = "@T, output\n type, \"" + type + "\"\n date_format, \"" + format + "\"\n"
                + "@H, time, id, PRECIP, FLOW\n unit, -, -, mm, cms\n";
        for (int s = 1; s <= 2; s++) {
            for (int unit = 1; unit <= 2; unit++) {
                int precip = unit * 10 + 2 + s;
                text += "," + steps[s - 1] + "," + unit + "," + precip + "," + precip * 2 * factor + "\n";
            }
        }
        Files.write(file.toPath(), text.getBytes());
    }
}
