/*
 * Reads the first sheet of an .xls workbook through jxl as a table laid out in blocks: a row with
 * "@T" in column 0 and the table name beside it, key/value info rows, an "@H" row of column names,
 * column info rows, then data rows. The constructor parses every block above the data and records
 * where the data starts. Each iterator from rows() then reads data rows from the sheet one at a
 * time. A data row is recognised by an empty column 0, and next() writes the row number into that
 * column.
 */
package nrmv.datastore.datafile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jxl.Cell;
import jxl.CellType;
import jxl.DateCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import ngmf.io.CSTable;
import ngmf.io.TableIterator;

public class XLSTable implements CSTable {

	private static final String TABLE_HEADER = "@T", COLUMN_HEADER = "@H";
	private String name;
	private Sheet sheet;
	private HashMap<String, String> info;
	private ArrayList<HashMap<String, String>> columnInfo;
	private ArrayList<String> columnNames;
	private int firstLine;

	public XLSTable(File file) throws IOException, BiffException {
		WorkbookSettings wks = new WorkbookSettings();
		wks.setInitialFileSize(300);
		wks.setArrayGrowSize(600);
		Workbook book = Workbook.getWorkbook(file, wks);
		sheet = book.getSheet(0);

		info = new HashMap<String, String>();
		columnInfo = new ArrayList<HashMap<String, String>>();
		columnNames = new ArrayList<String>();

		// Read contents until the TABLE_HEADER is found
		String cell = sheet.getCell(0, 0).getContents().trim();
		int position = 0;
		// Scans column 0 downward from the top for the "@T" marker; rows above it are skipped.
		while (cell.compareTo(TABLE_HEADER) != 0)
			cell = sheet.getCell(0, ++position).getContents().trim();

		// Read and set the Table's name
		this.name = sheet.getCell(1, position).getContents().trim().replace("\"", "").trim();

		// Read the Table's info until the COLUMN_HEADER is found
		cell = sheet.getCell(0, ++position).getContents().trim();
		// Info rows are key/value pairs from columns 0 and 1; a sheet that ends before "@H" is
		// refused.
		while (cell.compareTo(COLUMN_HEADER) != 0 && position < sheet.getRows()) {
			info.put(cell, sheet.getCell(1, position).getContents().trim());
			if (position >= sheet.getRows() - 1)
				throw new IOException("Column Header not found " + file.getName());
			cell = sheet.getCell(0, ++position).getContents().trim();
		}
		// Read Column names and info
		for (int i = 0; i < sheet.getColumns(); i++) {
			// One name and one empty info map per column of the sheet's full width, so both lists
			// share the same index.
			columnNames.add(sheet.getCell(i, position).getContents().trim());
			columnInfo.add(new HashMap<String, String>());
		}
		// Each column info row ends at the first row with an empty column 0. Its key comes from
		// column 0 and each column's cell is the value, so for a row "unit, , mm" column 2 gets
		// unit=mm and column 0 gets unit=unit.
		for (position++; !sheet.getCell(0, position).getContents().isEmpty(); position++) {
			for (int i = 0; i < sheet.getColumns(); i++) {
				columnInfo.get(i).put(sheet.getCell(0, position).getContents().trim(),
						sheet.getCell(i, position).getContents().trim());
			}
		}
		// The first row whose column 0 is empty, which is where data rows begin.
		firstLine = position;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Map<String, String> getInfo() {
		return info;
	}

	@Override
	public Map<String, String> getColumnInfo(int index) {
		// An index out of range gives null rather than an exception.
		if (index >= 0 && index < columnInfo.size()) {
			return columnInfo.get(index);
		} else
			return null;
	}

	@Override
	public String getColumnName(int index) {
		if (index >= 0 && index < columnNames.size()) {
			return columnNames.get(index);
		} else
			return null;
	}

	@Override
	public int getColumnCount() {
		return columnNames.size();
	}

	@Override
	public Iterable<String[]> rows() {
		return rows(0);
	}

	@Override
	public Iterable<String[]> rows(final int startRow) {
		// startRow counts from the first data row, not from the top of the sheet.
		if (startRow < 0)
			throw new IllegalArgumentException("startRow<0");
		return new Iterable<String[]>() {
			@Override
			public Iterator<String[]> iterator() {
				return new TableIterator<String[]>() {
					// Holds an absolute sheet row, e.g. startRow 2 with firstLine 10 reads row 12
					// first.
					int row = startRow + firstLine;
					// Read ahead when the iterator is built, so hasNext can look at the row before
					// next is called.
					String[] line = readLine();

					private String[] readLine() {
						String[] result = new String[getColumnCount()];
						// Past the last sheet row, null is returned, which makes hasNext false.
						if (row > sheet.getRows() - 1)
							return null;
						for (int i = 0; i < result.length; i++) {
							Cell cell = sheet.getCell(i, row);
							// Date cells are formatted with the cell's own date format.
							if (cell.getType() == CellType.DATE) {
								DateCell datecell = (DateCell) cell;
								result[i] = datecell.getDateFormat().format(datecell.getDate());
							} else
								result[i] = cell.getContents();
						}
						return result;
					}

					@Override
					public boolean hasNext() {
						// Iteration stops at the first row whose column 0 is not empty, or at the
						// end of the sheet.
						return line != null && line.length > 1 && line[0].isEmpty();
					}

					@Override
					public String[] next() {
						String[] s = line;
						// Incrementing first makes the label the 1-based sheet row number of this
						// line, e.g. index 12 becomes "13", and it leaves row pointing at the next
						// line to read.
						s[0] = Integer.toString(++row);
						line = readLine();
						return s;
					}

					@Override
					public void remove() {
						throw new UnsupportedOperationException();
					}

					@Override
					public void skip(int n) {
						if (n < 1)
							throw new IllegalArgumentException("n<1");
						// Moves ahead n rows past the row already buffered and reads the row found
						// there.
						row += n;
						line = readLine();
					}
				};
			}
		};
	}
}
