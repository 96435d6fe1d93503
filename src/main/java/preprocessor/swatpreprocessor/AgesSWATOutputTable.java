/*
 * Presents one SWAT text output as a CSTable of strings by cutting fixed-width rows at offsets
 * passed in by the caller. The constructor reads the header row once to build the column names and
 * units, which always start with row, time and id. It then hands this same table to
 * TableLandunitUtils to count the land units. Each rows() call opens the file anew and reads one
 * line ahead. A data row becomes its line number, a time label, an ID and the remaining values,
 * with the time chosen from timesteps by the row's position divided by the land-unit count.
 */
package preprocessor.swatpreprocessor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import preprocessor.Util.TableLandunitUtils;
import preprocessor.Util.TimeStep;

import ngmf.io.CSTable;
import ngmf.io.TableIterator;

public class AgesSWATOutputTable implements CSTable {

    private File file;
    private String name;
    /**
     * columnNames and columnInfo are parallel lists, so index i in each describes the same column.
     */
    private ArrayList<String> columnNames;
    private HashMap<String, String> info;
    private ArrayList<HashMap<String, String>> columnInfo;
    /**
     * Zero-based index of the header row; data rows begin on the line after it.
     */
    private int firstLine;
    private int dateColumn;
    private int idColumn;
    /**
     * Land units per time step; it stays 0 until the constructor's count returns.
     */
    private int numberOfLUS;
    /**
     * Offsets that cut a data row into spans, from the first offset up to the last.
     */
    private int[] columnIndex;
    private ArrayList<String> timesteps;

    /**
     * columnNames holds header character offsets; dataColumns holds offsets used to cut data rows.
     * Any failure, such as a file shorter than its header row, fails the table.
     */
    public AgesSWATOutputTable(File file, String name, int[] columnNames, int[] dataColumns, int startRow, ArrayList<String> timesteps, TimeStep time, int dateColumn, int idColumn, String type) {
        try {
            this.columnNames = new ArrayList<String>();
            this.info = new HashMap<String, String>();
            this.columnInfo = new  ArrayList<HashMap<String, String>>();
            this.timesteps = timesteps;
            this.columnIndex = dataColumns;
            this.idColumn = idColumn;
            this.dateColumn = dateColumn;
            this.file = file;
            this.name = name;
            this.firstLine = startRow;
            FileInputStream in = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            int temp = startRow;
            while (temp-- > 0) {
                reader.readLine();
            }
            info.put("type", type);
            String row = reader.readLine();
            reader.close();

            // These three leading columns match slots 0 to 2 filled by the row iterator and carry
            // no unit.
            this.columnNames.add("row");
            HashMap<String, String> cur = new HashMap<String, String>();
            cur.put("unit", "");
            columnInfo.add(cur);


            this.columnNames.add("time");
            cur = new HashMap<String, String>();
            cur.put("unit", "");
            columnInfo.add(cur);


            this.columnNames.add("id");
            cur = new HashMap<String, String>();
            cur.put("unit", "");
            columnInfo.add(cur);

            // Each header span between neighbouring offsets becomes a column, except MON and the
            // span at idColumn, which time and id already cover. For example, SYLDt/ha becomes
            // column SYLD with unit t/ha.
            for (int i = 0; i < columnNames.length - 1; i++) {
                String current = row.substring(columnNames[i], columnNames[i + 1]).trim();
                if (current.equals("MON") || i == idColumn) {
                    continue;
                }
                cur = new HashMap<String, String>();
                cur.put("unit", getUnit(current));
                columnInfo.add(cur);
                this.columnNames.add(getVariable(current));
            }
            // Runs last and is handed this table, so the columns are already built and numberOfLUS
            // is still 0 while it counts.
            numberOfLUS = TableLandunitUtils.attemptToFindLandUnitCount(this);
        } catch (IllegalStateException e) {
            // A data row that can't be read, met while counting the land units, keeps its message.
            throw e;
        } catch (Exception e) {
            // Any other failure, such as a missing file, is wrapped with the file name.
            throw new IllegalStateException("Could not read " + file.getName(), e);
        }
    }

    /**
     * Keeps the characters before the first lowercase letter, turning # and inner whitespace into
     * underscores: CMETAL#1kg gives CMETAL_1 and WTAB CLIm gives WTAB_CLI. SOLAR and LAT_Q are
     * special cases because the general rule would keep MJ/ or ( in them.
     */
    private String getVariable(String var) {
        if (var.equals("SOLARMJ/m2")) {
            return "SOLAR";
        }
        if (var.equals("LAT Q(mm)")) {
            return "LAT_Q";
        }
        if (var.equals("id")) {
            return var;
        }
        if (var.equals("time")) {
            return var;
        }

        String result = "";
        for (int i = 0; i < var.length(); i++) {
            if (Character.isLowerCase(var.charAt(i))) {
                break;
            }
            if (var.charAt(i) == '#') {
                result += "_";
            } else {
                result += var.charAt(i);
            }
        }
        String result2 = "";
        result = result.trim();
        for (int i = 0; i < result.length(); i++) {
            if (Character.isWhitespace(result.charAt(i))) {
                result2 += "_";
            } else {
                result2 += result.charAt(i);
            }
        }

        return result2.trim();
    }

