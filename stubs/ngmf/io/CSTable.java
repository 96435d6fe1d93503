/*
 * Stand-in for the modelling framework's table interface (ngmf.io), which no registry serves.
 * It holds only the members this program calls.
 */
package ngmf.io;

import java.util.Map;

/** A named table with table info, column names with their info, and rows of text values. */
public interface CSTable {

    String getName();

    Map<String, String> getInfo();

    Map<String, String> getColumnInfo(int column);

    String getColumnName(int column);

    int getColumnCount();

    /** Rows as String[getColumnCount()], [0] holding the row number. */
    Iterable<String[]> rows();

    Iterable<String[]> rows(int startRow);
}
