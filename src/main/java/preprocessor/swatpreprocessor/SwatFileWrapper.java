/*
 * Loads a text file into one typed line object per line and can write those lines back out. The
 * class for each line comes from an optional layout list indexed by line number, or else from
 * LineEvaluator.getType. Property lookups scan the lines in order, and the simulation start and
 * end dates are built from values found that way. The modified flag is cleared by buildData and
 * writeData but is only ever set to true by callers through setModified.
 */
package preprocessor.swatpreprocessor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import preprocessor.Util.DateFormat;

public class SwatFileWrapper {
    
    /**
     * getValue compares with equals, so each key must match a line's property text exactly,
     * including the code prefix and spacing inside the text.
     */
    public static final String NUMBER_OF_YEARS_SIMULATION = "NBYR : Number of years simulated";
    public static final String BEGINNING_YEAR_OF_SIMULATION = "IYR : Beginning year of simulation";
    public static final String BEGINNING_JULIAN_DAY_OF_SIMULATION = "IDAF : Beginning julian day of simulation";
    public static final String ENDING_JULIAN_DAY_OF_SIMULATION = "IDAL : Ending julian day of simulation";

    public Date getSelectedStartDate() {
        try {                
            // A missing property makes getValue return null, and the resulting
            // NullPointerException is caught below, so the method returns null.
            int startYear = Integer.valueOf(this.getValue(BEGINNING_YEAR_OF_SIMULATION).getValue().toString());
            int startJulianDay = Integer.valueOf(this.getValue(BEGINNING_JULIAN_DAY_OF_SIMULATION).getValue().toString());
            // The year and day are rendered by formatDate and parsed back into a Date. An invalid
            // day gives an empty string, the parse fails, and the method returns null.
            Date start = DateFormat.DailyDate.parse(formatDate(String.valueOf(startJulianDay), String.valueOf(startYear)));
            return start;
        } catch (Exception e) {
            e.printStackTrace();
        }  
        return null;
    }
    
    public Date getSelectedEndDate() {
        try {                
            int yearsSimulated = Integer.valueOf(this.getValue(NUMBER_OF_YEARS_SIMULATION).getValue().toString());
            int startYear = Integer.valueOf(this.getValue(BEGINNING_YEAR_OF_SIMULATION).getValue().toString());
            int endJulianDay = Integer.valueOf(this.getValue(ENDING_JULIAN_DAY_OF_SIMULATION).getValue().toString());
            // The first simulated year counts as one of the NBYR years. For example, IYR 2000 with
            // NBYR 3 gives an end year of 2002.
            int endYear = startYear + yearsSimulated - 1;
            Date end = DateFormat.DailyDate.parse(formatDate(String.valueOf(endJulianDay), String.valueOf(endYear)));           
            return end;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;  
    }
    
    /**
     * The calendar starts at the current instant and only its year and day-of-year are
     * overwritten. Because GregorianCalendar is lenient, a day past the year's end rolls forward:
     * day 366 of 2001 becomes 1 January 2002. A non-numeric argument returns an empty string.
     */
    private String formatDate(String julianDay, String julianYear) {
        try {
            GregorianCalendar cal = new GregorianCalendar();
            cal.set(Calendar.YEAR, Integer.parseInt(julianYear));
            cal.set(Calendar.DAY_OF_YEAR, Integer.parseInt(julianDay));
            return DateFormat.DailyDate.format(cal.getTime());
        } catch (Exception e) {
            return "";
        }
    }
       
    /**
     * Returns the value of the first line, in file order, that lists the property. Returns null
     * when no line lists it.
     */
    public Value getValue(String property) {
        for (AbstractLine abstractLine : lines) {
            for (String prop : abstractLine.getProperties()) {
                if (prop.equals(property))
                    return abstractLine.getValue(property);
            }           
        }
        return null;
    }

    private boolean modified = false;
    private File file;
    private ArrayList<AbstractLine> lines = new ArrayList<>();
    /**
     * Class overrides indexed by zero-based line number. An entry that is null or beyond the
     * list's end falls back to LineEvaluator.
     */
    private ArrayList<Class> layout;

    public SwatFileWrapper(File file) {
        this(file, null);
    }

    public SwatFileWrapper(File file, ArrayList<Class> layout) {
        this.file = file;
        if (layout == null)
            this.layout = new ArrayList<>();
        else
            this.layout = layout;

        // The file is read during construction. A read or instantiation failure is only printed,
        // so the lines list may be empty or hold just the lines before the failure.
        buildData(file);
    }

    public String getFileName() {
        return file.getName();
    }

    public int getLineCount() {
        return lines.size();
    }

    public AbstractLine getLineAt(int index) {
        return lines.get(index);
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Each line is regenerated through getLine rather than copied from the original text. A blank
     * line follows them, and the writer is flushed but left open for the caller.
     */
    public void writeData(PrintWriter out) {
        for (AbstractLine line : this.lines) {
            out.println(line.getLine());
        }
        modified = false;
        out.println();
        out.flush();
    }

    public void buildData(File file) {
        try {
            modified = false;
            // A fresh list lets a repeated buildData replace the contents instead of appending to
            // them.
            this.lines = new ArrayList<>();
            FileInputStream in = new FileInputStream(file);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
                String line;
                int num = 0;
                while ((line = reader.readLine()) != null) {
                    this.lines.add(getLine(line, num++));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AbstractLine getLine(String line, int number) throws Exception {
        Class type;
        if (number >= 0 && number < this.layout.size() && this.layout.get(number) != null)
            type = this.layout.get(number);
        else
            type = LineEvaluator.getType(line);


        // The chosen class must be an AbstractLine subclass with an accessible no-argument
        // constructor. Otherwise an exception propagates to buildData and stops the read there.
        AbstractLine result = (AbstractLine)type.newInstance();
        result.setLine(line);

        return result;
    }
}
