package nrmv.datastore.datafile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import ngmf.io.CSTable;
import ngmf.io.TableIterator;

import nrmv.datastore.retrieval.ReverseFileReader;
import nrmv.resources.Properties;
import nrmv.util.DateFormat;

/**Wraps the NGMF CSTable object in order to apply NRMV specific
 * functionality*/
public class DataFile
{
	/**The summary data stored as a table, each index corresponds
	 * to a specific timestep*/
	private CSTable[] tables;
	/**The type of the file (Default is the name of the summary data)*/
	private String type;
	/**The name of the Scenario to which the file belongs*/
	private String scenario;
	
	/**A list of all possible missing data indicators*/
	private String[] possibleMissingDataTags = {
		"missing_data", "missingdata", "MissingData"};
	
	/**Returns an iterator for the specified timestep row*/
	public Iterator<String[]> getIterator( int timestep, int start)
	{ return tables[timestep].rows( start ).iterator();}
	
	/**Returns the table of the timestep, null if the file has none*/
	public CSTable getTable( int timestep ) { return tables[timestep];}
	
	/**Returns the type, taken from the summary data*/
	public String getType() {return type;}
	/**Returns the Scenario to which the File belongs*/
	public String getScenario() {return scenario;}
	/**Sets the type of data*/
	public void setType( String _type ) { type = _type;}
	
	/**Adds any new summary not already in the data file
	 * <br>The data file is used as one complete file,
	 * this essentially combines the files into one*/
	public void addData(DataFile addition)
	{
		// Only non-null slots of the addition replace slots here, so a table already loaded for a
		// timestep the addition lacks is kept.
		for( int i=0; i<addition.tables.length; i++)
		{
			if(addition.tables[i]!=null)
			{
				tables[i]=addition.tables[i];
				// The cached time step list of the replaced slot is taken from the addition, so a
				// stale list for the old table is never returned.
				switch( findTimeStep( tables[i] ) )
				{
				case 0:{days = addition.days;}break;
				case 1:{months= addition.months;}break;
				case 2:{years= addition.years;}break;
				}
			}
		}
		// File links are merged so getEndTime can still take the last-line shortcut for tables
		// that came from the addition.
		for( CSTable table: addition.tableToFile.keySet())
			tableToFile.put(table, addition.tableToFile.get(table));
	}
	
	/**Constructor, creates a representation of a specific summary data of a Scenario*/
	public DataFile( File file )
	throws 	FileNotFoundException, IOException, Exception
	{
		// The scenario is the name of the folder holding the file, so the file must have a parent
		// directory.
		scenario=file.getParentFile().getName();
		// Slots 0 to 3 match findTimeStep: daily, monthly, yearly, and 3 for a table with no time
		// column.
		tables = new CSTable[4];
		CSTable newTable = extractTable( file );
		// This must be registered before findTimeStep and getTimeStep run, since they reach
		// getEndTime, which looks up this map.
		tableToFile.put( newTable, file );
		tables[ findTimeStep( newTable ) ] = newTable;
		type = findType( newTable );
		
		// The missing data marker is global; a later tag in the list, or a later file, overwrites
		// an earlier one.
		for( String tag : possibleMissingDataTags )
			if( newTable.getInfo().get(tag)!=null )
				Properties.missingData=newTable.getInfo().get(tag);
		
		// Called only to fill the cached time step list for this table's slot; the result is
		// discarded.
		getTimeStep(findTimeStep( newTable ));
	}
	
	/**Gets a table (.csv, .xls, .xlsx or .txt) from the file provided*/
	private CSTable extractTable( File file )
	throws 	FileNotFoundException,
			IOException,
			Exception
	{
		CSTable newTable = null;
		if (file.getName().toLowerCase().endsWith("csv"))//CSV file
		{
			FileInputStream in = new FileInputStream(file);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
	
			String tablename = "";
			try {
				// Skips header lines until the table line; a file without one throws rather than
				// reading past the end.
				while (!tablename.startsWith("@T"))
				{
					tablename=br.readLine();
					if(tablename==null)throw new Exception( "Table Name not found "+file.getName() );
				}
				// The table line is comma separated, so the second field holds the table name, for
				// example @T,"flow" gives flow.
				StringTokenizer token = new StringTokenizer( tablename , ",");
				token.nextToken();
				tablename = token.nextToken();
				tablename = tablename.replaceAll( "\"", "" );
				tablename = tablename.trim();
			} finally {
				// The probe reader is closed before DataIO reopens the file by name, also when no
				// table line is found.
				in.close();
				br.close();
			}
			newTable = ngmf.io.DataIO.table(file, tablename);//gets the requested table
		}
		else if (file.getName().toLowerCase().endsWith("xls"))//excel file
			newTable = new XLSTable( file );
		else if (file.getName().toLowerCase().endsWith("xlsx"))//excel x file
			newTable = new XLSXTable( file );
		else//assumed to be a text file
			newTable = new TXTTable( file );
		
		return newTable;
	}
	
