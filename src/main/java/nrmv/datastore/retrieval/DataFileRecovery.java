/*
 * Fills in missing monthly, yearly and summary DataFiles from the two daily ones by aggregating
 * each level from the level below: daily to monthly, monthly to yearly, yearly to summary. Each
 * step writes into an AgES-W file in the given directory, which derivedFile selects by name prefix
 * and data type. The step then wraps that file as a new DataFile. main only prints a zeroed array.
 */
package nrmv.datastore.retrieval;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

import nrmv.datastore.datafile.DataFile;
import nrmv.resources.Properties;

import preprocessor.Util.Aggregater;
import preprocessor.ageswpreprocessor.AgesWOutputHelper;

public class DataFileRecovery {

	public static boolean createAverageFiles(DataFile DH, DataFile MH, DataFile YH, DataFile SH, DataFile DR, DataFile MR, DataFile YR, DataFile SR, File directory) {

		try {

			// Both daily files are required because each chain of derived files starts from them.
			if (DH == null || DR == null)
				return false;
			
			// The order matters: the yearly steps use the monthly results, and the summary steps
			// use the yearly ones. A file that is passed in is used as given.
			if (MH == null)
				MH = averageMonthlyFromDaily(DH, directory);
			
			if (MR == null)
				MR = averageMonthlyFromDaily(DR, directory);
			
			if (YH == null)
				YH = averageYearlyFromMonthly(MH, directory);
			
			if (YR == null)
				YR = averageYearlyFromMonthly(MR, directory);
			
			if (SH == null)
				SH = averageSummaryFromYearly(YH, directory);
			
			if (SR == null)
				SR = averageSummaryFromYearly(YR, directory);

		} catch (Exception e) {
			// Any failure stops the remaining steps and reports false.
			e.printStackTrace();
			return false;
		}

		// True only when all eight files are set.
		if (!(DH == null || MH == null || YH == null || SH == null || DR == null || MR == null || YR == null || SR == null))
			return true;
		else
			return false;
	}

	private static DataFile averageSummaryFromYearly(DataFile summary, File directory) throws Exception {

		/****** yearly to summary ******/
		File out = derivedFile(summary, "summary_", directory);
		// The summary is built from the yearly table with AVERAGE_SUMMARY and an empty date
		// pattern.
		Aggregater.aggregate(out, summary.getTable(DataLoader.YEARLY), Aggregater.AVERAGE_SUMMARY, "");
		return new DataFile(out);
	}

	private static DataFile averageYearlyFromMonthly(DataFile monthly, File directory) throws Exception {

		/****** monthly to yearly ******/
		File out = derivedFile(monthly, "yearly_", directory);
		// Grouped by Calendar.YEAR with a "yyyy" pattern for the monthly table.
		Aggregater.aggregate(out, monthly.getTable(DataLoader.MONTHLY), Calendar.YEAR, "yyyy");
		return new DataFile(out);
	}

	private static DataFile averageMonthlyFromDaily(DataFile daily, File directory) throws Exception {

		/****** daily to monthly ******/
		File out = derivedFile(daily, "monthly_", directory);
		// Grouped by Calendar.MONTH with a "yyyy-MM" pattern for the daily table.
		Aggregater.aggregate(out, daily.getTable(DataLoader.DAILY), Calendar.MONTH, "yyyy-MM");
		return new DataFile(out);
	}

	/**
	 * The AgES-W file in the directory that holds the data's type at the step the prefix names,
	 * e.g. monthly_hru.csv for HRU data.
	 */
	private static File derivedFile(DataFile data, String prefix, File directory) throws Exception {
		// Names are tried in list order, and the first match wins.
		for (String name : Properties.AgESWFileNames) {
			File file = new File(directory, name + Properties.fileExtension);
			// The type is read from the file on disk and must equal the source data's type.
			if (name.startsWith(prefix) && AgesWOutputHelper.getType(file).equals(data.getType()))
				return file;
		}
		// If no file matches, an exception is thrown, which createAverageFiles turns into false.
		throw new Exception("No " + prefix + " file for type " + data.getType());
	}

	public static void main(String[] args) {

		try {
			int rows = 2;
			// A new double array holds zeros, so this prints [0.0, 0.0].
			double[] dou = new double[rows];
			System.out.println(Arrays.toString(dou));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