    /**
     * Takes everything from the first lowercase letter to the end: AREAkm2 gives km2 and CBODU
     * mg/L gives mg/L. A name with no lowercase letter, such as HRU, has no unit.
     */
    private String getUnit(String var) {
        if (var.equals("SOLARMJ/m2")) {
            return "MJ/m2";
        }
        if (var.equals("LAT Q(mm)")) {
            return "mm";
        }
        String result = "";
        boolean inUnit = false;
        for (int i = 0; i < var.length(); i++) {
            if (inUnit) {
                result += var.charAt(i);
                continue;
            }
            if (Character.isLowerCase(var.charAt(i))) {
                inUnit = true;
                result += var.charAt(i);
            }
        }
        if (result.equals("id")) {
            return "";
        }

        if (result.equals("time")) {
            return "";
        }

        return result.trim();
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getInfo() {
        return info;
    }

    /**
     * Out-of-range indexes give null instead of throwing; both getters check against columnInfo,
     * which is as long as columnNames.
     */
    public Map<String, String> getColumnInfo(int index) {
        if (index < 0 || index >= columnInfo.size()) {
            return null;
        }
        return columnInfo.get(index);
    }

    public String getColumnName(int index) {
        if (index < 0 || index >= columnInfo.size()) {
            return null;
        }
        return columnNames.get(index);
    }

    public int getColumnCount() {
        return columnNames.size();
    }

    public Iterable<String[]> rows() {
        return rows(0);
    }

    /**
     * Every call opens its own reader, so iterations don't share position; startRow counts the
     * data rows dropped before the first one returned.
     */
    public Iterable<String[]> rows(final int startRow) {
        if (startRow < 0) {
            throw new IllegalArgumentException("startRow<0");
        }
        return new Iterable<String[]>() {
            public Iterator<String[]> iterator() {
                return new TableIterator<String[]>() {

                    FileInputStream in;
                    BufferedReader reader;
                    // Field initializers run in order. This one opens the file and reads through
                    // the header, and the line initializer below then buffers the first wanted
                    // data row. row holds the zero-based file index of the buffered line, so for
                    // output.hru, with its header at 8 and startRow 0, it is 9.
                    int row = initialSkip(startRow + firstLine + 1);
                    StringTokenizer token;
                    IllegalStateException failure;
                    String[] line = readLine();

                    private String[] readLine() {
                        // There is one slot per offset and one span fewer than offsets. Date and
                        // id go to slots 1 and 2, and the other spans fill slots 3 to the last.
                        String[] result = new String[columnIndex.length];
                        result[0] = "";
                        failure = null;
                        try {
                            String l = reader.readLine();
                            if (l == null) {
                                // The file is closed at its end, and later reads stay at its end.
                                reader.close();
                                reader = new BufferedReader(new StringReader(""));
                                return null;
                            }
                            int count = 3;
                            for (int i = 0; i < columnIndex.length - 1; i++) {
                                String current = l.substring(columnIndex[i], columnIndex[i+1]).trim();
                                if (i == dateColumn) {
                                    int dateIndex =0;
                                    // Rows are grouped per time step with numberOfLUS lines each.
                                    // With 10 units, data rows 0–9 map to timesteps[0] and rows
                                    // 10–19 to timesteps[1]. While the constructor counts the land
                                    // units, numberOfLUS is still 0 and the time is left out.
                                    if (numberOfLUS > 0) {
                                        dateIndex = (row - firstLine - 1) / numberOfLUS;
                                        result[1] = timesteps.get(dateIndex);
                                    }
                                } else if (i == idColumn) {
                                    result[2] = current;
                                } else {
                                    // A value written as .25 becomes 0.25.
                                    if(current.startsWith(".")){
                                        current="0"+current;
                                    }
                                    result[count++] = current;
                                }
                            }

                        } catch (Exception e) {
                            // Reported when the row is taken, since rows past the last date are
                            // read ahead but never taken.
                            failure = new IllegalStateException("Could not read line " + (row + 1) + " of " + file.getName(), e);
                        }
                        return result;
                    }

                    // line is null only after the end of the file has been read.
                    public boolean hasNext() {
                        return line != null;
                    }

                    // row is the zero-based index of the buffered line, so ++row gives its
                    // one-based line number for slot 0 and leaves row at the index of the next
                    // line to be read.
                    public String[] next() {
                        if (failure != null) {
                            throw failure;
                        }
                        String[] s = line;
                        s[0] = Integer.toString(++row);
                        line = readLine();
                        return s;
                    }

                    public void remove() {
                        throw new UnsupportedOperationException();
                    }

                    // An open failure is only printed; the reads that follow then fail inside
                    // readLine, and the first next() throws that failure.
                    private int initialSkip(int n) {
                        try {
                            in = new FileInputStream(file);
                            reader = new BufferedReader(new InputStreamReader(in));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        skip(n);
                        return n;
                    }

                    // Drops n rows by discarding the buffered line and n-1 more and buffering the
                    // next one, with row moved by n so it still names the buffered line's index; n
                    // below 1 is refused.
                    public void skip(int n) {
                        if (n < 1) {
                            throw new IllegalArgumentException("n<1");
                        }
                        row += n;
                        while (n-- > 1) {
                            try {
                                reader.readLine();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        line = readLine();
                    }
                };
            }
        };
    }
}