	/**a list of all possible file information tags that indicate the file type*/
	private String[] possibleLandUnitTypeTags = { "type", "Type", "TYPE"};
	
	/**Finds the file type based on information given in the file if available
	 * default is the table name*/
	private String findType( CSTable table)
	{
		for( String tag : possibleLandUnitTypeTags )
			if( table.getInfo().get(tag)!=null )
				return table.getInfo().get( tag );
		return table.getName();
	}
/** @return the first variable index in the data table*/
public int getFirstVariableIndex(int timestep)
{
	// Variables start right after whichever of the time and id columns comes last, for example
	// time at 1 and id at 2 gives 3.
	if(Math.max( 
		getTimeColumnIndex( timestep ),
		getLandUnitColumnIndex( timestep )) >=0)
		return Math.max( 
			getTimeColumnIndex( timestep ),
			getLandUnitColumnIndex( timestep )) + 1;
	return 1;
}
/**Returns a list of variables in their unit if available, 
 * else the name of the variable is returned with '_units' appended to the end*/
public ArrayList< String > getVariableUnits( int timestep )
{ return getVariableUnits( tables[timestep] );}
/**Returns a list of variables in their unit if available, 
 * else the name of the variable is returned with '_units' appended to the end*/
private ArrayList< String > getVariableUnits( CSTable table )
{
	ArrayList<String> vars = new ArrayList<String>();
	try
	{
		int size = table.getColumnCount();
		// Column 0 is skipped because rows put a row number there rather than data.
		for( int i=1; i<size; i++ )
		{
			// The name is lower-cased first, so the "@H" test never matches.
			if( table.getColumnName(i).toLowerCase().compareTo( "time" )==0 ||
				table.getColumnName(i).toLowerCase().compareTo( "@H" )==0 ||
				table.getColumnName(i).toLowerCase().compareTo( "id" )==0 ||
				table.getColumnName(i).toLowerCase().compareTo( "date" )==0 )
					continue;
			else if(table.getColumnInfo(i).get( "unit" )==null )
				vars.add( table.getColumnName(i)+"_units" );
			else
				vars.add( table.getColumnInfo(i).get( "unit" ) );
			
		}
	}catch(Exception e){e.printStackTrace();}
	return vars;
}
/**Returns a list of variables*/
public ArrayList< String > getVariables( int timestep )
{ return getVariables( tables[timestep] );}
/**Returns a list of variables*/
private ArrayList< String > getVariables( CSTable table  )
{
	/**Does not return the time or id columns*/
	ArrayList<String> vars = new ArrayList<String>();
	int size = table.getColumnCount();
	for( int i=1; i<size; i++ )
	{
		if( table.getColumnName(i).toLowerCase().compareTo( "time" )==0 ||
			table.getColumnName(i).toLowerCase().compareTo( "@H" )==0 ||
			table.getColumnName(i).toLowerCase().compareTo( "id" )==0 ||
			table.getColumnName(i).toLowerCase().compareTo( "date" )==0 )
				continue;
		else if(table.getColumnName(i).isEmpty())
			vars.add(""+i);
		else
			vars.add( table.getColumnName(i) );
	}
	return vars;
}
/**-----------------------VARIABLES-----------------------------*/
/**Returns the index of the variable in the data table, if not found -1 is returned*/
public int getAttributeIndex( String attribute, int summary)
{
	ArrayList<String> variables = getVariables(summary);
	int index = 0;
	for(; index<variables.size(); index++)
		if(variables.get( index ).compareTo( attribute )==0)break;
	// Index is positional within getVariables, which leaves out the time and id columns, not a
	// column index.
	if(index>=variables.size())return -1;
	return index;
}
/**Returns the unit for a given variable*/
public String getUnits(String ID, int summary)
{
	try
	{
		int i = getAttributeIndex ( ID, summary );
		// An unknown variable gives -1, which makes get throw, so an empty string is returned.
		return getVariableUnits(summary).get(i);
	}catch(Exception e){return "";}
}
/**Returns the unit for a list of variables*/
public ArrayList< String > getUnits( ArrayList< String > vars, int summary)
{
	ArrayList< String > units = new ArrayList< String >();
	for(String var:vars)units.add(getUnits( var,summary));
	return units;
}
/**-----------------------LAND UNITS-----------------------------*/
/**Returns a list of all the files land units*/
public ArrayList< String > getLandUnits( int timestep )
{ return getLandUnits( tables[timestep] );}
/**Returns a list of all the files land units*/
private ArrayList< String > getLandUnits( CSTable table )
{
	ArrayList<String> result = new ArrayList<String>();
	Iterator<String[]> row = table.rows().iterator();
	int count = attemptToFindLandUnitCount( table );
	int IDCol = getLandUnitColumnIndex( table );
	// Without an id column, one row per time step means the whole file is one land unit.
	if(IDCol<0 && count==1)//only a single entry
	{
		result.add( "Single Land Unit File" );
		return result;
	}
	else if( IDCol<0 )//not land unit specific
	{
		int ID=0;
		while(ID++< count)
			result.add("Row "+ID);
		return result;
	}
	
	int amount =count;
	// A header entry named after the type with an s appended, for example hrus, overrides the
	// counted number of land units.
	if(table.getInfo().get( type+"s" )!=null)
		amount = Integer.parseInt( 
			table.getInfo().get( type+"s" ));
	
	// Land units are read from the first rows only, which assumes every unit appears once before
	// the first one repeats.
	for(int i=0; i<amount; i++)
		result.add(row.next()[IDCol]);
	return result;
}
/**Returns the ID column index, -1 not found*/
private int getLandUnitColumnIndex( int timestep )
{return getLandUnitColumnIndex( tables[timestep] );}
/**Returns the ID column index, -1 not found*/
private int getLandUnitColumnIndex( CSTable table )
{
	for(int i=1; i<table.getColumnCount(); i++)
	{
		if(table.getColumnName( i ).toLowerCase().compareTo( "id" )==0)return i;
	}
	for(int i=1; i<table.getColumnCount(); i++)
	{
		if(table.getColumnName( i ).toLowerCase().compareTo( "hru" )==0)return i;
	}
	for(int i=1; i<table.getColumnCount(); i++)
	{
		if(table.getColumnName( i ).toLowerCase().compareTo( "reach" )==0)return i;
	}
	return -1;
}
/**Cached count of the land units, -1 if not yet known*/
private int landunitcount = -1;
/**Returns a count of the land units*/
private int attemptToFindLandUnitCount( CSTable table )
{
	// The cache is only written when an id column exists, so the other branches recount on every
	// call.
	if(landunitcount>-1)return landunitcount;
	Iterator<String[]> row = table.rows().iterator();
	int IDCol = getLandUnitColumnIndex( table );
	if( IDCol < 0 )
	{
		int timeCol = getTimeColumnIndex( table );
		if( timeCol>-1 )//could be any file with timestep information
		{
			int count=1;
			String current = row.next()[timeCol];
			// Counts the rows that share the first time value, for example times 1,1,1,2 give 3.
			while( row.hasNext() && current.compareTo( row.next()[timeCol] ) ==0 )
				count++;
			return count;//rows sharing the first time, one per land unit
		}
		int count=0;
		while(row.hasNext())
		{
			row.next();
			count++;
		}
		return count;
	}
	HashMap<String,String> map = new HashMap<String,String>();
	int count=0;
	while(row.hasNext())
	{
		String id = row.next()[IDCol];
		// The first repeated id marks the end of one time step, so the count is the number of
		// distinct units before it.
		if(map.containsKey( id ))
			return count;
		else
		{
			count++;
			map.put(id, "taken");
		}
	}
	landunitcount = count;
	return count;
}
/**Returns the index for a given land unit*/
public int getLandUnitIndex(String landunit, int timestep)
{
	ArrayList<String> landunits= getLandUnits(timestep);
	int index = 0;
	for(; index<landunits.size(); index++)
		if(landunits.get( index ).compareTo( landunit )==0)break;
	// An unknown land unit gives the list size, not -1.
	return index;
}

/**-----------------------DATE-----------------------------*/
/**Returns the date format in a string version, 
 * use a SimpleDateFormat to get the actual format object ( Agnostic to the data table object )*/
public String getDateFormatPattern( int summary ) throws Exception
{return getDateFormat( tables[summary] ).toPattern();}

/**List of the tags that may denote the time column*/
public static String[] possibleTimeColumnNames = { "time", "date"};
/**Returns the index of the Time column, -1 otherwise*/
public int getTimeColumnIndex( int timestep )
{ return getTimeColumnIndex( tables[timestep] );}
/**Returns the index of the Time column, -1 otherwise*/
public static int getTimeColumnIndex( CSTable table )
{
	for(int i=1; i<table.getColumnCount(); i++)
		for( String tag : possibleTimeColumnNames )
			if(table.getColumnName( i ).toLowerCase().compareTo( tag )==0)return i;
	return -1;
}
/**Returns a list of all the time step between the provided indices*/
public ArrayList<String> getTimeStep(int summary, int starttime, int endtime)
{
	// Both indices are inclusive, so endtime must be less than the number of time steps.
	List<String> list = getTimeStep(summary).subList( starttime, endtime+1 );
	ArrayList<String> result = new ArrayList<String>();
	for(String s : list)
		result.add( s );
	return result;
}
/**Returns wether or not a time step for the specific summary type exists*/
public boolean hasTimeStep(int summary)
{
	return (tables[summary]!=null);
}
/**---------------TIMESTEP INFORMATION (number, length, diff)---------------------------*/
private ArrayList<String> days = null;//ArrayLists that store
private ArrayList<String> months = null;//the different time steps
									//so that multiple calls to getTimeStep
									//for the same time step don't have to recalculate
									//them each time
private ArrayList<String> years = null;
/**Returns a list of all the time steps contained in the requested summary type*/
public ArrayList<String> getTimeStep( int summary)
{
	switch(summary)
	{
	case 0: 
		// Each list is built once and then reused, so it follows the table that was loaded first
		// for that slot.
		if(days!=null)return days;
		days = new ArrayList<String>();
		GregorianCalendar date = new GregorianCalendar();
		date.setTime( getStartTime(summary) );
		int steps = getNumberOfTimeSteps(summary);
		while( steps!=0 )
		{
			days.add( DateFormat.DailyDate.format( date.getTime() ) );
			// roll does not carry into the next field, so month and year are rolled by hand when
			// the day wraps to 1.
			date.roll( Calendar.DATE, true );
			if( date.get( Calendar.DATE ) == 1)
			{
				date.roll( Calendar.MONTH, true );
				if( date.get( Calendar.MONTH )==0 )
					date.roll( Calendar.YEAR, true );
			}
			steps--;
		}
		return days;
	case 1: 
		if(months!=null)return months;
		months = new ArrayList<String>();
		date = new GregorianCalendar();
		date.setTime( getStartTime(summary) );
		steps = getNumberOfTimeSteps(summary);
		while( steps!=0 )
		{
			months.add( DateFormat.MonthlyDate.format( date.getTime() ) );
			// Rolling the month from December gives January, so the year is rolled by hand then.
			date.roll( Calendar.MONTH, true );
			if( date.get( Calendar.MONTH )==0 )
				date.roll( Calendar.YEAR, true );
			steps--;
		}
		return months;
	case 2: 
		if(years!=null)return years;
		years = new ArrayList<String>();
		date = new GregorianCalendar();
		date.setTime( getStartTime(2) );
		steps = getNumberOfTimeSteps(2);
		while( steps!=0 )
		{
			years.add( DateFormat.YearlyDate.format( date.getTime() ) );
			date.roll( Calendar.YEAR, true );
			steps--;
		}
		return years;
	}
	// Slot 3 and any other value give an empty list.
	return new ArrayList<String>();
}
	/**The number of land units in the time step*/
	public int getTimeStepLength( int timestep )
					{ return getTimeStepLength( tables[timestep] );}
	/**The number of land units in the time step*/
	private int getTimeStepLength( CSTable table )
	{
		// A bad count in the header is ignored and the land units are counted instead.
		if(table.getInfo().get( type+"s" )!=null)
			try{ return Integer.parseInt( 
			table.getInfo().get( type+"s" ));}catch(Exception e){}
		return getLandUnits(table).size();
	}
	
