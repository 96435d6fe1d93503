package preprocessor.Util;

import java.io.File;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import ngmf.io.CSTable;
import ngmf.io.DataIO;

////////////////////////////////////////////////////////
// Details of script:
//   Calculates averages/sum of only numeric data and inputs "**********" for NULL values.
//   Collapses all Hrus into one average/sum for that time step and outputs that ONLY if they are days/months/years.
////////////////////////////////////////////////////////
public class Aggregater {
	//////////////////////////////////////////////////////
	// Parameters:
	//   out-Output file for summary, File type
	//   in-input file for summaries, File type
	//   summarytype-type of summary, int, see below for choices (you can type in the number, it's easier)
	//     1-yearly
	//     2-monthly
	//     -1-summary (output all values for whole date range into one value per hrus)
	//   datestep-String form of the date
	//     DailyDate("yyyy-MM-dd")
	//     MonthlyDate(("yyyy-MM")
	//     YearlyDate("yyyy")
	//////////////////////////////////////////////////////
	public static final int AVERAGE_SUMMARY = -1; // averages over the whole date range.

	public static void main(String[] args){
		try {
			File in = new File("C:/Users/sampleuser/Desktop/Testa/Baseline Scenario/yearly_hru.csv");
			File out = new File ("C:/Users/sampleuser/Desktop/Testa/Baseline Scenario/summary_hru.csv");
			CSTable table = DataIO.table(in, "output");
			aggregate(out, table, AVERAGE_SUMMARY,"");
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}

	//Summary operators:
	public static void aggregate(File out, CSTable in, int CalendarField, String df) throws Exception {
		aggregate(out, in, CalendarField, df, false);
	}

	//Summary operators:
	public static void aggregate(File out, CSTable in, int CalendarField, String df, boolean NLeapNonAverageSummary) throws Exception {

		if(!out.exists())
			out.createNewFile();

		//Setup Stream and formatters
		PrintWriter write = new PrintWriter(out);
		// A failure closes the writer, so what was written is kept and the file is let go.
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(df);
			DecimalFormat decimalFormat = new DecimalFormat("#.#####");

			//Write the @T
			//If a date format line exists rewrite it with our date format, otherwise copy the table info as is
			write.write("@T, output\n");
			// Table info is copied as-is, except date format tags, which take the output pattern.
			for(String key : in.getInfo().keySet()){
				if(isDateFormatTag(key)){
					write.write(" " +key + ", \"" + dateFormat.toPattern() + "\"\n");
				}else{
					write.write(" " +key + ", \"" + in.getInfo().get(key) + "\"\n");
				}
			}

			int dateCol = TableTimeUtils.getTimeColumnIndex(in);

			//Write the @H
			//Write ", " followed by the column name
			//the time column is left out when summarizing over the whole date range
			write.write("@H");
			int count = 1;
			do{
				// The time column is dropped from the header only for a whole-range summary; the
				// do-while always writes column 1, even in a single-column table.
				if(dateCol != count || CalendarField != AVERAGE_SUMMARY)
					write.write(", " + in.getColumnName(count));
				count++;
			}while(count < in.getColumnCount());
			write.write("\n");

			//Put the column info next
			//Does a sort of grid format, starting with tags and then going column by column for each tag
			for(String key : in.getColumnInfo(1).keySet()){
				write.write(" " + key);
				for(int i = 1; i < in.getColumnCount() ; i++){

					if(dateCol != i || CalendarField != AVERAGE_SUMMARY){ //If it's the time column of a whole range summary then we don't want it
						if(isDateFormatColumnInfoTag(key) && dateCol == i){ //if it's a date format tag for the time column then write in our set date format
							write.write(", " +dateFormat.toPattern());
						}else{ //if it's not then continue to print out the col info tag
							write.write(", " + in.getColumnInfo(i).get(key));
						}
					}
				}

				write.write("\n");
			}



			//prep for averager, These are variables that you may want change at some time:
			int LUColumn = TableLandunitUtils.getLandUnitColumnIndex(in);
			int timeColumn = TableTimeUtils.getTimeColumnIndex(in);

			//Prep for comming loop:
			Iterator<String[]> rows = in.rows().iterator();
			int landUnitCount = TableLandunitUtils.attemptToFindLandUnitCount(in);
			ArrayList<String> lus = TableLandunitUtils.getLandUnits(in, landUnitCount);
			ArrayList<Date> dates = DateFormat.getDateSteps(getTimeStep(in));
			TableTimeUtils.findTimeStep(in);
			double[][] summedValues;
			double[][] averageOffset;
			if(LUColumn == -1){
				// Without a land unit id column only the first column and the time column are
				// excluded, so there are two fewer value slots than columns.
				summedValues = new double[landUnitCount][in.getColumnCount()-2];
				averageOffset = new double[landUnitCount][in.getColumnCount()-2];
			}else{
				// With a land unit id column that column is excluded too, leaving three fewer slots
				// than columns.
				summedValues = new double[landUnitCount][in.getColumnCount()-3];
				averageOffset = new double[landUnitCount][in.getColumnCount()-3];
			}

			int dateCount = -1;
			int unitsInTimeStep = 0;
			int landUnitCurrentCount = 0;
			Calendar Prev = Calendar.getInstance();
			Calendar Curr = Calendar.getInstance();
			int firstUsableDate = 0;
			int lastUsableDate = dates.size();

			// The first and last usable dates are fixed at 0 and dates.size(), so this branch runs
			// whenever dates is non-empty; an empty date list deletes the output file and returns.
			if(firstUsableDate != -1 && lastUsableDate != -1 && lastUsableDate > firstUsableDate)
			{
				// Rows are skipped in whole time steps: firstUsableDate times landUnitCount rows.
				rows = in.rows(firstUsableDate* landUnitCount).iterator();
				List<Date> usable = dates.subList(firstUsableDate, lastUsableDate);
				dates = new ArrayList<Date>();
				for(int i = 0; i < usable.size(); i++)
				{
					dates.add(usable.get(i));
				}
			}
			else
			{
				write.flush();
				write.close();
				write = null;

				out.delete();
				return;
			}
			String value = "";
			String missing = "**********";

			//This is where we calculate the data
			//It will also calculate averages
			while(rows.hasNext())
			{
				//Get Row
				String[] row = rows.next();
				int temp = 0;

				//Skip over Landuint Columns (we handle them separately)
				for(int i = 1; i < row.length; i++)
				{
					if(i != LUColumn && i != timeColumn)
					{

						//if there is a non-numeric column that is not averaged (like Null or string data)
						value = row[i];
						try{

							// Parsing comes before the missing-marker check, so "**********" throws
							// NumberFormatException and is counted as a gap in averageOffset rather
							// than added.
							double dubVal = Double.valueOf(value);

							//if it's not a missing value continue else count offset
							if(value.equals(missing) == false) {
								//Add data
								summedValues[landUnitCurrentCount][temp]+= dubVal;
							}
						}catch(NumberFormatException ex){

							//if it's a NAN adjust the rolling average, since the count will include this point but it actually isn't there
							averageOffset[landUnitCurrentCount][temp]-=1;
						}
						//Make sure to change our "col" counter for our summedValues array
						temp++;
					}
				}
				landUnitCurrentCount ++;
				// Rows are assumed to cycle through every land unit in a fixed order per time step; a
				// step with fewer rows would shift every later row onto the wrong unit.
				if(landUnitCurrentCount > landUnitCount-1){
					unitsInTimeStep++;	//represents time
					dateCount++;
					//Keep looping until we find a user specified date step and we're at the beginning of a new time step:
					if(dateCount < dates.size()-1 && CalendarField == AVERAGE_SUMMARY)
					{
						landUnitCurrentCount = 0;
						continue;
					}

					Prev.setTime(dates.get(dateCount));
					if(dateCount < dates.size()-1)
						Curr.setTime(dates.get(dateCount+1));


					// A bucket is written at the last date, when the calendar field increases, or when
					// the next date starts a new month or year. For example, with MONTH and dates
					// 2000-01-31 then 2000-02-01, the January sums are written.
					if(dateCount >= dates.size() -1
							|| Curr.get(CalendarField) > Prev.get(CalendarField)
							|| (CalendarField == Calendar.MONTH &&  Curr.get(Calendar.DAY_OF_MONTH) == 1)
							|| (CalendarField == Calendar.DAY_OF_YEAR &&  Curr.get(Calendar.DAY_OF_YEAR) == 1)
							|| (CalendarField == Calendar.YEAR &&  Curr.get(Calendar.DAY_OF_YEAR) == 1)){


						//iterate through HRUs:
						for(int i = 0; i < summedValues.length; i++){

							// if it's an unknown land unit type (no id given) and not a summary of the whole range then we give the date
							if(LUColumn == -1 && CalendarField != AVERAGE_SUMMARY){
								write.write("," + dateFormat.format(dates.get(dateCount)));
							} else if(LUColumn != -1){
								// if it's an known landunit type and it's a time slice corresponding to a date
								if(CalendarField != AVERAGE_SUMMARY){
									write.write("," + dateFormat.format(dates.get(dateCount)) + "," + lus.get(i));
								}else{
									write.write("," + lus.get(i));
								}
							}

							//iterate though each value we're adding up for each HRU
							for(int j = 0; j < summedValues[i].length; j++){

								//check for NAN data
								if(averageOffset[i][j] + unitsInTimeStep > 0){

									// When the flag is set the total is written instead of the
									// average.
									if(!NLeapNonAverageSummary)
										//Calculate average
										summedValues[i][j] /= (averageOffset[i][j] + unitsInTimeStep);

									//apply formatting (if it's null don't bother)
									if(decimalFormat == null)
										write.write("," + summedValues[i][j]);
									else
										write.write("," + decimalFormat.format(summedValues[i][j]));

								}else{
									//if there's nothing, put in the missing value marker
									write.write("," + missing);
								}

								//reset summedValue
								summedValues[i][j] = 0;
								// Both accumulators are cleared per cell so the next bucket starts
								// from zero.
								averageOffset[i][j] = 0;
							}
							write.write("\n");
						}
						//reset unitsInTimeStep
						unitsInTimeStep = 0;
					}

					// Ends after the last known date even if the table has more rows.
					if(dateCount >= dates.size()-1)
						break;

					//reset landUnitCurrentCount
					landUnitCurrentCount =0;
				}
			}
		} catch (Exception e) {
			write.close();
			throw e;
		}

		//Close the appropiate files
		write.flush();
		write.close();
		write = null;
	}

