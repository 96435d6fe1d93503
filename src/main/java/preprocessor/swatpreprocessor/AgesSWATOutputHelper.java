/*
 * Describes the four SWAT text outputs in one scenario folder so they can be read as fixed-width
 * tables. It picks the files by exact name and maps each one to a table name and a type. It also
 * finds the character offsets that split the file's header row and its data rows, reading the file
 * at the row given by getStartRow. Header offsets come from searching a known list of column
 * names, while data offsets come from fixed positions plus the whitespace gaps of the first data
 * row. getTimeSteps turns the start and end dates into one label per day and caches that list for
 * later calls.
 */
package preprocessor.swatpreprocessor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import preprocessor.Util.DateFormat;
import preprocessor.Util.TableTimeUtils;
import preprocessor.Util.TimeStep;

public class AgesSWATOutputHelper {

    /**
     * Folder searched by getOutputFiles; the per-file methods take their File directly and don't
     * use it.
     */
    private File workspace;
    private Date start;
    private Date end;
    /**
     * getOutputFiles and the row and column lookups compare these names exactly, but getTableName
     * and getType only test them as prefixes, so a longer name that starts with output.hru still
     * maps to HRU there.
     */
    private static String hru = "output.hru";
    private static String sub = "output.sub";
    private static String sed = "output.sed";
    private static String rch = "output.rch";

    
    /**
     * The dates are kept as given and are only read back through getStartDate, getEndDate and
     * getTimeSteps.
     */
    public AgesSWATOutputHelper(File scenario, Date start, Date end) {
        this.workspace = scenario;
        this.start = start;
        this.end = end;
    }

    /**
     * File.listFiles gives null rather than an empty array when the folder can't be listed; the
     * kept files come in whatever order the file system lists them.
     */
    public File[] getOutputFiles() {
        return workspace.listFiles(new FileFilter() {

            public boolean accept(File pathname) {
                return pathname.getName().equals(hru) || pathname.getName().equals(sed) || pathname.getName().equals(sub) || pathname.getName().equals(rch);
            }
        });
    }

    /**
     * Prefixes are tested in the order hru, sub, sed, rch, and a file matching none of them gives
     * NONE.
     */
    public String getTableName(File file) {
        if (file.getName().startsWith(hru)) {
            return "HRU";
        } else if (file.getName().startsWith(sub)) {
            return "SUB";
        } else if (file.getName().startsWith(sed)) {
            return "SED";
        } else if (file.getName().startsWith(rch)) {
            return "RCH";
        } else {
            return "NONE";
        }
    }

    /**
     * Uses the same prefix order as getTableName but returns readable type words, and UNKNOWN for
     * any other file.
     */
    public static String getType(File file) {
        if (file.getName().startsWith(hru)) {
            return "HRU";
        } else if (file.getName().startsWith(sub)) {
            return "Subbasin";
        } else if (file.getName().startsWith(sed)) {
            return "Sediment";
        } else if (file.getName().startsWith(rch)) {
            return "Reach";
        } else {
            return "UNKNOWN";
        }
    }

