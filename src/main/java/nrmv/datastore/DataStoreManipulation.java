/*
 * Builds narrowed copies of a SpreadSheetDataStore that keep only the rows or columns whose
 * headers equal given IDs. filterRow does the matching. filterColumn reuses it by transposing the
 * store with flipAxis before and after the call. extractSelectedSheet turns a Table's selected
 * cells into header names and runs filterRow and then filterColumn on them. The metadata lists are
 * narrowed by the same IDs, and each falls back to its full contents when nothing in it matches.
 */
package nrmv.datastore;

import java.util.ArrayList;

import nrmv.spreadsheet.Table;

public class DataStoreManipulation {
	public static SpreadSheetDataStore filterColumn (SpreadSheetDataStore original, String... colID) {
		// Transposing turns columns into rows so filterRow can match them; flipping the original
		// again afterwards returns the caller's store to its former orientation.
		original.flipAxis();
		SpreadSheetDataStore temp = filterRow(original, colID);
		temp.flipAxis();
		original.flipAxis();
		return temp;
	}
	
	public static SpreadSheetDataStore filterRow (SpreadSheetDataStore original, String... rowID){
		ArrayList<String> rows = new ArrayList<String>();
		ArrayList<String> columns = original.getColumnHeaders();
		ArrayList<double[]> data = new ArrayList<double[]>();
		// Rows are visited in store order with IDs as the inner loop, so the result keeps the
		// store's order rather than the argument order, and a row whose header equals two IDs is
		// added twice; row arrays and the column header list are shared with the original, not
		// copied.
		for (int i = 0; i < original.getRowHeaders().size(); i++){
			for (int j = 0; j < rowID.length; j++){
				if (original.getRowHeaders().get(i).compareTo(rowID[j]) == 0){
					rows.add(original.getRowHeaders().get(i));
					data.add(original.getData().get(i));
				}
			}
		}
		// Metadata is filtered by the row IDs too; filtering rows by a header that names no
		// variable leaves the variables intact through filterList's fallback.
		return new SpreadSheetDataStore(
				filterList(original.getLandUnits(), rowID), 
				filterList(original.getVariables(), rowID),  
				filterUnits(original.getVariables(), original.getVariablesUnits(), rowID),
				filterList(original.getScenarios(), rowID), 
				original.getType(), 
				original.getTimeStep(), 
				columns, 
				rows, 
				data);
	}
	
	/**
	 * Units are taken at the index of each matching variable, so vars and units must be parallel
	 * lists; when no variable matches, every unit is returned.
	 */
	private static ArrayList<String> filterUnits(ArrayList<String> vars, ArrayList<String> units, String... IDs) {
		ArrayList<String> result = new ArrayList<String>();
		for (int i=0; i< vars.size(); i++) {
			for (String ID: IDs) {
				if (vars.get(i).compareTo(ID) == 0) result.add(units.get(i));
			}
		}
		if (result.size() == 0)
			for (String unit: units)
				result.add(unit);
		return result;
	}
	
	/**
	 * Matches come out in list order; an empty match set yields a full copy, so IDs unrelated to
	 * this list leave it unchanged.
	 */
	private static ArrayList<String> filterList (ArrayList<String> list, String... IDs) {
		ArrayList<String> result = new ArrayList<String>();
		for (String item: list) {
			for (String ID: IDs) {
				if (item.compareTo(ID) == 0) {
					result.add(item);
				}
			}
		}
		
		if (result.size() == 0)
			for (String item: list)
				result.add(item);
		return result;
	}

	/**
	 * The cast requires the Table's store to be a SpreadSheetDataStore; when getSelectedColumn
	 * reports -1, selectAll is called so the whole sheet is used.
	 */
	public static SpreadSheetDataStore extractSelectedSheet(Table sheet) throws Exception {
		SpreadSheetDataStore current = (SpreadSheetDataStore) sheet.getDataStore();
		if (sheet.getSelectedColumn() == -1) sheet.selectAll();
		int[] selectedcolumns = sheet.getSelectedColumns();
		int[] selectedrows = sheet.getSelectedRows();
		
		// Table column 0 has no entry in the column headers (table column c maps to header c - 1),
		// so it is dropped; e.g. selection {0, 2, 3} becomes {2, 3}, giving headers 1 and 2.
		if (selectedcolumns[0] == 0) {
			int[] columns = new int[selectedcolumns.length - 1];
			for (int i = 1; i< selectedcolumns.length; i++)
				columns[i - 1] = selectedcolumns[i];
			selectedcolumns = columns;
		}
			
		String[] columns = new String[selectedcolumns.length];
		String[] rows = new String[selectedrows.length];
		
		for (int i = 0; i < selectedcolumns.length; i++)
			columns[i] = current.getColumnHeaders().get(selectedcolumns[i] - 1);
		
		for (int i = 0; i < selectedrows.length; i++)
			rows[i] = current.getRowHeaders().get(selectedrows[i]);
		
		// Rows are filtered first, then columns are filtered on that result.
		SpreadSheetDataStore result = filterRow(current, rows);
		result = filterColumn(result, columns);
		
		return result;
	}

}