	/**Returns the number of time steps between the start and end data*/
	public int getNumberOfTimeSteps( int timestep )
										{ return getNumberOfTimeSteps( tables[timestep] );}
	/**Returns the number of time steps between the start and end data*/
	private int getNumberOfTimeSteps( CSTable table )
	{
		// A table with no time column has no time steps.
		if(findTimeStep( table )==3)return 0;
		if(table.getInfo().get( "time_steps" )!=null)
			try{ return Integer.parseInt( 
				table.getInfo().get( "time_steps" ) );}catch(Exception e){}
		return findDateDifference( getStartTime( table ), getEndTime( table ), findTimeStep(table) );
	}
	/**Performs a semi-quick calculation to find the date difference between two dates*/
	private int findDateDifference( Date start, Date end, int timestep)
	{
		switch( timestep )
		{
		case 0:
			try{
				Calendar cal1 = Calendar.getInstance();
				Calendar cal2 = Calendar.getInstance();
				cal1.setTime(start);
				cal2.setTime(end);
				int diff = 0;
				// The count is inclusive of both ends, for example the 1st to the 3rd of a month
				// gives 3 days.
				while ((cal1.before(cal2)) || (cal1.equals(cal2)))
					{cal1.add(Calendar.DATE, 1); diff++;}
				return diff;
			}catch(Exception e){}
		case 1:
			try{
				Calendar cal1 = Calendar.getInstance();
				Calendar cal2 = Calendar.getInstance();
				cal1.setTime(start);
				cal2.setTime(end);
				int diff = 0;
				while ((cal1.before(cal2)) || (cal1.equals(cal2)))
					{cal1.add(Calendar.MONTH, 1); diff++;}
				return diff;
			}catch(Exception e){}
		case 2:
			try{
				Calendar cal1 = Calendar.getInstance();
				Calendar cal2 = Calendar.getInstance();
				cal1.setTime(start);
				cal2.setTime(end);
				int diff = 0;
				while ((cal1.before(cal2)) || (cal1.equals(cal2)))
					{cal1.add(Calendar.YEAR, 1); diff++;}
				return diff;
			}catch(Exception e){}
		case 3: return 0;
		}
		return 0;
	}
	/**The list of time step important information tags*/
	private static String[] endTimeTags = {"time_end", "date_end", "dataEnd", "end"};
	
