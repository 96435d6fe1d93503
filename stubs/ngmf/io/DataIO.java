/*
 * Stand-in for the modelling framework's table reader (ngmf.io), which no registry serves.
 * It reads the comma table format that Aggregater writes:
 *   @T, name             the table line
 *    key, value          table info lines
 *   @H, col1, col2, ...  the column line (column 0 is the @H column)
 *    key, v1, v2, ...    column info lines
 *   , v1, v2, ...        data lines, with an empty first field
 * Values are trimmed and unquoted.
 */
package ngmf.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class DataIO {

    private DataIO() {
    }

    /** Reads the table of the given name from the file; throws when the file holds none. */
    public static CSTable table(File file, String tableName) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = split(line);
                if (fields[0].equals("@T") && fields.length > 1 && fields[1].equals(tableName)) {
                    return read(file, tableName, reader);
                }
            }
        }
        throw new IOException("Table '" + tableName + "' not found in " + file);
    }

    private static CSTable read(File file, String name, BufferedReader reader) throws IOException {
        Map<String, String> info = new LinkedHashMap<>();
        List<String> names = new ArrayList<>();
        List<Map<String, String>> columnInfo = new ArrayList<>();
        int lineNo = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            lineNo++;
            String[] fields = split(line);
            if (fields[0].equals("@H")) {
                for (String field : fields) {
                    names.add(field);
                    columnInfo.add(new LinkedHashMap<>());
                }
                break;
            }
            if (!fields[0].isEmpty()) {
                info.put(fields[0], fields.length > 1 ? fields[1] : "");
            }
        }
        if (line == null) {
            throw new IOException("Table '" + name + "' of " + file + " has no @H line");
        }
        // column info lines run until the first data line (empty first field) or the next table
        while ((line = reader.readLine()) != null) {
            String[] fields = split(line);
            if (fields[0].isEmpty() || fields[0].startsWith("@")) {
                break;
            }
            lineNo++;
            for (int i = 1; i < fields.length && i < columnInfo.size(); i++) {
                columnInfo.get(i).put(fields[0], fields[i]);
            }
        }
        return new Table(file, name, info, names, columnInfo, lineNo);
    }

    /** Splits a line at commas, trimming and unquoting each field. */
    static String[] split(String line) {
        String[] fields = line.split(",", -1);
        for (int i = 0; i < fields.length; i++) {
            String field = fields[i].trim();
            if (field.length() > 1 && field.startsWith("\"") && field.endsWith("\"")) {
                field = field.substring(1, field.length() - 1).trim();
            }
            fields[i] = field;
        }
        return fields;
    }

    private static class Table implements CSTable {

        private final File file;
        private final String name;
        private final Map<String, String> info;
        private final List<String> names;
        private final List<Map<String, String>> columnInfo;
        /** lines after the @T line that come before the first data line */
        private final int headerLines;

        Table(File file, String name, Map<String, String> info, List<String> names,
                List<Map<String, String>> columnInfo, int headerLines) {
            this.file = file;
            this.name = name;
            this.info = info;
            this.names = names;
            this.columnInfo = columnInfo;
            this.headerLines = headerLines;
        }

        public String getName() {
            return name;
        }

        public Map<String, String> getInfo() {
            return info;
        }

        public Map<String, String> getColumnInfo(int column) {
            return columnInfo.get(column);
        }

        public String getColumnName(int column) {
            return names.get(column);
        }

        public int getColumnCount() {
            return names.size();
        }

        public Iterable<String[]> rows() {
            return rows(0);
        }

        public Iterable<String[]> rows(final int startRow) {
            return new Iterable<String[]>() {
                public Iterator<String[]> iterator() {
                    RowIterator rows = new RowIterator();
                    if (startRow > 0) {
                        rows.skip(startRow);
                    }
                    return rows;
                }
            };
        }

        private class RowIterator implements TableIterator<String[]> {

            private final BufferedReader reader;
            private String[] next;
            private int row;

            RowIterator() {
                try {
                    reader = new BufferedReader(new FileReader(file));
                    String line;
                    do {
                        line = reader.readLine();
                    } while (line != null && !isTableLine(split(line)));
                    for (int i = 0; i < headerLines; i++) {
                        reader.readLine();
                    }
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                advance();
            }

            private boolean isTableLine(String[] fields) {
                return fields[0].equals("@T") && fields.length > 1 && fields[1].equals(name);
            }

            private void advance() {
                next = null;
                try {
                    String line = reader.readLine();
                    while (line != null && line.trim().isEmpty()) {
                        line = reader.readLine();
                    }
                    if (line != null) {
                        String[] fields = split(line);
                        if (fields[0].isEmpty()) {
                            next = new String[getColumnCount()];
                            System.arraycopy(fields, 1, next, 1, Math.min(fields.length, next.length) - 1);
                        }
                    }
                    if (next == null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }

            public boolean hasNext() {
                return next != null;
            }

            public String[] next() {
                if (next == null) {
                    throw new NoSuchElementException();
                }
                String[] current = next;
                current[0] = Integer.toString(++row);
                advance();
                return current;
            }

            public void skip(int n) {
                for (int i = 0; i < n && next != null; i++) {
                    row++;
                    advance();
                }
            }
        }
    }
}
