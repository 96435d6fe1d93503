/*
 * Turns per-scenario data files from the Indexer into SpreadSheetDataStore tables for the GUI.
 * getData looks at how many land units, attributes and scenarios were requested, picks one axis to
 * split on, and calls one slice method per value (or pair of values) on that axis. Each slice
 * method gets DataFile tables from the shared Indexer, walks rows with the table's iterator and
 * parses the chosen cells as doubles. The arithmetic treats a table as blocks of timestep rows,
 * one block per time, with each land unit at a fixed offset LandUnitIndex inside every block.
 */
package nrmv.datastore.retrieval;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import ngmf.io.TableIterator;

import nrmv.datastore.DataStoreManipulation;
import nrmv.datastore.SpreadSheetDataStore;
import nrmv.datastore.datafile.DataFile;
import nrmv.gui.mainGUI;

public class DataLoader {

    /**
     * Built by the constructors and shared by every slice method; it supplies tables, scenario
     * lists and the standard date pattern.
     */
    private Indexer index;

    /**
     * Summary-level selectors passed to DataFile calls; getData only tests for SUMMARY, and other
     * values are passed through as they are.
     */
    public static final int DAILY = 0;
    public static final int MONTHLY = 1;
    public static final int YEARLY = 2;
    public static final int SUMMARY = 3;
    private mainGUI parent;

    public DataLoader(File Dir, mainGUI parentARG) throws Exception {
        parent = parentARG;
        index = new Indexer(Dir, this, parent.getModel());
    }

    public DataLoader(File[] list, mainGUI parentARG) throws Exception {
        parent = parentARG;
        index = new Indexer(list, this, parent.getModel());
    }
    
    public mainGUI getParent(){
    	return parent;
    }
    
    public Indexer getIndexer(){
    	return index;
    }
    
    /**
     * Returns one store per value of the chosen split axis. For summary data, the smallest list is
     * split, with ties going to scenarios and then to land units. For other data, a pair of the
     * two other axes is split and the largest list becomes the columns. For example, 5 land units,
     * 2 attributes and 1 scenario give 1×2 = 2 stores, each with 5 land-unit columns.
     */
    public SpreadSheetDataStore[] getData(String[] landunits, String[] attributes, String[] scenarios, int summary, String type, int starttime, int endtime) throws Exception{
    	ArrayList<SpreadSheetDataStore> result = new ArrayList<SpreadSheetDataStore>();
    	if(summary == SUMMARY){
    		// The four cases together mean that scenarios are no longer than either other list.
    		if(scenarios.length < attributes.length && scenarios.length < landunits.length || scenarios.length < attributes.length && scenarios.length == landunits.length || scenarios.length == attributes.length && scenarios.length < landunits.length || scenarios.length == attributes.length && scenarios.length == landunits.length){
    			//Break up information by time slices for each scenario on the attributes and land units
    			SpreadSheetDataStore store;
    			for(int i = 0; i < scenarios.length; i++){
    				store = ScenarioTimeSlice(scenarios[i], type);
    				store = DataStoreManipulation.filterRow(store, landunits);
    				store = DataStoreManipulation.filterColumn(store, attributes);
    				result.add(store);
    			}
    		}
    		else if(landunits.length < scenarios.length && landunits.length < attributes.length || landunits.length == scenarios.length && landunits.length < attributes.length || landunits.length < scenarios.length && landunits.length == attributes.length){
     
    			//Break up information by time slices for each land unit on the scenarios and attributes
    			for(int i = 0; i < landunits.length; i++){
					SpreadSheetDataStore store = TimeLandUnitSlice(landunits[i], type);
					store = DataStoreManipulation.filterRow(store, scenarios);
					store = DataStoreManipulation.filterColumn(store, attributes);
					result.add(store);
    			}
    		}
    		else{
    			//Break up information by time slices for each attribute on the land units and scenarios
    			for(int i = 0; i < attributes.length; i++){
					SpreadSheetDataStore store = TimeAttributeSlice(attributes[i], type);
					store = DataStoreManipulation.filterRow(store, scenarios);
					store = DataStoreManipulation.filterColumn(store, landunits);
					result.add(store);
    			}
    		}
    	}
    	else{
	    	// The land-unit list is at least as long as both others; the last case adds the
	    	// three-way tie, which is already covered.
	    	if(landunits.length > attributes.length && landunits.length > scenarios.length || landunits.length > attributes.length && landunits.length == scenarios.length || landunits.length == attributes.length && landunits.length > scenarios.length || attributes.length == scenarios.length && scenarios.length == landunits.length){
	    		//Break up information into one store per scenario and attribute, with the land units as columns
	    		for(String scenario : scenarios){
		    		for(String attribute: attributes){
						SpreadSheetDataStore store = ScenarioAttributeSlice(scenario, attribute, summary, type, starttime, endtime, landunits);
						result.add(store);
		    		}
	    		}
	    	}
	    	else if(attributes.length > scenarios.length && attributes.length > landunits.length || attributes.length == scenarios.length && attributes.length > landunits.length || attributes.length > scenarios.length && attributes.length == landunits.length){
	    		for(String scenario : scenarios){
	    			for(String landunit: landunits){
						SpreadSheetDataStore store = ScenarioLandUnitSlice(scenario, landunit, summary, type, starttime, endtime, attributes);
						result.add(store);
	    			}
	    		}
	    	}
	    	else{
	    		for(String landunit: landunits){
	    			for(String attribute: attributes){
	    				SpreadSheetDataStore store = LandUnitAttributeSlice(landunit, attribute, summary, type, starttime, endtime, scenarios);
	    				result.add(store);
	    			}
	    		}
			}
    	}
    	SpreadSheetDataStore stores[] = new SpreadSheetDataStore[result.size()];
    	for(int i = 0; i < result.size(); i++){
    		stores[i] = result.get(i);
    	}
    	return stores;
    }
    
