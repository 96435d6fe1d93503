package preprocessor.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DateFormat {

	public static final SimpleDateFormat DailyDate = new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat MonthlyDate = new SimpleDateFormat("yyyy-MM");
	public static final SimpleDateFormat YearlyDate = new SimpleDateFormat("yyyy");
	public static final String[] otherDailyFormats = new String[]{
			"yyyy-MM-dd hh:mm",
			"yyyy-MM-dd hh:mm:ss",
			"yyyy-MM-dd'T'HH:mm",
			"yyyy-MM-dd'T'HH:mm:ss",
			"yyyy M d H m s",
			"MM-dd-yyyy",
			"MM/dd/yyyy",
			"MM/dd/yy",
			"dd.MM.yyyy",
	};

	/**
	 * Takes a timestep, interprets it and spits out a date that represents that time.
	 */
	public static Date getDateStep(String time){
		try{
			return getDateFormat(time).parse(time);
		}catch (Exception e) {
			return null;
		}
	}

	/**
	 * Takes a list of timesteps, parses each one to see the time step they're trying to represent and spits out a Date Object using that dateformat
	 */
	public static ArrayList<Date> getDateSteps(ArrayList<String> timesteps){
		ArrayList<Date> datesteps = new ArrayList<Date>();

		// A trailing "Summary" row is removed from the caller's list as well, since the list is
		// changed in place; an empty list throws here.
		if(timesteps.get(timesteps.size() - 1).compareTo("Summary") == 0)
		{
			timesteps.remove(timesteps.size()-1);
		}

		for(int i = 0; i < timesteps.size(); i++)
		{
			// A string no format accepts adds null to the list.
			datesteps.add(getDateStep(timesteps.get(i)));
		}

		return datesteps;
	}

	/**
	 * Formats are tried in order: daily, monthly, the other daily patterns, then yearly. Order
	 * matters because SimpleDateFormat.parse accepts a matching prefix, so "2012-05-03" must be
	 * tried as daily before monthly would also accept it.
	 */
	public static SimpleDateFormat getDateFormat(String time){
		try{
			//FIRST try the preset formats:
			DailyDate.parse(yearFirst(time));
			return DailyDate;
		}catch(ParseException dailyError){
			try{
				MonthlyDate.parse(yearFirst(time));
				return MonthlyDate;
			}catch(ParseException monthlyError){
				//THEN try each one of the daily formats in our formats array:
				for(String pattern : otherDailyFormats){
					try{
						SimpleDateFormat format = new SimpleDateFormat(pattern);
						format.parse(time);
						return format;
					}catch(Exception e){
						//Do nothing keep looping
					}
				}
				try{
					YearlyDate.parse(time);
					// The yearly pattern is lenient about the text that follows, so only a 4- or
					// 2-character string is accepted as a year.
					if(time.length() == 4 || time.length() == 2)
						return YearlyDate;
					else
						return null;
				}catch (Exception e) {
					//No other parsing is plausible
					return null;
				}
			}

		}
	}

	/**
	 * The preset formats start with a four-digit year, so that "05-03-2012" is left to the other
	 * formats rather than read leniently as the year 5.
	 */
	private static String yearFirst(String time) throws ParseException {
		if(!time.matches("\\d{4}-.*"))
			throw new ParseException(time, 0);
		return time;
	}

	/**
	 * Guesses the TimeStep based on a given string.
	 * So if 1/1/2012 is given Daily Timestep (TimeStep.Daily) will be given back
	 */
	public static TimeStep guessTimeStep(String firstTime)
	{
		SimpleDateFormat format = getDateFormat(firstTime);

		// These are reference comparisons, and they work because getDateFormat returns the shared
		// instances for these two formats.
		if(YearlyDate == format)
			return TimeStep.Yearly;
		else if (MonthlyDate == format)
			return TimeStep.Monthly;
		return TimeStep.Daily;
	}

	/**
	 * Returns the first difference in time.  Useful for determining what kind of timescale a set of dates is.
	 * So if we found that the first difference was a month in a set of dates and all of them were the first moment of every month
	 * then the result would most likely be TimeStep.Monthly.
	 */
	public static TimeStep getTimeStepDifference(Date date1, Date date2)
	{
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();

		cal1.setTime(date1);
		cal2.setTime(date2);

		if(cal1.get(Calendar.DAY_OF_MONTH) != cal2.get(Calendar.DAY_OF_MONTH))
			return TimeStep.Daily;

		if(cal1.get(Calendar.MONTH) != cal2.get(Calendar.MONTH))
			return TimeStep.Monthly;

		if(cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR))
			return TimeStep.Yearly;
		return TimeStep.Summary;
	}
}
