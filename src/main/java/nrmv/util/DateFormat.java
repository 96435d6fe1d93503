/*
 * Works out which date pattern a timestep label uses and parses labels with it. getDateFormat
 * tries the shared daily and monthly patterns, both requiring a leading four-digit year, then the
 * extra patterns in array order, and last the yearly pattern. The first pattern that parses wins.
 * guessTimeStep and getDateSteps build on that choice, and getTimeStepDifference classifies the
 * spacing of two dates.
 */
package nrmv.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DateFormat
{

    public final static SimpleDateFormat DailyDate = new SimpleDateFormat("yyyy-MM-dd");
    public final static SimpleDateFormat MonthlyDate = new SimpleDateFormat("yyyy-MM");
    public final static SimpleDateFormat YearlyDate = new SimpleDateFormat("yyyy");
    /**
     * Tried in array order, so an earlier pattern that parses a string shadows later ones.
     */
    public final static String[] otherDailyFormats = new String[]
    {
        //Add another date format here for comparison
        "yyyy-MM-dd hh:mm",
        "yyyy-MM-dd hh:mm:ss",
        "yyyy-MM-dd'T'HH:mm",
        "yyyy-MM-dd'T'HH:mm:ss",
        "MM-dd-yyyy",
        "MM/dd/yyyy",
        "MM/dd/yy",
        "dd.MM.yyyy"
    };

    public static Date getDateStep(String time)
    {
        try
        {
            // getDateFormat returns null when no pattern fits; the resulting NullPointerException
            // is caught here too, so such labels give null.
            return getDateFormat(time).parse(time);
        } catch (Exception e)
        {
            return null;
        }
    }

    /**
     * The preset formats start with a four-digit year, so that "05-03-2012" is left to the other
     * formats rather than read leniently as the year 5.
     */
    private static String yearFirst(String time) throws ParseException
    {
        if (!time.matches("\\d{4}-.*"))
        {
            throw new ParseException(time, 0);
        }
        return time;
    }

    public static ArrayList<Date> getDateSteps(ArrayList<String> timesteps)
    {
        ArrayList<Date> datesteps = new ArrayList<Date>();

        // A trailing "Summary" entry is removed from the caller's own list before parsing. An
        // empty list throws IndexOutOfBoundsException here.
        if (timesteps.get(timesteps.size() - 1).compareTo("Summary") == 0)
        {
            timesteps.remove(timesteps.size() - 1);
        }

        for (int i = 0; i < timesteps.size(); i++)
        {
            // Labels no pattern fits become null entries, so the result keeps one entry per
            // remaining label.
            datesteps.add(getDateStep(timesteps.get(i)));
        }
        return datesteps;
    }

    public static SimpleDateFormat getDateFormat(String time)
    {
        try
        {
            // SimpleDateFormat.parse(String) need not consume the whole text, so
            // "2012-05-03T10:00" already matches the daily pattern here.
            DailyDate.parse(yearFirst(time));
            return DailyDate;
        } catch (ParseException ea)
        {
            try
            {
                // "2012-05" fails the daily pattern for lack of a day and is taken as monthly.
                MonthlyDate.parse(yearFirst(time));
                return MonthlyDate;
            } catch (ParseException eb)
            {
                for(String string: otherDailyFormats)
                {
                    try
                    {
                        SimpleDateFormat format = new SimpleDateFormat(string);
                        format.parse(time);
                        return format;
                    }
                    catch(Exception e)
                    { }
                }
                try
                {
                    // For "2012" this parses and the length check accepts it, while "20121" parses
                    // but returns null.
                    YearlyDate.parse(time);
                    if (time.length() == 4 || time.length() == 2) //only a four- or two-digit value is taken as a year
                    {
                        return YearlyDate;
                    }
                    else
                    {
                        return null;
                    }
                } catch (Exception e)
                {
                    return null;
                }
            }
        }

    }

    public static int guessTimeStep(String firstTime)
    {
        SimpleDateFormat format = getDateFormat(firstTime);
        // Compares by identity against the shared instances, so any extra pattern and an
        // unparseable label (null) both count as daily (0).
        if (DateFormat.YearlyDate == format)
        {
            return 2;
        }
        else if (DateFormat.MonthlyDate == format)
        {
            return 1;
        }
        return 0;
    }

    /*
     * @return 0 == Daily, 1 == Monthly, 2 == Yearly, 3 otherwise
     */
    public static int getTimeStepDifference(Date date1, Date date2)
    {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);
        // Checked day first, then month, then year. 15 Jan and 15 Feb give 1, and 1 Jan 2012 and 1
        // Jan 2013 give 2, but 31 Jan and 28 Feb give 0 because the days differ.
        if (cal1.get(Calendar.DAY_OF_MONTH) != cal2.get(Calendar.DAY_OF_MONTH))
        {
            return 0;
        } else if (cal1.get(Calendar.MONTH) != cal2.get(Calendar.MONTH))
        {
            return 1;
        } else if (cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR))
        {
            return 2;
        } else
        {
            return 3;
        }
    }
}
