package nrmv.datastore.retrieval;

import java.io.File;
import java.util.Arrays;

import nrmv.datastore.datafile.DataFile;

public class DataFileRecovery {

	/**
	 * Returns true only when every one of the eight files is present at the end; the daily files
	 * DH and DR are required, and missing files are derived in order daily to monthly to yearly to
	 * summary.
	 */
	public static boolean createAverageFiles(DataFile DH, DataFile MH, DataFile YH, DataFile SH, DataFile DR, DataFile MR, DataFile YR, DataFile SR, File directory) {

		try {

			if (DH == null || DR == null)
				return false;
			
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
			e.printStackTrace();
			return false;
		}

		if (!(DH == null || MH == null || YH == null || SH == null || DR == null || MR == null || YR == null || SR == null))
			return true;
		else
			return false;
	}

	private static DataFile averageSummaryFromYearly(DataFile summary, File directory) {

		/****** yearly to summary ******/
		return null;
	}

	private static DataFile averageYearlyFromMonthly(DataFile monthly, File directory) throws Exception {

		/****** monthly to yearly ******/
		return null;
	}

	private static DataFile averageMonthlyFromDaily(DataFile daily, File directory) throws Exception {

		/****** daily to monthly ******/
		return null;
	}

	public static void main(String[] args) {

		try {
			int rows = 2;
			double[] dou = new double[rows];
			System.out.println(Arrays.toString(dou));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