    /**
     * Builds one row per scenario that holds the attribute for this land unit at each time step
     * from starttime to endtime, then flips the store so that scenarios become columns.
     */
    public SpreadSheetDataStore LandUnitAttributeSlice(String landunit, String attribute, int summary, String type, int starttime, int endtime, String[] scenariolist) throws Exception{
    	// Searches for the first scenario whose table exists, because only that table supplies the
    	// time-step labels shared by all rows.
    	int test = 0;
		DataFile table = index.getTable(scenariolist[test], type);
		while(table == null && test < scenariolist.length - 1){
			table = index.getTable(scenariolist[++test], type);
		}
		ArrayList<String> rows = new ArrayList<String>();
    	ArrayList<String> columns = table.getTimeStep(summary, starttime, endtime);
    	ArrayList<double[]> data = new ArrayList<double[]>();
    	rows.addAll(Arrays.asList(scenariolist));
    	for(int k = 0; k < scenariolist.length; k++){
        	table = index.getTable(scenariolist[k], type);
        	int columnMargin = table.getFirstVariableIndex(summary);
        	int timestep = table.getTimeStepLength(summary);
        	int LandUnitIndex = table.getLandUnitIndex(landunit, summary);
        	int AttributeIndex = table.getAttributeIndex(attribute, summary);
        	// The starting row is the land unit's offset inside the starttime block; with timestep
        	// 4, index 2 and starttime 3 the iterator starts at row 14.
        	Iterator<String[]> row = table.getIterator(summary, (starttime*timestep)+LandUnitIndex);
        	double[] rowBuff = new double[columns.size()];
        	rowBuff[0] = Double.parseDouble(row.next()[AttributeIndex+columnMargin]);
        	if(timestep > 1){
        		for(int i = 1; i <= endtime - starttime && row.hasNext(); i++){
        			((TableIterator) row).skip(timestep-1);
        			if(row.hasNext()){
        				rowBuff[i] = Double.parseDouble(row.next()[AttributeIndex+columnMargin]);
        			}
        		}
        	}
        	else{
            	// With one row per block, consecutive rows are consecutive time steps.
            	for(int i = 1; i <= endtime - starttime && row.hasNext(); i++){
        			if(row.hasNext()){
        				rowBuff[i] = Double.parseDouble(row.next()[AttributeIndex+columnMargin]);
        			}
            	}
        	}
        	data.add(rowBuff);
    	}
    	// Units come from the table of the last scenario in the loop.
    	SpreadSheetDataStore store = new SpreadSheetDataStore(toArrayList(landunit), toArrayList(attribute), toArrayList(table.getUnits(attribute, summary)), toArrayList(scenariolist), type, summary, columns, rows, data);
    	store.flipAxis();
    	return store;
    }
    
