package preprocessor.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import ngmf.io.CSTable;

public class TableLandunitUtils {

	public static final String SingleLandUnitFile = "Single Land Unit File";
	public static final String unNamedLandUnit = "Entity ";

	/**
	 * Tries to find the land unit count, does have a problem however in determining the difference between 1 landunit and none.
	 */
	public static int attemptToFindLandUnitCount(CSTable table){
		Iterator<String[]> row = table.rows().iterator();
		int IDCol = getLandUnitColumnIndex(table);
		//IF NO ID OR SINGLE LANDUNIT:
		if(IDCol < 0){
			//Attempt to find out LU count by counting the number of rows before dates repeat (and this
			//may be false if the very first row of a simulation is a repeat)
			//Or if there is no date column count all rows
			int timeCol = TableTimeUtils.getTimeColumnIndex(table);
			if(timeCol > -1){
				int count = 0;
				String current = row.next()[timeCol];
				// Counts consecutive rows that share the first row's date; the first row with a
				// different date is consumed and ends the count.
				while(row.hasNext() && current.compareTo(row.next()[timeCol])==0){
					count++;
				}
				if(count>0){
					//count holds the rows after the first one that share its date
					return count + 1;
				}else{
					//only one land unit per date
					return 1;
				}
			}else{
				//No we're stuck just counting rows:
				int count = 0;
				while (row.hasNext()){
					row.next();
					count++;
				}
				return count;
			}
		}else{
			//Land units have ids:
			//LUs will keep being added to the map until one of them is already registered,
			//the number of distinct ids seen before the first repeat is the land unit count
			HashMap<String,String> map = new HashMap<String, String>();
			int count = 0;
			while (row.hasNext()){
				String id = row.next()[IDCol];
				if (map.containsKey(id)){
					return count;
				}else{
					//increase count
					count++;
					//Put landUnit into the map
					map.put(id, "taken");
				}
			}
			return count;
		}
	}

	public static ArrayList<String> getLandUnits(CSTable table, int count) {

		ArrayList<String> result = new ArrayList<String>();
		Iterator<String[]> row = table.rows().iterator();
		int IDCol = getLandUnitColumnIndex(table);

		// A file with no id column and one unit per date gets one placeholder name.
		if(IDCol < 0 && count ==1){
			//Single LU file, return "SingleLandUnitFile"
			result.add(SingleLandUnitFile);
			return result;
		}else if(IDCol < 0){
			//count > 1 so find some, I guess an easy way to do it is to start at 1 and spill out the amount
			int ID = 0;
			// Produces "Entity 1" through "Entity count".
			while( ID++ < count)
				result.add(unNamedLandUnit + ID);
			return result;
		}else{
			//Easy as hell: just cycle through the EntityID(or whatever ID they are calling it)
			int amount = count;
			// Takes the ids of the first count rows, matching the order the aggregator assumes.
			for (int i=0; i<amount; i++){
				result.add(row.next()[IDCol]);
			}
			return result;
		}

	}

	/**
	 * Column 0 is skipped, and names are tried in priority order id, hru, reach,
	 * case-insensitively; -1 means none was found.
	 */
	public static int getLandUnitColumnIndex(CSTable table){
		//ID
		for (int i=1; i<table.getColumnCount(); i++){
			if (table.getColumnName(i).toLowerCase().compareTo("id") ==0){
				return i;
			}
		}
		//HRU
		for (int i=1; i<table.getColumnCount(); i++){
			if (table.getColumnName(i).toLowerCase().compareTo("hru") ==0){
				return i;
			}
		}
		//REACH
		for (int i=1; i<table.getColumnCount(); i++){
			if (table.getColumnName(i).toLowerCase().compareTo("reach") ==0){
				return i;
			}
		}
		return -1;
	}
}
