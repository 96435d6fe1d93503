package preprocessor.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import ngmf.io.CSTable;
import ngmf.io.TableIterator;

// Takes the tables(already loaded into memory) and parses their time series from them, can find dates, start_times, end_times of the table and its rows
/*
 * Methods:
 * 	1. getNumberOfTimeSteps(CSTable): Searches the CSTable for the amount of timesteps inside the table
 *  2. getStartTime(CSTable): Searches the CSTable for the table start time
 *  3. getEndTime(CSTable): Searches the CSTable for the table end time
 *  4. getDateFormat(CSTable): Finds the DateFormat the Time cells inside use
 *  5. findTimeStep(CSTable): Tries first to find the timeStep from the CSTable's metadata, then tries to find the timeStep from differences of inside row's date times
 *  6. findDateDifference(Date, Date, TimeStep): Counts the time steps from Date1 to Date2 based upon the Time Step
 *  7. getTimeStepLength(CSTable): Gets the number of rows that share each individual date time 
 *  8. getTimeColumnIndex(CSTable): Attempts to find the position (index) of a time column inside the table
*/
public class TableTimeUtils {

	// Column names that can be interpreted as "Time"
	public static String possibleTimeColumnNames[] = {"time", "date"};

	/**
	 * Column 0 is never checked, so a time column in the first position is not found. A match
	 * needs the whole lowercased name to equal a tag; "Time" matches, "time_x" does not.
	 */
	public static int getTimeColumnIndex(CSTable table)
	{
		for(int i = 1; i < table.getColumnCount(); i++)
			for(String tag : possibleTimeColumnNames)
				if(table.getColumnName(i).toLowerCase().compareTo(tag) == 0)
					return i;
		
		// No time column found
		return -1;
	}
	// Number of rows that share one date, one row per land unit
	public static int getTimeStepLength(CSTable table)
	{
		// The land-unit count is inferred from the table first; the number of distinct land units
		// is taken as the number of rows per date.
		return TableLandunitUtils.getLandUnits(table, TableLandunitUtils.attemptToFindLandUnitCount(table)).size();
	}
	
	// Searches the CSTable for the amount of timesteps inside the table
	public static int getNumberOfTimeSteps(CSTable table)
	{
		// A Summary table has no time series, so it reports 0 even if "time_steps" metadata is
		// present.
		if(findTimeStep(table) == TimeStep.Summary) return 0;
		
		if(table.getInfo().get("time_steps") != null)
		{
			// A "time_steps" value that does not parse as an integer is ignored, and the count
			// falls back to the date range.
			try {
				return Integer.parseInt(table.getInfo().get("time_steps"));
			} catch (Exception e){}
		}
		
		// Otherwise use the date difference
		return findDateDifference(getStartTime(table), getEndTime(table), findTimeStep(table));
	}
	
	// Counts the time steps from start to end (inclusive) based upon the Time Step;
	// a failing case falls through to the next coarser step
	public static int findDateDifference(Date start, Date end, TimeStep timestep)
	{
		// The count includes both ends. Daily from Jan 1 to Jan 3 gives 3, and start equal to end
		// gives 1. A start after the end gives 0.
		Calendar c1, c2;
		int c = 0;
		switch(timestep)
		{
			// There are no breaks between cases. If a case throws, for example on a null date in
			// setTime, control falls into the next coarser case, and c is still 0 there.
			case Summary: return 0;
			case Daily:
				try {
					c1 = Calendar.getInstance(); 
					c2 = Calendar.getInstance(); 
					c1.setTime(start);
					c2.setTime(end);
					// Calendar.equals also compares calendar settings, but c1 and c2 come from the
					// same getInstance defaults, so only the instants decide it.
					while (c1.before(c2) || c1.equals(c2)) {
						c1.add(Calendar.DATE,1);
						c++;
					}
					return c;
				} catch (Exception e) {}
			case Monthly:
				try {
					c1 = Calendar.getInstance(); 
					c2 = Calendar.getInstance(); 
					c1.setTime(start);
					c2.setTime(end);
					while (c1.before(c2) || c1.equals(c2)) {
						// Monthly from 2000-01 to 2000-03 gives 3.
						c1.add(Calendar.MONTH,1);
						c++;
					}
					return c;
				} catch (Exception e) {}
			case Yearly:
				try {
					c1 = Calendar.getInstance(); 
					c2 = Calendar.getInstance(); 
					c1.setTime(start);

					c2.setTime(end);
					while (c1.before(c2) || c1.equals(c2)) {
						c1.add(Calendar.YEAR,1);
						c++;
					}
					return c;
				} catch (Exception e) {}
		}
		// This is reached only when the Yearly case also throws.
		return 0;
	}

	/**
	 * Table-info keys are tried in this order; the first one present wins.
	 */
	private static String endTimeTags[] = {"time_end", "date_end", "dataEnd", "end"};
	// Searches the CSTable for the table end time
	public static Date getEndTime(CSTable table)
	{
		try {
		for(String tag : endTimeTags)
			if(table.getInfo().get(tag) != null)
			{
				// Only the first tag present is parsed. If that parse throws, the catch below
				// retries through the long search.
				return getDateFormat(table).parse(table.getInfo().get(tag));	
			}

		int TimeCol = getTimeColumnIndex(table);
		if(TimeCol == -1)
			return null;
		
			// With no end tag and a time column present, the end time comes from the last row.
			return attemptLongEndTimeSearch(table);
		} catch (Exception e) {
			return attemptLongEndTimeSearch(table);
		}
	}