    /**
     * One row per scenario file of this type, holding the attribute's value for every land unit
     * taken from the first summary block, with land units as the columns.
     */
    public SpreadSheetDataStore TimeAttributeSlice(String attribute, String type) throws Exception{
		String[] scenariolist = index.getFileList(type);
		int test = 0;
		DataFile table = index.getTable(scenariolist[test], type);
		while(table == null && test < scenariolist.length - 1){
			table = index.getTable(scenariolist[++test], type);
		}
		int summary = SUMMARY;
		int jump = 0;
		ArrayList<String> row = new ArrayList<String>();
		// The land-unit names come from the first table that exists and set the width of every
		// row, so every scenario is read against this same list.
		ArrayList<String> column = table.getLandUnits(summary);
		ArrayList<double[]> data = new ArrayList<double[]>();
		String[] scenarios = index.getFileList(type);
		for(String scenario : scenarios){
			row.add(scenario);
			table =  index.getTable(scenario, type);
    		int startIDSkipIndex = table.getFirstVariableIndex(summary);
    		int timestep = table.getTimeStepLength(summary);
    		int attIndex = table.getAttributeIndex(attribute, summary);
    		Iterator<String[]> rows = table.getIterator(summary, jump*timestep);
    		String r[];
    		double[] dataBuff = new double[column.size()];
    		// Reading stops early if a table has fewer rows, and the remaining cells stay 0.
    		for(int i = 0; i < dataBuff.length && rows.hasNext(); i++){
    			r = rows.next();
    			dataBuff[i] = Double.parseDouble(r[attIndex+startIDSkipIndex]);
    		}
    		data.add(dataBuff);
		}
		return new SpreadSheetDataStore(column, toArrayList(attribute), toArrayList(table.getUnits(attribute, summary)), row, type, summary, column, row, data);
	}

    /**
     * One row per scenario file of this type, holding every variable of the given land unit's row
     * in the first summary block.
     */
    public SpreadSheetDataStore TimeLandUnitSlice(String landunit, String type) throws Exception{
		String[] scenariolist = index.getFileList(type);
		int test = 0;
		DataFile table = index.getTable(scenariolist[test], type);
		while(table == null && test < scenariolist.length - 1){
			table = index.getTable(scenariolist[++test], type);
		}
		int summary = SUMMARY;
		int jump = 0;
		ArrayList<String> column = table.getVariables(summary);
		ArrayList<String> row = new ArrayList<String>();
		ArrayList<double[]> data = new ArrayList<double[]>();
		String[] scenarios = index.getFileList(type);
		for(String scenario : scenarios){
			row.add(scenario);
			table =  index.getTable(scenario, type);
    		int skipIDStartIndex = table.getFirstVariableIndex(summary);
    		int LandUnitIndex = table.getLandUnitIndex(landunit, summary);
    		int timestep = table.getTimeStepLength(summary);
    		Iterator<String[]> rows = table.getIterator(summary, jump*timestep+LandUnitIndex);
    		String rowBuff[] = rows.next();
    		// Cell i comes from column i+skipIDStartIndex, which skips the leading ID and time
    		// columns.
    		double[] dataBuff = new double[column.size()];
    		for(int i = 0; i < dataBuff.length && rowBuff != null; i++){
    			dataBuff[i] = new Double(rowBuff[i+skipIDStartIndex]);
    		}
    		data.add(dataBuff);
		}
		return new SpreadSheetDataStore(toArrayList(landunit), column, table.getUnits(column, summary), row, type, summary, column, row, data);
	}

