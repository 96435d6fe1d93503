/*
 * Parses the first sheet of an .xlsx workbook through Apache POI into the same layout of "@T"
 * name, info rows, "@H" column names, column info and data rows that a CSTable exposes. Every cell
 * is read through getContents, which turns each cell type into text and gives an empty string
 * wherever a row or cell is absent. The constructor walks the header blocks once and stores
 * firstLine. Iterators from rows() then read data rows lazily, stop at the first row whose column
 * 0 is not empty, and put the row number in column 0.
 */
package nrmv.datastore.datafile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ngmf.io.CSTable;
import ngmf.io.TableIterator;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class XLSXTable implements CSTable {

	private static final String TABLE_HEADER = "@T", COLUMN_HEADER = "@H";
	private XSSFSheet sheet;
	private String name;
	private HashMap<String, String> info;
	private ArrayList<HashMap<String, String>> columnInfo;
	private ArrayList<String> columnNames;
	private int firstLine;

	public XLSXTable(File file) throws IOException {
		XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(file));
		sheet = wb.getSheetAt(0);

		info = new HashMap<String, String>();
		columnInfo = new ArrayList<HashMap<String, String>>();
		columnNames = new ArrayList<String>();

		// Read contents until the TABLE_HEADER is found
		String cell = getContents(0, 0, sheet).trim();
		int position = 0;

		// Search for Table Header
		while (cell.compareTo(TABLE_HEADER) != 0) {
			// Reaching the last row without finding "@T" is refused rather than reading past the
			// sheet.
			if (position >= sheet.getLastRowNum())
				throw new IOException("Table Name not found " + file.getName());
			position++;
			cell = getContents(position, 0, sheet).trim();
		}
		// Read and set the Table's name
		this.name = getContents(position, 1, sheet).trim().replace("\"", "").trim();
		// Steps past the "@T" row so the info loop begins on the next row.
		position++;

		// Read the Table's info until the COLUMN_HEADER is found
		cell = getContents(position, 0, sheet).trim();
		// Each row until "@H" is stored as a key in column 0 and a value in column 1.
		while (cell.compareTo(COLUMN_HEADER) != 0 && position <= sheet.getLastRowNum()) {
			info.put(cell, getContents(position, 1, sheet).trim());
			position++;
			cell = getContents(position, 0, sheet).trim();
		}
		// Read Column names and info
		for (int i = 0; i < sheet.getRow(position).getPhysicalNumberOfCells(); i++) {
			// The number of columns is the count of physical cells in the "@H" row, not the width
			// of the sheet.
			columnNames.add(getContents(position, i, sheet).trim());
			columnInfo.add(new HashMap<String, String>());
		}
		for (position++; !getContents(position, 0, sheet).isEmpty(); position++) {
			// Column info rows run until column 0 is empty; cells past the "@H" row's are ignored.
			for (int i = 0; i < Math.min(sheet.getRow(position).getPhysicalNumberOfCells(), columnInfo.size()); i++) {
				// The key comes from column 0, so column 0's map holds each key mapped to itself.
				columnInfo.get(i).put(getContents(position, 0, sheet).trim(),
						getContents(position, i, sheet).trim());
			}
		}
		// The first row after the column info whose column 0 is empty; data reading starts here.
		firstLine = position;
	}

	/**
	 * Returns the text of a string, numeric or boolean cell, or of a formula's
	 * cached value; an empty string for a blank cell or a missing row or cell.
	 */
	private String getContents(int row, int col, XSSFSheet sheet) {
		try {
			XSSFRow dataRow = sheet.getRow(row);
			XSSFCell dataCell = dataRow.getCell(col);
			// For formula cells the cached result type is used, so the stored result is read and
			// nothing is recalculated.
			switch (dataCell.getCellType() == XSSFCell.CELL_TYPE_FORMULA ? dataCell.getCachedFormulaResultType()
					: dataCell.getCellType()) {
			case XSSFCell.CELL_TYPE_BOOLEAN:
				return String.valueOf(dataCell.getBooleanCellValue());
			case XSSFCell.CELL_TYPE_STRING:
				return dataCell.getStringCellValue();
			case XSSFCell.CELL_TYPE_NUMERIC:
				// Numbers come back as double text, e.g. 5 becomes "5.0". Date cells arrive here
				// as their numeric value.
				return String.valueOf(dataCell.getNumericCellValue());
			// Error and any other cell types give an empty string, the same as a blank cell.
			default:
			case XSSFCell.CELL_TYPE_BLANK:
				return "";
			}
		} catch (Exception e) {
			// A null row or cell throws when dereferenced, and that is caught here as well, so
			// callers never see an exception from a cell read.
			return "";
		}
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
		if (startRow < 0)
			throw new IllegalArgumentException("startRow<0");
		return new Iterable<String[]>() {
			@Override
			public Iterator<String[]> iterator() {
				return new TableIterator<String[]>() {
					int row = startRow + firstLine;
					String[] line = readLine();

					private String[] readLine() {
						String[] result = new String[getColumnCount()];
						// After the last row, null is returned, which makes hasNext false.
						if (row > sheet.getLastRowNum())
							return null;
						for (int i = 0; i < result.length; i++) {
							result[i] = getContents(row, i, sheet);
						}
						return result;
					}

					@Override
					public boolean hasNext() {
						// Only rows whose column 0 is empty count as data, and the table needs
						// more than one column.
						return line != null && line.length > 1 && line[0].isEmpty();
					}

					@Override
					public String[] next() {
						String[] s = line;
						// The pre-increment makes the label the 1-based sheet row number and also
						// advances the cursor before the next read-ahead.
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
						// Jumps n rows past the row already buffered and buffers the row found
						// there.
						row += n;
						line = readLine();
					}
				};
			}
		};
	}
}