	/**Returns the last date of the data table*/
	public Date getEndTime(int TimeStep) {return getEndTime( tables[TimeStep] );}
	/**Returns the last date of the data table*/
	public Date getEndTime(CSTable table)
	{
		try{
			for( String tag : endTimeTags )//checks certain tags for the important information
				if(table.getInfo().get( tag )!=null)return getDateFormat( table ).parse(table.getInfo().get( tag ));
			int TimeCol = getTimeColumnIndex( table );
			if(TimeCol==-1)return null;
			File file = tableToFile.get(table);
			// Reading the last line avoids going through every row; the time value is taken from
			// the comma separated field at TimeCol.
			if(file!=null)//huge shortcut for large files
			{
				String line = ReverseFileReader.getLastLine( file );
				StringTokenizer tok = new StringTokenizer(line,",");
				int temp = TimeCol;
				while(--temp>0)tok.nextToken();
				return getDateFormat( table ).parse( tok.nextToken() );
			}
			return attemptLongSearchForEndTime(table);
		}catch(Exception e){return attemptLongSearchForEndTime(table);}
	}
	/**A very long search to find the end time of a data table*/
	private Date attemptLongSearchForEndTime(CSTable table)
	{
		try{
			for( String tag : endTimeTags )//checks certain tags for the important information
				if(table.getInfo().get( tag )!=null)return getDateFormat( table ).parse(table.getInfo().get( tag ));
			int TimeCol = getTimeColumnIndex( table );
			if(TimeCol==-1)return null;
			Iterator<String[]> row = table.rows().iterator();
			String[] buff = new String[5];
			while( row.hasNext() ) buff= row.next();
			return getDateFormat( table ).parse( buff[TimeCol] );
		}catch(Exception e){return null;}
	}
	