    /**
     * One row per time step from starttime to endtime for a single land unit in one scenario, with
     * the requested attributes as columns and the time-column text as row labels.
     */
    public SpreadSheetDataStore ScenarioLandUnitSlice(String scenario, String landunit, int summary, String type, int starttime, int endtime, String[] attributes) throws Exception{
    	try{
	    	ArrayList<String> column = new ArrayList<String>();
	    	
	    	ArrayList<String> row = new ArrayList<String>();
	    	ArrayList<double[]> data = new ArrayList<double[]>();
	    	DataFile table = index.getTable(scenario, type);
	    	// Attribute positions are looked up once and reused for every time step; position j
	    	// lines up with column j.
	    	int[] attributeIndexes = new int[attributes.length];
	    	for(int i = 0; i < attributes.length; i++){
	    		attributeIndexes[i] = table.getAttributeIndex(attributes[i], summary);
	    	}
	    	for(int i = 0; i < attributes.length; i++){
	    		column.add(attributes[i]);
	    	}
	    	int timeColIndex = table.getTimeColumnIndex(summary);
	    	int columnMargin = table.getFirstVariableIndex(summary);
	        int timestep = table.getTimeStepLength(summary);
	        int LandUnitIndex = table.getLandUnitIndex(landunit, summary);
	        Iterator<String[]> rows = table.getIterator(summary,((timestep*starttime)+LandUnitIndex));
	        // The starttime row is read before the loop, so the loops count from 1 and read at
	        // most endtime-starttime more rows.
	        String[] buffer = rows.next();
	        double[] dataBuff = new double[column.size()];
	        for(int j = 0; j < dataBuff.length; j++){
	        	dataBuff[j] = Double.parseDouble(buffer[attributeIndexes[j]+columnMargin]);
	        }
	        row.add(buffer[timeColIndex]);
	        data.add(dataBuff);
    		if(timestep > 1){
	    		for(int i = 1; i <= endtime - starttime; i++){
	        		((TableIterator) rows).skip(timestep-1);
	    			// The skip can move past the last row, so this check stops the loop before
	    			// next() is called on an exhausted iterator.
	    			if(!rows.hasNext()){
	    				break;
	    			}
			        buffer = rows.next();
			        dataBuff = new double[column.size()];
			        for(int j = 0; j < dataBuff.length; j++){
			        	dataBuff[j] = Double.parseDouble(buffer[attributeIndexes[j]+columnMargin]);
			        }
			        row.add(buffer[timeColIndex]);
			        data.add(dataBuff);
	    		}
    		}
    		else{
	    		for(int i = 1; i <= endtime - starttime && rows.hasNext(); i++){
			        buffer = rows.next();
			        dataBuff = new double[column.size()];
			        for(int j = 0; j < dataBuff.length; j++){
			        	dataBuff[j] = Double.parseDouble(buffer[attributeIndexes[j]+columnMargin]);
			        }
			        row.add(buffer[timeColIndex]);
			        data.add(dataBuff);
	    		}
    		}
	    	// Row labels are rewritten into the Indexer's date pattern when this table uses a
	    	// different one.
	    	return new SpreadSheetDataStore(toArrayList(landunit), toArrayList(attributes), table.getUnits(toArrayList(attributes), summary), toArrayList(scenario), type, summary, column, convertDateFormat(row, table, summary), data);
    	}
	    catch(Exception e){
	    	// On any failure this prints the trace and hands the error on to getData's caller.
	    	e.printStackTrace();
	    	throw e;
	    }
    }

    /**
     * Reads only the first block of timestep summary rows, one row per land unit, with every
     * variable as a column.
     */
    public SpreadSheetDataStore ScenarioTimeSlice(String scenario, String type) throws Exception{
		DataFile table = index.getTable(scenario, type);
		ArrayList<String> column = table.getVariables(SUMMARY);
		ArrayList<String> row = table.getLandUnits(SUMMARY);
		ArrayList<double[]> data = new ArrayList<double[]>();
        int jump = 0;
        int skipIDStartIndex = table.getFirstVariableIndex(SUMMARY);
        int timestep = table.getTimeStepLength(SUMMARY);
        Iterator<String[]> rows = table.getIterator(SUMMARY, (jump*timestep));
        for(int i = 0; i < timestep && rows.hasNext(); i++){
	        String[] buffer = rows.next();
	        double[] dataBuff = new double[column.size()];
	        for(int j = 0; j < dataBuff.length; j++){
	        	dataBuff[j] = new Double(buffer[j+skipIDStartIndex]);
	        }
	        data.add(dataBuff);
        }
		return new SpreadSheetDataStore(row, column, table.getUnits(column, SUMMARY), toArrayList(scenario), type, SUMMARY, column, row, data);
	}