	private static boolean isDateFormatColumnInfoTag(String key){
		for (String tag : TableTimeUtils.possibleDateFormatColumnInfoTags){
			if (tag.toLowerCase().equals(key.toLowerCase())){
				return true;
			}
		}
		return false;
	}

	private static boolean isDateFormatTag(String key){
		for (String tag : TableTimeUtils.possibleDateFormatTableInfoTags){
			if (tag.toLowerCase().equals(key.toLowerCase())){
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the index after the last date that ends a month (or a year), -1 if none is found, or
	 * the list size for other steps.
	 */
	private static int getLastUsableDate(ArrayList<Date> dates, int timestep, TimeStep current)
	{
		if(timestep == Calendar.MONTH)
		{
			Calendar c = Calendar.getInstance();
			for(int i = dates.size()-1; i >=0; i--)
			{
				c.setTime(dates.get(i));
				if(c.getActualMaximum(Calendar.DAY_OF_MONTH) == c.get(Calendar.DAY_OF_MONTH))
				{
					return i+1;
				}
			}
			return -1;
		}
		else if(timestep == Calendar.YEAR){
			Calendar c = Calendar.getInstance();
			for(int i = dates.size()-1; i >=0; i--)
			{
				c.setTime(dates.get(i));
				if(c.getActualMaximum(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)
						&& current == TimeStep.Daily)
				{
					return i+1;
				}

				// Calendar months run 0 to 11, so this matches December for monthly input.
				if(c.getActualMaximum(Calendar.MONTH) == c.get(Calendar.MONTH)
						&& current == TimeStep.Monthly)
				{
					return i+1;
				}
			}
			return -1;
		}

		return dates.size();
	}

	/**
	 * Returns the index of the first date that starts a month (or a year), -1 if none is found, or
	 * 0 for other steps.
	 */
	private static int getFirstUsableDate(ArrayList<Date> dates, int timestep, TimeStep current)
	{
		if(timestep == Calendar.MONTH)
		{
			Calendar c = Calendar.getInstance();
			for(int i = 0; i < dates.size(); i++)
			{
				c.setTime(dates.get(i));
				if(c.getMinimum(Calendar.DAY_OF_MONTH) == c.get(Calendar.DAY_OF_MONTH))
				{
					return i;
				}
			}
			return -1;
		}
		else if(timestep == Calendar.YEAR){
			Calendar c = Calendar.getInstance();
			for(int i = 0; i < dates.size(); i++)
			{
				c.setTime(dates.get(i));
				if(c.getMinimum(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)
						&& current == TimeStep.Daily)
				{
					return i;
				}

				if(c.getMinimum(Calendar.MONTH) == c.get(Calendar.MONTH)
						&& current == TimeStep.Monthly)
				{
					return i;
				}
			}
			return -1;
		}

		return 0;
	}

	/**
	 * Rebuilds the date labels from the start time and step count instead of reading the time
	 * column; an unknown step returns an empty list.
	 */
	private static ArrayList<String> getTimeStep(CSTable table)
	{
		TimeStep summary = TableTimeUtils.findTimeStep(table);
		GregorianCalendar date;
		switch(summary)
		{
		case Daily:
			ArrayList<String> days = new ArrayList<String>();
			date = new GregorianCalendar();
			date.setTime(TableTimeUtils.getStartTime(table));
			for(int steps = TableTimeUtils.getNumberOfTimeSteps(table); steps != 0; steps--)
			{
				days.add(DateFormat.DailyDate.format(date.getTime()));
				// roll does not carry into larger fields, so the month and year are advanced by
				// hand when the day wraps to 1.
				date.roll(Calendar.DAY_OF_MONTH, true);

				if(date.get(Calendar.DAY_OF_MONTH) == 1)
				{
					date.roll(Calendar.MONTH, true);
					if(date.get(Calendar.MONTH) == 0)
					{
						date.roll(Calendar.YEAR, true);
					}
				}
			}
			return days;
		case Monthly:
			ArrayList<String> months = new ArrayList<String>();
			date = new GregorianCalendar();
			date.setTime(TableTimeUtils.getStartTime(table));
			for(int steps = TableTimeUtils.getNumberOfTimeSteps(table); steps != 0; steps--)
			{
				months.add(DateFormat.MonthlyDate.format(date.getTime()));
				date.roll(Calendar.MONTH, true);
				if(date.get(Calendar.MONTH) == 0)
				{
					date.roll(Calendar.YEAR, true);
				}
			}
			return months;
		case Yearly:
			ArrayList<String> years = new ArrayList<String>();
			date = new GregorianCalendar();
			date.setTime(TableTimeUtils.getStartTime(table));
			for(int steps = TableTimeUtils.getNumberOfTimeSteps(table); steps != 0; steps--)
			{
				years.add(DateFormat.YearlyDate.format(date.getTime()));
				date.roll(Calendar.YEAR, true);
			}
			return years;
		}

		return new ArrayList<String>();
	}
}
