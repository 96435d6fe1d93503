/*
 * A SpreadSheetDataStore with an extra leading column headed "Observed" that holds measured values
 * beside the model columns. The copy constructor takes another store and adds that column filled
 * with zeros. One importData overload replaces the column with a numeric array that must match the
 * row count exactly, and it drops rows flagged as missing. The other overload pastes clipboard
 * numbers into the column, moving down from a given row. Problems are shown as nrmv.error.Error
 * dialogs and are not thrown.
 */
package nrmv.datastore;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.util.ArrayList;
import java.util.StringTokenizer;

import nrmv.gui.mainGUI;
import nrmv.resources.Properties;

public class ObservedDataStore extends SpreadSheetDataStore {
	
	
	public ObservedDataStore() {
	}
	
	public ObservedDataStore(SpreadSheetDataStore store) {
		// Header lists are copied so inserting "Observed" leaves the source's headers alone; the
		// data list is passed through, but flipAxis in addObservedDataColumn rebuilds it, so later
		// writes do not reach the source's arrays.
		super(store.getLandUnits(), store.getVariables(), store.getVariablesUnits(), store.getScenarios(), store.getType(),
				store.getTimeStep(), new ArrayList<String>(store.getColumnHeaders()), new ArrayList<String>(store.getRowHeaders()),
				store.getData()
		);
		addObservedDataColumn();
	}
	
	/**
	 * After transposing, each row is a column; a zero array as long as the current column count
	 * (the original row count) goes in at index 0, and flipping back makes it column 0.
	 */
	public void addObservedDataColumn () {
		flipAxis();
		double[] buff = new double[getColumnHeaders().size()];
		getData().add(0, buff);
		getRowHeaders().add(0, "Observed");
		flipAxis();
	}
	
	public void importData(double[] column, mainGUI gui) {
		// The array needs exactly one value per row; e.g. 10 rows and 9 values reports "too
		// small".
		if (column.length == 0) 
			new nrmv.error.Error(gui, "Could not import data", "No numerical data found", false);
		else if (column.length < getRowHeaders().size())
			new nrmv.error.Error(gui, "Could not import data", "Imported column is too small", false);
		else if (column.length > getRowHeaders().size()) { 
			new nrmv.error.Error(gui, "Could not import data", "Imported column is too large", false);
		} else {
			
			ArrayList<Double> buffer = new ArrayList<Double>();
			for (int i = 0; i < column.length; i++) 
				buffer.add(column[i]);
			
			// rows whose value is -9999 are treated as missing and dropped
			for (int i = 0; i < buffer.size(); i++)
				if (buffer.get(i) == Double.parseDouble(Properties.missingDataInternalFlag)) {
					// The value, its row header and its data row are removed together to keep the
					// three lists aligned; i-- rechecks the index the next element shifted into.
					buffer.remove(i);
					getRowHeaders().remove(i);
					getData().remove(i);
					i--;
				}
			
			column = new double[buffer.size()];
			
			for (int i = 0; i < column.length; i++)
				column[i] = buffer.get(i);
			
			// The surviving values now match the remaining row count and replace the placeholder
			// column, which sits at index 0 while transposed.
			flipAxis();
			getData().remove(0);
			getData().add(0, column);
			flipAxis();
			gui.repaint();
		}
	}
	
	public void importData(Clipboard clipboard, mainGUI gui, int row){
		try {
			// The clipboard must hold text; commas become spaces so comma- and
			// whitespace-separated values both tokenize.
			String dataBuff = (String) clipboard.getContents(gui).getTransferData(DataFlavor.stringFlavor);
			dataBuff = dataBuff.replaceAll(",", " ");
			
			StringTokenizer tokenizer = new StringTokenizer(dataBuff);
			ArrayList<Double> columnBuff = new ArrayList<Double>();
			while (tokenizer.hasMoreTokens()) {
				String current = tokenizer.nextToken();
				// Tokens equal to Properties.missingData and tokens that fail to parse are skipped
				// without taking a row; e.g. "1.5, x, 2" gives [1.5, 2].
				if (current.compareTo(Properties.missingData) != 0)
					try {
						Double buff = Double.parseDouble(current);
						columnBuff.add(buff);
					} catch (Exception e) {};
			}
			
			double[] column = new double[columnBuff.size()];
			for (int i = 0; i < column.length; i++)
				column[i] = columnBuff.get(i);
			
			// The overflow check uses row as passed; a row outside the table is then reset to 0,
			// so the paste starts at the top.
			if ((column.length + row) > getRowHeaders().size()) {
				new nrmv.error.Error(gui, "Could not paste data", "Data will run off", false);
			} else {
				if (row < 0 || row >= getRowHeaders().size()) row = 0;
				if (column.length == 0)  
					new nrmv.error.Error(gui, "Could not paste data", "No numerical data found", false);
				else {
					for (int i = 0; i < column.length; i++) {
						if (row >= getRowHeaders().size())
							break;
						else {
							// Only column 0 of consecutive rows from the start row is written;
							// other rows keep their values.
							getData().get(row++)[0] = column[i];
						}
					}
				}
							
				
			}
				
		}catch (Exception e) {
			// Any failure, including clipboard content with no text, ends here and is shown as an
			// error dialog.
			e.printStackTrace();
			new nrmv.error.Error(gui, "Could not import data", e, false);
		}
	}
}