    /**
     * For each time step, reads the attribute for each requested land unit inside one block, using
     * the time column of the last row read as the row label. The skips assume the land-unit
     * indexes ascend in table order.
     */
    public SpreadSheetDataStore ScenarioAttributeSlice(String scenario, String attribute, int summary, String type, int starttime, int endtime, String[] LandUnits) throws Exception{
    	try{
	    	DataFile table = index.getTable(scenario, type);
			ArrayList<double[]> data = new ArrayList<double[]>();
	    	ArrayList<String> column = new ArrayList<String>();
			ArrayList<String> row = new ArrayList<String>();
			int[] LandUnitIndexes = new int[LandUnits.length];
	    	for(int i = 0; i < LandUnits.length; i++){
		    	column.add(LandUnits[i]);
	    		LandUnitIndexes[i] = table.getLandUnitIndex(LandUnits[i], summary);
	    	}
	        int attIndex = table.getAttributeIndex(attribute, summary);
	    	int timeColIndex = table.getTimeColumnIndex(summary);
	    	int columnMargin = table.getFirstVariableIndex(summary);
	        int timestep = table.getTimeStepLength(summary);
	        Iterator<String[]> rowBuff = table.getIterator(summary,(starttime*timestep+LandUnitIndexes[0]));
	        for(int i = 0; i < endtime-starttime+1 && rowBuff.hasNext(); i++){
	        	double[] dataBuff = new double[column.size()];
	            // Reads land unit j-1 and then skips the rows between it and land unit j; with
	            // indexes [1,3] it reads row 1, skips row 2, and row 3 is read after the loop.
	            for(int j = 1; j < LandUnitIndexes.length; j++){
	            	dataBuff[j-1] = Double.parseDouble(rowBuff.next()[attIndex+columnMargin]);
	            	if(LandUnitIndexes[j] - LandUnitIndexes[j-1]-1 >= 1){
	            		((TableIterator) rowBuff).skip((LandUnitIndexes[j] - LandUnitIndexes[j-1])-1);
	            	}
	            }
	            String line[] = rowBuff.next();
	        	dataBuff[dataBuff.length-1] = Double.parseDouble(line[attIndex+columnMargin]);
	        	// The trailing skip moves to the first land unit of the next block. With timestep
	        	// 5 and indexes [1,3], it skips 5-2-1 = 2 rows, so the next read is row 6, which
	        	// is index 1 at time 1.
	        	if((timestep-(LandUnitIndexes[LandUnitIndexes.length-1] - LandUnitIndexes[0])-1) >= 1){
	        		((TableIterator) rowBuff).skip((timestep-(LandUnitIndexes[LandUnitIndexes.length-1] - LandUnitIndexes[0])-1));
	        	}
	            row.add(line[timeColIndex]);
	            data.add(dataBuff);
	        }
	        return new SpreadSheetDataStore(toArrayList(LandUnits), toArrayList(attribute), table.getUnits(toArrayList(attribute), summary), toArrayList(scenario), type, summary, column, convertDateFormat(row, table, summary), data);
    	}
    	catch(Exception e){
    		// A failure is handed on, the same as in ScenarioLandUnitSlice.
    		e.printStackTrace();
    		throw e;
    	}
    }
    
    /**
     * Wraps single values or arrays in a new list, because the SpreadSheetDataStore constructor
     * takes lists.
     */
    private ArrayList<String> toArrayList(String ... array){
    	ArrayList<String> result = new ArrayList<String>();
    	for(String string : array){
    		result.add(string);
    	}
    	return result;
    }

    /**
     * Converts time labels from the table's date pattern to the Indexer's pattern for this summary
     * level. A label that fails to parse becomes "Corrupted Data" so positions stay aligned with
     * the data rows. Any other failure is reported through the error dialog and the labels are
     * returned unchanged.
     */
    private ArrayList<String> convertDateFormat(ArrayList<String> input, DataFile table, int summary){
    	try{
	    	// When the patterns are equal, the input list itself is returned without copying.
	    	if(table.getDateFormatPattern(summary).compareTo(index.getDateFormatPattern(summary)) == 0){
	    		return input;
	    	}
	    	SimpleDateFormat standard = new SimpleDateFormat(index.getDateFormatPattern(summary));
	    	SimpleDateFormat foreign = new SimpleDateFormat(table.getDateFormatPattern(summary));
	    	ArrayList<String> result = new ArrayList<String>();
	    	String current;
	    	for(int i = 0; i < input.size(); i++){
	    		try{
	    			current = standard.format(foreign.parse(input.get(i)));
	    			result.add(current);
	    		}
	    		catch(Exception e){
	    			result.add("Corrupted Data");
	    		}
	    	}
	    	return result;
    	}
    	catch(Exception e){
			new nrmv.error.Error(parent, "Date format not recognized", e, true);
			return input;
    	}
    }
    
    /**
     * Exceptions here reach the caller; parent is never set.
     */
    public DataLoader(File dir) throws Exception{
    	try{
    		// Passes 0 where the GUI constructors pass the parent's model.
    		index = new Indexer(dir, this, 0);
    	}
    	catch(Exception e){
    		throw e;
    	}
    }
    
    public static void main(String[] args){
    }
}