	/**The list of time step important information tags*/
	private static String[] startTimeTags = {"time_start", "start", "date_start", "dataStart"};
	
	/**Returns the start date of the data table, after any header information*/
	public Date getStartTime(int TimeStep) {return getStartTime( tables[TimeStep] );}
	/**Returns the start date of the data table, after any header information*/
	public Date getStartTime(CSTable table)
	{
		try{
			for( String tag : startTimeTags )
				if(table.getInfo().get( tag )!=null)return getDateFormat( table ).parse(table.getInfo().get( tag ));
			int TimeCol = getTimeColumnIndex( table );
			if(TimeCol==-1)return null;
			Iterator<String[]> row = table.rows().iterator();
			// With no start tag, the start date is the time value of the first row.
			return getDateFormat( table ).parse( row.next()[TimeCol] );
		}catch(Exception e){return null;}
	}
	
	/**A list of all possible tags that denote the date format*/
	private String[] possibleDateFormatTableInfoTags = {
		"date_format",  "DateFormat", "dateformat", "dateFormat", "DATEFORMAT"};
	/**A list of all possible col tags that denote the date format*/
	private String[] possibleDateFormatColumnInfoTags = { "Format", "format", "FORMAT"};
	/**Returns the date format used by the table*/
	private SimpleDateFormat getDateFormat( CSTable table ) throws Exception
	{
		for( String tag : possibleDateFormatTableInfoTags )
			if(table.getInfo().get( tag )!=null)
				return testFormat(new SimpleDateFormat(table.getInfo().get( tag ) ), table);
		int TimeCol = getTimeColumnIndex( table );
		if(TimeCol==-1)return null;
		for( String tag : possibleDateFormatColumnInfoTags )
			if(table.getColumnInfo( TimeCol ).get( tag )!=null)
				return testFormat(new SimpleDateFormat(
					table.getColumnInfo( TimeCol ).get( tag )), table);
		Iterator<String[]> row = table.rows().iterator();
		String[] nextRow = row.next();
		 // With no format tag, the format is taken from the text of the first time value.
		 return DateFormat.getDateFormat(nextRow[TimeCol]);
	}
	/**Tests the date format parse and returns or throws an exception*/
	private SimpleDateFormat testFormat(SimpleDateFormat format, CSTable table) throws Exception
	{
		int timestepcolumn = getTimeColumnIndex( table );
		if( timestepcolumn<0 ) return null;
		Iterator<String[]> row = table.rows().iterator();
		try{
			// Only the first row is used to check that the format parses.
			format.parse(row.next()[timestepcolumn]);
		}catch(Exception e){
			DateFormat.getDateFormat(row.next()[timestepcolumn]);
			throw new Exception("dateFormat not recognized");
		}
		return format;
	}
	//this only returns the time step of the data table
	/**Returns the timeStep used in this specific table in integer form*/
	private int findTimeStep( CSTable table )
	{
		if(	table.getInfo().get("time_unit") !=null )
		{
			if(table.getInfo().get("time_unit").toLowerCase().compareTo("daily")==0)
				return 0;
			if(table.getInfo().get("time_unit").toLowerCase().compareTo("monthly")==0)
				return 1;
			if(table.getInfo().get("time_unit").toLowerCase().compareTo("yearly")==0)
				return 2;
		}
		
		int timestepcolumn = getTimeColumnIndex( table );
		if(timestepcolumn==-1)return 3;
		Iterator<String[]> row = table.rows().iterator();
		String firstTimeString = row.next()[timestepcolumn];
		try
		{
			// The step is the gap between the first row and the first row of the next time step,
			// which lies one land unit count further on.
			Date first = getDateFormat( table ).parse(firstTimeString);
			if(getTimeStepLength( table )>1)
				((TableIterator<?>) row).skip( getTimeStepLength( table )-1 );//goes to the
			//next timestep
			Date second = getDateFormat( table ).parse(row.next()[timestepcolumn]);
			return DateFormat.getTimeStepDifference(first, second);
		}catch( Exception e )
		{
			// If the second date cannot be read, the step is guessed from the first date string
			// alone.
			return DateFormat.guessTimeStep( firstTimeString );// a crude guess from the first date string
		}
	}
	/**
	 * Only tables loaded from a file are listed; others fall back to the long search in
	 * getEndTime.
	 */
	private HashMap<CSTable,File> tableToFile = new HashMap<CSTable,File>();//used for getting the end time
}