	/**
	 * This repeats the tag lookup. An end tag that is present but unparsable therefore makes it
	 * return null instead of scanning rows.
	 */
	private static Date attemptLongEndTimeSearch(CSTable table)
	{
		try {
		for(String tag : endTimeTags)
			if(table.getInfo().get(tag) != null)
			{
				return getDateFormat(table).parse(table.getInfo().get(tag));	
			}
	
		int TimeCol = getTimeColumnIndex(table);
		if(TimeCol == -1)
			return null;

		Iterator<String[]> row = table.rows().iterator();
		// It is overwritten by each row, so after the loop it holds the last row. With no rows it
		// stays all null, the parse throws, and null is returned. A time column index of 5 or more
		// on an empty table also lands in the catch.
		String buff[] = new String[5];
		
			while(row.hasNext()) buff = row.next();

			return getDateFormat(table).parse(buff[TimeCol]);
		} catch (Exception e) {}
		return null;
	}
	
	/**
	 * The first tag present wins. Any failure, including an empty table or a null format, yields
	 * null.
	 */
	private static  String startTimeTags[] = {"time_start", "start", "date_start", "dataStart"};
	// Searches the CSTable for the table start time
	public static Date getStartTime(CSTable table)
	{
		try {
			for(String tag : startTimeTags)
				if(table.getInfo().get(tag) != null) 
					return getDateFormat(table).parse(table.getInfo().get(tag));
			

			int TimeCol = getTimeColumnIndex(table);
			if(TimeCol == -1)
				return null;
			
				Iterator<String[]> row = table.rows().iterator();
				
				// With no start tag, the start time is the time cell of the first row.
				return getDateFormat(table).parse(row.next()[TimeCol]);
		}catch (Exception e) {
			return null;
		}
	}

	/**
	 * Table-level format keys are tried first, then the time column's own info, then a guess from
	 * the first row's value.
	 */
	public static String possibleDateFormatTableInfoTags[] = {"date_format", "DateFormat", "dateformat", "dateFormat", "DATEFORMAT"};
	public static String possibleDateFormatColumnInfoTags[] = {"Format", "format", "FORMAT"};
	// Finds the DateFormat the columns inside use
	public static SimpleDateFormat getDateFormat(CSTable table)
	{
		for(String tag : possibleDateFormatTableInfoTags)
			if(table.getInfo().get(tag) != null) return new SimpleDateFormat(table.getInfo().get(tag));
	
		int TimeCol = getTimeColumnIndex(table);
		// A null return here makes every parse call in this class throw. Those callers catch it
		// and return null.
		if(TimeCol == -1)
			return null;
		
		for(String tag : possibleDateFormatColumnInfoTags)
			if(table.getColumnInfo(TimeCol).get(tag) != null)
				return new SimpleDateFormat(table.getColumnInfo(TimeCol).get(tag));
			

		Iterator<String[]> row = table.rows().iterator();
		// This throws on a table with no rows.
		String[] nextRow = row.next();
		return DateFormat.getDateFormat(nextRow[TimeCol]);
	}
	
	
	// Tries first to find the timeStep from the CSTable's metadata, then tries to find the timeStep from differences of inside row's date times
	public static TimeStep findTimeStep(CSTable table)
	{
		// Only "daily", "monthly" and "yearly" are recognised, in any case. Any other value falls
		// through to inference from the rows.
		if(table.getInfo().get("time_unit") != null)
		{
			if(table.getInfo().get("time_unit").toLowerCase().compareTo("daily") == 0) return TimeStep.Daily;
			if(table.getInfo().get("time_unit").toLowerCase().compareTo("monthly") == 0) return TimeStep.Monthly;
			if(table.getInfo().get("time_unit").toLowerCase().compareTo("yearly") == 0) return TimeStep.Yearly;
		}

		int timestepcolumn = getTimeColumnIndex(table);
		// With no time column, the table is treated as a summary.
		if(timestepcolumn == -1) return TimeStep.Summary;
		Iterator<String[]> row = table.rows().iterator();
		// A table with no rows has no time series either.
		if(!row.hasNext()) return TimeStep.Summary;
		String firstTimeString = row.next()[timestepcolumn];
		try{
			Date first = getDateFormat(table).parse(firstTimeString);
			
			int timeStepLength = TableTimeUtils.getTimeStepLength(table);
			if(timeStepLength > 1)
				((TableIterator) row).skip(timeStepLength-1);
			Date second = getDateFormat(table).parse(row.next()[timestepcolumn]);
			return DateFormat.getTimeStepDifference(first, second);
		} catch (Exception e){
		
			// If parsing or the second row fails, the step is guessed from the first time string
			// alone.
			return DateFormat.guessTimeStep(firstTimeString);
		}
	}
}