    /**
     * Finds where each expected column name starts in the header row, adds the row length as the
     * closing offset and sorts the result. A file that isn't one of the four exact names has no
     * names, so the result holds only the row length. Any read error is printed and gives null.
     */
    public int[] getColumnNameIndexes(File file) {
        try {
            String[] names = new String[0];
            if (file.getName().equals(hru)) {
                names = new String[]{"HRU", "GIS", "SUB", "MGT", "MON", "AREAkm2", "PRECIPmm", "SNOFALLmm", "SNOMELTmm", "IRRmm", "PETmm", "ETmm", "SW_INITmm", "SW_ENDmm", "PERCmm", "GW_RCHGmm", "DA_RCHGmm", "REVAPmm", "SA_IRRmm", "DA_IRRmm", "SA_STmm", "DA_STmm", "SURQ_GENmm","SURQ_CNTmm", "TLOSSmm", "LATQGENmm", "GW_Qmm", "WYLDmm", "DAILYCN", "TMP_AVdgC", "TMP_MXdgC", "TMP_MNdgC", "SOL_TMPdgC", "SOLARMJ/m2", "SYLDt/ha", "USLEt/ha", "N_APPkg/ha", "P_APPkg/ha", "NAUTOkg/ha", "PAUTOkg/ha", "NGRZkg/ha", "PGRZkg/ha", "NCFRTkg/ha", "PCFRTkg/ha", "NRAINkg/ha", "NFIXkg/ha", "F-MNkg/ha", "A-MNkg/ha", "A-SNkg/ha", "F-MPkg/ha", "AO-LPkg/ha", "L-APkg/ha", "A-SPkg/ha", "DNITkg/ha", "NUPkg/ha", "PUPkg/ha", "ORGNkg/ha", "ORGPkg/ha", "SEDPkg/ha", "NSURQkg/ha", "NLATQkg/ha", "NO3Lkg/ha", "NO3GWkg/ha", "SOLPkg/ha", "P_GWkg/ha", "W_STRS", "TMP_STRS", "N_STRS", "P_STRS", "BIOMt/ha", "LAI", "YLDt/ha", "BACTPct", "BACTLPct", "WTAB CLIm", "WTAB SOLm", "SNOmm", "CMUPkg/ha", "CMTOTkg/ha", "QTILEmm", "TNO3kg/ha", "LNO3kg/ha", "GW_Q_Dmm", "LATQCNTmm"};
            }
            if (file.getName().equals(sub)) {
                names = new String[]{"SUB", "GIS", "MON", "AREAkm2", "PRECIPmm", "SNOMELTmm", "PETmm", "ETmm", "SWmm", "PERCmm", "SURQmm", "GW_Qmm", "WYLDmm", "SYLDt/ha", "ORGNkg/ha", "ORGPkg/ha", "NSURQkg/ha", "SOLPkg/ha", "SEDPkg/ha", "LAT Q(mm)", "LATNO3kg/h", "GWNO3kg/ha", "CHOLAmic/L", "CBODU mg/L", "DOXQ mg/L", "TNO3kg/ha"};
            }
            if (file.getName().equals(sed)) {
                names = new String[]{"RCH", "GIS", "MON", "AREAkm2", "SED_INtons", "SED_OUTtons", "SAND_INtons", "SAND_OUTtons", "SILT_INtons", "SILT_OUTtons", "CLAY_INtons", "CLAY_OUTtons", "SMAG_INtons", "SMAG_OUTtons", "LAG_INtons", "LAG_OUTtons", "GRA_INtons", "GRA_OUTtons", "CH_BNKtons", "CH_BEDtons", "CH_DEPtons", "FP_DEPtons", "TSSmg/L"};
            }
            if (file.getName().equals(rch)) {
                names = new String[]{"RCH", "GIS", "MON", "AREAkm2", "FLOW_INcms", "FLOW_OUTcms", "EVAPcms", "TLOSScms", "SED_INtons", "SED_OUTtons", "SEDCONCmg/kg", "ORGN_INkg", "ORGN_OUTkg", "ORGP_INkg", "ORGP_OUTkg", "NO3_INkg", "NO3_OUTkg", "NH4_INkg", "NH4_OUTkg", "NO2_INkg", "NO2_OUTkg", "MINP_INkg", "MINP_OUTkg", "CHLA_INkg", "CHLA_OUTkg", "CBOD_INkg", "CBOD_OUTkg", "DISOX_INkg", "DISOX_OUTkg", "SOLPST_INmg", "SOLPST_OUTmg", "SORPST_INmg", "SORPST_OUTmg", "REACTPSTmg", "VOLPSTmg", "SETTLPSTmg", "RESUSP_PSTmg", "DIFFUSEPSTmg", "REACBEDPSTmg", "BURYPSTmg", "BED_PSTmg", "BACTP_OUTct", "BACTLP_OUTct", "CMETAL#1kg", "CMETAL#2kg", "CMETAL#3kg", "TOT Nkg", "TOT Pkg", "NO3ConcMg/l"};
            }
            
            
            ArrayList<Integer> index = new ArrayList<Integer>();
            FileInputStream in = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            // Skips to the zero-based header row, so the readLine after the loop returns the
            // header itself.
            int temp = getStartRow(file);
            while (temp-- > 0) {
                reader.readLine();
            }
            String row = reader.readLine();
            reader.close();

            // Each search starts past the previous name's start plus its length. For output.hru,
            // ETmm also occurs inside PETmm; starting after PETmm finds the real ETmm column
            // rather than the tail of PETmm.
            for (int i = 0; i < names.length; i++) {
                String name = names[i];
                if (i <= 0) {
                    index.add(row.indexOf(name));
                } else {
                    index.add(row.indexOf(name, index.get(index.size() - 1) + names[i - 1].length()));
                }
            }
            // The row length closes the last span, so name i lies between offsets i and i+1.
            index.add(row.length());
            int[] result = new int[index.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = index.get(i);
            }
            Arrays.sort(result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the offsets that cut a data row into fields. hru and sub rows begin with fixed
     * offsets, up to 34 or 24. After that, each place where a run of whitespace begins ends a
     * field, so right-aligned values stay in the span before it. Text before the first offset
     * belongs to no span.
     */
    public int[] getColumnDataIndexes(File file) {
        try {
            ArrayList<Integer> index = new ArrayList<Integer>();
            int start = 0;
            if (file.getName().equals(hru)) {
                index.add(4);
                index.add(9);
                index.add(19);
                index.add(24);
                index.add(29);
                index.add(34);
                start = 34;
            }
            if (file.getName().equals(sub)) {
                index.add(6);
                index.add(10);
                index.add(19);
                index.add(24);
                start = 24;
            }

            FileInputStream in = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            // The extra 1 also skips the header, so the first data row is the one sampled; later
            // rows are cut with the same offsets.
            int temp = getStartRow(file) + 1;
            while (temp-- > 0) {
                reader.readLine();
            }
            String row = reader.readLine();
            reader.close();

            // Example: scanning "  1.5  2.0" from 0 records 0 for the leading gap and 5 for the
            // next gap, and then the length 10 is added, giving offsets 0, 5, 10 and the spans "
            // 1.5" and "  2.0".
            boolean inWhiteSpace = false;
            for (int i = start; i < row.length(); i++) {
                if (Character.isWhitespace(row.charAt(i))) {
                    if (!inWhiteSpace) {
                        index.add(i);
                        inWhiteSpace = true;
                    }
                } else {
                    if (inWhiteSpace) {
                        inWhiteSpace = false;
                    }
                }
            }
            index.add(row.length());
            int[] result = new int[index.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = index.get(i);
            }
            Arrays.sort(result);
            return result;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Zero-based index of the header row, and data starts on the next line; sed files and unknown
     * names use 0.
     */
    public int getStartRow(File file) {
        //zero based indexing
        if (file.getName().equals(hru)) {
            return 8;
        }
        if (file.getName().equals(sub)) {
            return 8;
        }
        if (file.getName().equals(sed)) {
            return 0;
        }
        if (file.getName().equals(rch)) {
            return 8;
        }
        return 0;
    }

    /**
     * Index of the data span holding the month or day value, counted among the spans cut by
     * getColumnDataIndexes; the table puts a time label in place of that field.
     */
    public int getDateColumn(File file) {
        //zero based indexing
        if (file.getName().equals(hru)) {
            return 4;
        }
        if (file.getName().equals(sub)) {
            return 2;
        }
        if (file.getName().equals(sed)) {
            return 2;
        }
        if (file.getName().equals(rch)) {
            return 2;
        }
        return 0;
    }

    /**
     * The ID sits in the first span for every file.
     */
    public int getIDColumn(File file) {
        //zero based indexing
        if (file.getName().equals(hru)) {
            return 0;
        }
        if (file.getName().equals(sub)) {
            return 0;
        }
        if (file.getName().equals(sed)) {
            return 0;
        }
        if (file.getName().equals(rch)) {
            return 0;
        }
        return 0;
    }

    public Date getEndDate() {
        return end;
    }

    public Date getStartDate() {
        return start;
    }

    /**
     * Fixed to daily, so in this class getTimeSteps only takes its Daily branch.
     */
    public TimeStep getTimeStep() {
        return TimeStep.Daily;
    }
    /**
     * Per-step caches filled by the first getTimeSteps call; later calls return the same list
     * object.
     */
    private ArrayList<String> days = null;
    private ArrayList<String> months = null;
    private ArrayList<String> years = null;

    /**
     * Makes one label per step from the start date, with the number of steps taken from
     * TableTimeUtils.findDateDifference; the loop ends when that count reaches zero.
     */
    public ArrayList<String> getTimeSteps() {
        TimeStep summary = getTimeStep();
        Date startTime = getStartDate();
        Date endTime = getEndDate();
        int steps = TableTimeUtils.findDateDifference(startTime, endTime, summary);
        GregorianCalendar date;
        switch (summary) {
            case Daily:
                if (days != null) {
                    return days;
                }
                days = new ArrayList<String>();
                date = new GregorianCalendar();
                date.setTime(startTime);

                while (steps != 0) {
                    days.add(DateFormat.DailyDate.format(date.getTime()));
                    // roll changes one field without carrying, so the month and year are carried
                    // by hand. From Jan 31 the day roll gives Jan 1, and the day-1 check moves it
                    // on to Feb 1. From Dec 31 it gives Dec 1, then Jan 1, and month 0 rolls the
                    // year.
                    date.roll(Calendar.DAY_OF_MONTH, true);
                    if (date.get(Calendar.DAY_OF_MONTH) == 1) {
                        date.roll(Calendar.MONTH, true);
                        if (date.get(Calendar.MONTH) == 0) {
                            date.roll(Calendar.YEAR, true);
                        }
                    }
                    steps--;
                }
                return days;
            case Monthly:
                if (months != null) {
                    return months;
                }
                months = new ArrayList<String>();

                date = new GregorianCalendar();
                date.setTime(startTime);
                while (steps != 0) {
                    months.add(DateFormat.MonthlyDate.format(date.getTime()));
                    // Same hand carry one level up: December rolls to January, and January rolls
                    // the year.
                    date.roll(Calendar.MONTH, true);
                    if (date.get(Calendar.MONTH) == 0) {
                        date.roll(Calendar.YEAR, true);
                    }
                    steps--;

                }
                return months;
            case Yearly:
                if (years != null) {
                    return years;
                }
                years = new ArrayList<String>();
                date = new GregorianCalendar();
                date.setTime(startTime);
                while (steps != 0) {
                    years.add(DateFormat.YearlyDate.format(date.getTime()));
                    date.roll(Calendar.YEAR, true);
                    steps--;
                }
                return years;
            // Any other step gets a fresh empty list that isn't cached.
            default:
                return new ArrayList<String>();
        }
    }
}
