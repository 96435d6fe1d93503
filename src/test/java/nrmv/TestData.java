/*
 * Writes one small output table in several formats: comma CSV, space-separated text, Excel 97
 * through JXL and XLSX through Apache POI. It also builds folders of pre-processed SWAT CSVs, raw
 * SWAT run folders with fixed-width files, and bare step tables. Each writer returns the file or
 * folder it was given, so a test can pass the call straight on. Files.write replaces any file
 * already there. openCount counts this process's open handles on a file by reading Linux's
 * /proc/self/fd.
 */
package nrmv;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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

    /**
     * Parallel arrays: SWAT_KINDS[k] is the file extension and SWAT_TYPES[k] the type label
     * written into that file, and swatScenario reads both with the same k, so rch goes with Reach.
     */
    public static final String[] SWAT_KINDS = {"hru", "rch", "sed", "sub"};
    public static final String[] SWAT_TYPES = {"HRU", "Reach", "Sediment", "Subbasin"};

    /**
     * Unit 2 on day 3 gives 23. The result is a double, so table prints it as 23.0.
     */
    public static double precip(int unit, int day) {
        return unit * 10 + day;
    }

    /** The comma table lines: table line, info, columns, column info, then data lines. */
    public static List<String[]> table(String type, int factor) {
        List<String[]> rows = new ArrayList<>();
        // The info rows are two-cell key/value pairs, shorter than the five-cell column rows; xls
        // pads them to five cells, while xlsx and the text writers leave them short.
        rows.add(new String[]{"@T", "output"});
        rows.add(new String[]{"type", type});
        rows.add(new String[]{"date_format", "yyyy-MM-dd"});
        rows.add(new String[]{"@H", "time", "id", "PRECIP", "FLOW"});
        rows.add(new String[]{"unit", "-", "-", "mm", "cms"});
        // Day is the outer loop, so rows run day 1 unit 1, day 1 unit 2, day 2 unit 1, and so on:
        // ten data rows after the five header rows, fifteen in all.
        for (int day = 1; day <= 5; day++) {
            for (int unit = 1; unit <= 2; unit++) {
                // The empty first cell makes each CSV data line start with a comma. For unit 2,
                // day 3 and factor 2 the line is ,2000-01-03,2,23.0,46.0. The day is a single
                // digit here, so the prefix 2000-01-0 gives a full date.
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
        // The file's path needs a parent folder, since mkdirs is called on getParentFile.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.toString().getBytes());
        return file;
    }

    public static File txt(File file, String type, int factor) throws IOException {
        StringBuilder text = new StringBuilder();
        for (String[] row : table(type, factor)) {
            // Joining with spaces gives each data row a leading space, which trim removes, so with
            // factor 1 the first data line is written as 2000-01-01 1 11.0 11.0.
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
            // Every sheet row gets exactly five cells, A to E; the two-cell info rows are padded
            // with empty labels.
            for (int c = 0; c < 5; c++) {
                String[] row = rows.get(r);
                sheet.addCell(new Label(c, r, c < row.length ? row[c] : ""));
            }
        }
        // The workbook goes to disk in write, before close releases the file.
        book.write();
        book.close();
        return file;
    }

    /** The table starts below blankRows empty rows. */
    public static File xlsx(File file, String type, int factor, int blankRows) throws IOException {
        file.getParentFile().mkdirs();
        try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            XSSFSheet sheet = book.createSheet("output");
            List<String[]> rows = table(type, factor);
            for (int r = 0; r < rows.size(); r++) {
                // Table row r lands at sheet row r + blankRows, so blankRows 2 puts the @T row at
                // zero-based row 2, the third row of the sheet.
                XSSFRow row = sheet.createRow(r + blankRows);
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
        // Four files for each kind, such as output.rch.nrmvdaily.csv of type Reach: sixteen files
        // in all. The first csv call creates the folder that the later writes rely on.
        for (int k = 0; k < SWAT_KINDS.length; k++) {
            String base = "output." + SWAT_KINDS[k];
            csv(new File(folder, base + ".nrmvdaily.csv"), SWAT_TYPES[k], factor);
            write(new File(folder, base + ".nrmvmonthly.csv"), SWAT_TYPES[k], "yyyy-MM", factor, "2000-01", "2000-02");
            write(new File(folder, base + ".nrmvyearly.csv"), SWAT_TYPES[k], "yyyy", factor, "2000", "2001");
            // The summary has no time column. Unit 1's 13.5 is the mean of its monthly PRECIP
            // values 13 and 14, and 27 times the factor is the mean of its FLOW values 26 and 28
            // times it. Unit 2 gives 23.5 and 47 in the same way.
            String text = "@T, output\n type, \"" + SWAT_TYPES[k] + "\"\n@H, id, PRECIP, FLOW\n unit, -, mm, cms\n"
                    + ",1,13.5," + 27 * factor + "\n,2,23.5," + 47 * factor + "\n";
            Files.write(new File(folder, base + ".nrmvsummary.csv").toPath(), text.getBytes());
        }
        return folder;
    }

    /**
     * A comma table of the step's dates for land units 1 and 2, without a type row; the value of
     * unit u at step s (from 1) is u * 10 + s.
     */
    public static File steps(File file, String format, String... dates) throws IOException {
        // As in write, the info value is quoted and the non-@ lines start with a space, unlike
        // table's unquoted rows.
        StringBuilder text = new StringBuilder("@T, output\n date_format, \"" + format + "\"\n@H, time, id, PRECIP\n unit, -, -, mm\n");
        for (int s = 1; s <= dates.length; s++) {
            for (int unit = 1; unit <= 2; unit++) {
                // With the dates 2000-01 and 2000-02, the lines are ,2000-01,1,11 then
                // ,2000-01,2,21 then ,2000-02,1,12 then ,2000-02,2,22. The values are ints, so
                // they carry no .0, and with no dates only the four header lines are written.
                text.append(',').append(dates[s - 1]).append(',').append(unit).append(',').append(unit * 10 + s).append('\n');
            }
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.toString().getBytes());
        return file;
    }

    /** The header names of SWAT's output.hru, output.sub, output.sed and output.rch. */
    private static final String[][] SWAT_HEADERS = {
        {"HRU", "GIS", "SUB", "MGT", "MON", "AREAkm2", "PRECIPmm", "SNOFALLmm", "SNOMELTmm", "IRRmm", "PETmm", "ETmm", "SW_INITmm", "SW_ENDmm", "PERCmm", "GW_RCHGmm", "DA_RCHGmm", "REVAPmm", "SA_IRRmm", "DA_IRRmm", "SA_STmm", "DA_STmm", "SURQ_GENmm","SURQ_CNTmm", "TLOSSmm", "LATQGENmm", "GW_Qmm", "WYLDmm", "DAILYCN", "TMP_AVdgC", "TMP_MXdgC", "TMP_MNdgC", "SOL_TMPdgC", "SOLARMJ/m2", "SYLDt/ha", "USLEt/ha", "N_APPkg/ha", "P_APPkg/ha", "NAUTOkg/ha", "PAUTOkg/ha", "NGRZkg/ha", "PGRZkg/ha", "NCFRTkg/ha", "PCFRTkg/ha", "NRAINkg/ha", "NFIXkg/ha", "F-MNkg/ha", "A-MNkg/ha", "A-SNkg/ha", "F-MPkg/ha", "AO-LPkg/ha", "L-APkg/ha", "A-SPkg/ha", "DNITkg/ha", "NUPkg/ha", "PUPkg/ha", "ORGNkg/ha", "ORGPkg/ha", "SEDPkg/ha", "NSURQkg/ha", "NLATQkg/ha", "NO3Lkg/ha", "NO3GWkg/ha", "SOLPkg/ha", "P_GWkg/ha", "W_STRS", "TMP_STRS", "N_STRS", "P_STRS", "BIOMt/ha", "LAI", "YLDt/ha", "BACTPct", "BACTLPct", "WTAB CLIm", "WTAB SOLm", "SNOmm", "CMUPkg/ha", "CMTOTkg/ha", "QTILEmm", "TNO3kg/ha", "LNO3kg/ha", "GW_Q_Dmm", "LATQCNTmm"},
        {"SUB", "GIS", "MON", "AREAkm2", "PRECIPmm", "SNOMELTmm", "PETmm", "ETmm", "SWmm", "PERCmm", "SURQmm", "GW_Qmm", "WYLDmm", "SYLDt/ha", "ORGNkg/ha", "ORGPkg/ha", "NSURQkg/ha", "SOLPkg/ha", "SEDPkg/ha", "LAT Q(mm)", "LATNO3kg/h", "GWNO3kg/ha", "CHOLAmic/L", "CBODU mg/L", "DOXQ mg/L", "TNO3kg/ha"},
        {"RCH", "GIS", "MON", "AREAkm2", "SED_INtons", "SED_OUTtons", "SAND_INtons", "SAND_OUTtons", "SILT_INtons", "SILT_OUTtons", "CLAY_INtons", "CLAY_OUTtons", "SMAG_INtons", "SMAG_OUTtons", "LAG_INtons", "LAG_OUTtons", "GRA_INtons", "GRA_OUTtons", "CH_BNKtons", "CH_BEDtons", "CH_DEPtons", "FP_DEPtons", "TSSmg/L"},
        {"RCH", "GIS", "MON", "AREAkm2", "FLOW_INcms", "FLOW_OUTcms", "EVAPcms", "TLOSScms", "SED_INtons", "SED_OUTtons", "SEDCONCmg/kg", "ORGN_INkg", "ORGN_OUTkg", "ORGP_INkg", "ORGP_OUTkg", "NO3_INkg", "NO3_OUTkg", "NH4_INkg", "NH4_OUTkg", "NO2_INkg", "NO2_OUTkg", "MINP_INkg", "MINP_OUTkg", "CHLA_INkg", "CHLA_OUTkg", "CBOD_INkg", "CBOD_OUTkg", "DISOX_INkg", "DISOX_OUTkg", "SOLPST_INmg", "SOLPST_OUTmg", "SORPST_INmg", "SORPST_OUTmg", "REACTPSTmg", "VOLPSTmg", "SETTLPSTmg", "RESUSP_PSTmg", "DIFFUSEPSTmg", "REACBEDPSTmg", "BURYPSTmg", "BED_PSTmg", "BACTP_OUTct", "BACTLP_OUTct", "CMETAL#1kg", "CMETAL#2kg", "CMETAL#3kg", "TOT Nkg", "TOT Pkg", "NO3ConcMg/l"}};

    /**
     * A SWAT run as SWAT leaves it, from julian day firstDay of 2000 over four days for units 1
     * and 2: the control file and the four fixed-width outputs. Every value of unit u on day d
     * (1 to 4) is u * 10 + d.
     */
    public static File swatRun(File folder, int firstDay) throws IOException {
        folder.mkdirs();
        // The control file sets one year from 2000, with IDAF firstDay and IDAL firstDay + 3, so
        // firstDay 10 covers julian days 10 to 13. Each value stands before its | marker.
        Files.write(new File(folder, "file.cio").toPath(), ("General Input/Output section (file.cio):\n"
                + "               1    | NBYR : Number of years simulated\n"
                + "            2000    | IYR : Beginning year of simulation\n"
                + "              " + firstDay + "    | IDAF : Beginning julian day of simulation\n"
                + "              " + (firstDay + 3) + "    | IDAL : Ending julian day of simulation\n").getBytes());
        // files[f] pairs with SWAT_HEADERS[f] in the order hru, sub, sed, rch, and the f == 0, 1
        // and 2 branches below depend on that order.
        String[] files = {"output.hru", "output.sub", "output.sed", "output.rch"};
        for (int f = 0; f < files.length; f++) {
            String[] names = SWAT_HEADERS[f];
            StringBuilder text = new StringBuilder();
            // Only output.sed (f == 2) has no eight preamble lines, so its header is its first
            // line.
            if (f != 2) {
                for (int i = 0; i < 8; i++) {
                    text.append("SWAT output preamble line ").append(i).append('\n');
                }
            }
            // Only output.hru's header starts with LULC followed by a space; the others start with
            // five spaces, so every header's names begin at the same column.
            text.append(f == 0 ? "LULC " : "     ").append(String.join(" ", names)).append('\n');
            for (int day = 1; day <= 4; day++) {
                for (int unit = 1; unit <= 2; unit++) {
                    // Every value column of a row holds the same number, such as 23 for unit 2 on
                    // day 3.
                    String value = String.valueOf(unit * 10 + day);
                    StringBuilder row = new StringBuilder();
                    int values;
                    if (f == 0) {
                        // cut at 4, 9, 19, 24, 29 and 34: HRU, GIS, SUB, MGT, MON, then the values
                        row.append(String.format("AGRL%5d%10d%5d%5d%5d", unit, unit, 1, 1, 1));
                        // The prefix fills the five names HRU to MON. LULC is not among the names,
                        // because the header writes it outside the join, so the remaining names
                        // are all value columns.
                        values = names.length - 5;
                    } else if (f == 1) {
                        // cut at 6, 10, 19 and 24: SUB, GIS, MON, then the values
                        row.append(String.format("BIGSUB%4d%9d%5d", unit, unit, 1));
                        // The prefix covers SUB, GIS and MON, so every other name is a value
                        // column.
                        values = names.length - 3;
                    } else {
                        // split at spaces after the leading word: RCH, GIS, MON, then the values
                        row.append("REACH ").append(unit).append(' ').append(unit).append(" 1 ");
                        values = names.length - 3;
                    }
                    // The first value gets no leading space. In output.hru and output.sub it
                    // therefore starts exactly at the last cut, 34 and 24; in REACH rows the
                    // prefix's trailing space separates it.
                    for (int v = 0; v < values; v++) {
                        row.append(v == 0 ? "" : " ").append(value);
                    }
                    text.append(row).append('\n');
                }
            }
            Files.write(new File(folder, files[f]).toPath(), text.toString().getBytes());
        }
        return folder;
    }

    /** How many times this process holds the file open. */
    public static int openCount(File file) throws IOException {
        int count = 0;
        // The stream's own descriptor points at the fd folder, not at the file, so it never adds
        // to the count. The folder exists on Linux, and elsewhere opening it throws.
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                // An fd that closes between the listing and readSymbolicLink throws there and is
                // skipped, not counted.
                try {
                    // Each fd entry is a link to what it holds open. Comparing it with the
                    // canonical path lets a file given by a relative path still match.
                    if (Files.readSymbolicLink(fd).equals(file.getCanonicalFile().toPath())) {
                        count++;
                    }
                } catch (IOException closedMeanwhile) {
                }
            }
        }
        return count;
    }

    /** Two steps; PRECIP of unit u at step s (1 or 2) is u * 10 + 2 + s, FLOW twice that times the factor. */
    private static void write(File file, String type, String format, int factor, String... steps) throws IOException {
        // The type and date_format values are quoted, and the non-@ lines start with a space,
        // unlike table's rows.
        String text = "@T, output\n type, \"" + type + "\"\n date_format, \"" + format + "\"\n"
                + "@H, time, id, PRECIP, FLOW\n unit, -, -, mm, cms\n";
        for (int s = 1; s <= 2; s++) {
            for (int unit = 1; unit <= 2; unit++) {
                // For unit 1, s = 1 gives PRECIP 13 and FLOW 26 times the factor, and s = 2 gives
                // 14 and 28 times it. steps must hold at least two dates, because steps[0] and
                // steps[1] are both read.
                int precip = unit * 10 + 2 + s;
                text += "," + steps[s - 1] + "," + unit + "," + precip + "," + precip * 2 * factor + "\n";
            }
        }
        // Nothing creates the parent folder here; swatScenario's csv calls have already made it.
        Files.write(file.toPath(), text.getBytes());
    }
}
