/*
 * Helpers for the AgES-W preprocessing run: a file filter that selects known output CSVs, two
 * methods that detect and insert a type row in a file's header section, and the aggregation that
 * derives monthly, yearly and summary tables from each daily table. The caller filters the files,
 * asks needsType, passes getType's code to addType, and only then calls aggregate. Files are
 * edited in place through a temporary copy, and derived files that already exist are left
 * untouched.
 */
package preprocessor.ageswpreprocessor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Calendar;

import javax.swing.JOptionPane;

import nrmv.resources.Properties;

import preprocessor.Util.Aggregater;
import preprocessor.Util.TableExtractor;

import ngmf.io.CSTable;

public class AgesWOutputHelper {

	/**
	 * Accepts only names ending in .csv whose base name, with the last extension cut off, is in
	 * the configured list of AgES-W file names; for example daily_hru.csv is tested as daily_hru.
	 */
	public static final FileFilter filter = new FileFilter() {

		@Override
		public boolean accept(File pathname) {
			String name = pathname.getName();
			if (!name.endsWith(".csv")) {
				return false;
			}
			name = name.substring(0, name.lastIndexOf("."));
			return Properties.AgESWFileNames.contains(name);
		}
	};

	public static boolean addType(File file, String type) {
		try {
			// The temp file is made in the same directory so the final rename stays within that
			// directory.
			File tmp = File.createTempFile("tmp", ".csv", file.getParentFile());

			BufferedReader reader = new BufferedReader(new FileReader(file));
			BufferedWriter writer = new BufferedWriter(new FileWriter(tmp));

			String line = reader.readLine();

			// Lines before @T are discarded; with no @T line, readLine returns null and trim
			// throws, ending in the catch with false.
			while (!line.trim().startsWith("@T")) {
				line = reader.readLine();
			}
			writer.write(line + "\n");

			writer.write(" type, " + type + "\n");

			// Type lines are only dropped in the header section, so a data row starting with type
			// after @H is kept.
			boolean beforeAtH = true;

			while (line != null) {
				line = reader.readLine();

				if (line == null) {
					break;
				}

				if (beforeAtH && line.trim().toLowerCase().startsWith("type")) {
					continue;
				}

				if (line.trim().startsWith("@H")) {
					beforeAtH = false;
				}

				writer.write(line);
				writer.newLine();
			}
			writer.flush();
			reader.close();
			writer.close();

			file.delete();
			tmp.renameTo(file);

			return true;

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

		return false;
	}

	/**
	 * Maps a file's base name to the short type code that addType writes. The daily, monthly_,
	 * yearly_ and summary_ names of one family share one code, so monthly_hruNP.csv gives hruNP,
	 * and a non-CSV or unlisted name gives an empty string.
	 */
	public static String getType(File file) {
		String name = file.getName();
		if (!name.endsWith(".csv")) {
			return "";
		}

		name = name.substring(0, name.lastIndexOf("."));

		if (name.equals("Catchment_Crop_Growth") || name.equals("monthly_cCG")
				|| name.equals("yearly_cCG") || name.equals("summary_cCG")) {
			return "cCG";
		}

		if (name.equals("Catchment_HRU") || name.equals("monthly_cHRU")
				|| name.equals("yearly_cHRU") || name.equals("summary_cHRU")) {
			return "cHRU";
		}

		if (name.equals("Catchment_Nitrogen_Mass_Balance")
				|| name.equals("monthly_cNMB")
				|| name.equals("yearly_cNMB")
				|| name.equals("summary_cNMB")) {
			return "cNMB";
		}

		if (name.equals("Catchment_Nitrogen_Pool") || name.equals("monthly_cNP")
				|| name.equals("yearly_cNP") || name.equals("summary_cNP")) {
			return "cNP";
		}

		if (name.equals("Catchment_Reach") || name.equals("monthly_cReach")
				|| name.equals("yearly_cReach") || name.equals("summary_cReach")) {
			return "cReach";
		}

		if (name.equals("Catchment_Water_Mass_Balance")
				|| name.equals("monthly_cWMB")
				|| name.equals("yearly_cWMB") || name.equals("summary_cWMB")) {
			return "cWMB";
		}

		if (name.equals("daily_hru") || name.equals("monthly_hru")
				|| name.equals("yearly_hru") || name.equals("summary_hru")) {
			return "HRU";
		}

		if (name.equals("daily_reach") || name.equals("monthly_reach")
				|| name.equals("yearly_reach") || name.equals("summary_reach")) {
			return "Reach";
		}

		if (name.equals("HRU_Crop_Growth") || name.equals("monthly_hruCG")
				|| name.equals("yearly_hruCG") || name.equals("summary_hruCG")) {
			return "hruCG";
		}

		if (name.equals("HRU_Nitrogen_Mass_Balance")
				|| name.equals("monthly_hruNMB")
				|| name.equals("yearly_hruNMB")
				|| name.equals("summary_hruNMB")) {
			return "hruNMB";
		}

		if (name.equals("HRU_Nitrogen_Pool") || name.equals("monthly_hruNP")
				|| name.equals("yearly_hruNP") || name.equals("summary_hruNP")) {
			return "hruNP";
		}

		if (name.equals("HRU_Water_Mass_Balance")
				|| name.equals("monthly_hruWMB")
				|| name.equals("yearly_hruWMB")
				|| name.equals("summary_hruWMB")) {
			return "hruWMB";
		}

		return "";
	}

	public static boolean needsType(File file) {
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line = reader.readLine();

			while (!line.trim().startsWith("@T")) {
				line = reader.readLine();
			}

			while (line != null) {

				line = reader.readLine();
				if (line == null) {
					break;
				}

				if (line.trim().toLowerCase().startsWith("type")) {
					reader.close();
					return false;
				}

				if (line.trim().startsWith("@H")) {
					reader.close();
					return true;
				}
			}
			throw new Exception();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, file.getName()
					+ " appears to be corrupt", "Error", JOptionPane.ERROR_MESSAGE);
		}
		return false;
	}

	/**
	 * Runs aggregateHelper once per AgES-W output family, twelve in all, building each family's
	 * daily, monthly, yearly and summary paths in the given directory from the configured names
	 * and extension.
	 */
	public static void aggregate(File directory, boolean monthlyAndYearly) {

		String path = directory.getAbsolutePath() + File.separator;

		aggregateHelper(new File(path + Properties.ageswdailycCG + Properties.fileExtension),
				new File(path + Properties.ageswmonthlycCG + Properties.fileExtension),
				new File(path + Properties.ageswyearlycCG + Properties.fileExtension),
				new File(path + Properties.ageswsummarycCG + Properties.fileExtension), monthlyAndYearly);

		aggregateHelper(new File(path + Properties.ageswdailycHRU + Properties.fileExtension),
				new File(path + Properties.ageswmonthlycHRU + Properties.fileExtension),
				new File(path + Properties.ageswyearlycHRU + Properties.fileExtension),
				new File(path + Properties.ageswsummarycHRU + Properties.fileExtension), monthlyAndYearly);

		aggregateHelper(new File(path + Properties.ageswdailycNMB + Properties.fileExtension),
				new File(path + Properties.ageswmonthlycNMB + Properties.fileExtension),
				new File(path + Properties.ageswyearlycNMB + Properties.fileExtension),
				new File(path + Properties.ageswsummarycNMB + Properties.fileExtension), monthlyAndYearly);

		aggregateHelper(new File(path + Properties.ageswdailycNP + Properties.fileExtension),
				new File(path + Properties.ageswmonthlycNP + Properties.fileExtension),
				new File(path + Properties.ageswyearlycNP + Properties.fileExtension),
				new File(path + Properties.ageswsummarycNP + Properties.fileExtension), monthlyAndYearly);

		aggregateHelper(new File(path + Properties.ageswdailycReach + Properties.fileExtension),
				new File(path + Properties.ageswmonthlycReach + Properties.fileExtension),
				new File(path + Properties.ageswyearlycReach + Properties.fileExtension),
				new File(path + Properties.ageswsummarycReach + Properties.fileExtension), monthlyAndYearly);

		aggregateHelper(new File(path + Properties.ageswdailycWMB + Properties.fileExtension),
				new File(path + Properties.ageswmonthlycWMB + Properties.fileExtension),
				new File(path + Properties.ageswyearlycWMB + Properties.fileExtension),
				new File(path + Properties.ageswsummarycWMB + Properties.fileExtension), monthlyAndYearly);

		aggregateHelper(new File(path + Properties.ageswdailyHRU + Properties.fileExtension),
				new File(path + Properties.ageswmonthlyHRU + Properties.fileExtension),
				new File(path + Properties.ageswyearlyHRU + Properties.fileExtension),
				new File(path + Properties.ageswsummaryHRU + Properties.fileExtension), monthlyAndYearly);

		aggregateHelper(new File(path + Properties.ageswdailyReach + Properties.fileExtension),
				new File(path + Properties.ageswmonthlyReach + Properties.fileExtension),
				new File(path + Properties.ageswyearlyReach + Properties.fileExtension),
				new File(path + Properties.ageswsummaryReach + Properties.fileExtension), monthlyAndYearly);

		aggregateHelper(new File(path + Properties.ageswdailyhruCG + Properties.fileExtension),
				new File(path + Properties.ageswmonthlyhruCG + Properties.fileExtension),
				new File(path + Properties.ageswyearlyhruCG + Properties.fileExtension),
				new File(path + Properties.ageswsummaryhruCG + Properties.fileExtension), monthlyAndYearly);

		aggregateHelper(new File(path + Properties.ageswdailyhruNMB + Properties.fileExtension),
				new File(path + Properties.ageswmonthlyhruNMB + Properties.fileExtension),
				new File(path + Properties.ageswyearlyhruNMB + Properties.fileExtension),
				new File(path + Properties.ageswsummaryhruNMB + Properties.fileExtension), monthlyAndYearly);

		aggregateHelper(new File(path + Properties.ageswdailyhruNP + Properties.fileExtension),
				new File(path + Properties.ageswmonthlyhruNP + Properties.fileExtension),
				new File(path + Properties.ageswyearlyhruNP + Properties.fileExtension),
				new File(path + Properties.ageswsummaryhruNP + Properties.fileExtension), monthlyAndYearly);

		aggregateHelper(new File(path + Properties.ageswdailyhruWMB + Properties.fileExtension),
				new File(path + Properties.ageswmonthlyhruWMB + Properties.fileExtension),
				new File(path + Properties.ageswyearlyhruWMB + Properties.fileExtension),
				new File(path + Properties.ageswsummaryhruWMB + Properties.fileExtension), monthlyAndYearly);

	}

	/**
	 * Builds the missing derived tables for one family, and does nothing when the daily file is
	 * absent. An exception is printed and stops only this family, since aggregate makes a separate
	 * call for each.
	 */
	private static void aggregateHelper(File daily, File monthly, File yearly,
			File summary, boolean monthlyAndYearly) {
		try {

			if (daily.exists()) {
				CSTable table = TableExtractor.extractTable(daily);

				// Each level is built from the one below it: monthly from the daily table with
				// MONTH and yyyy-MM, and yearly from the monthly file read back from disk with
				// YEAR and yyyy. Files already on disk are never regenerated.
				if (monthlyAndYearly) {
					if (!monthly.exists()) {
						Aggregater.aggregate(monthly, table, Calendar.MONTH, "yyyy-MM");
					}
					// Checking monthly.exists() after the call means yearly is built only when a
					// monthly file is on disk, whether just written or left from an earlier run.
					if (monthly.exists() && !yearly.exists()) {
						Aggregater.aggregate(yearly, TableExtractor.extractTable(monthly), Calendar.YEAR, "yyyy");
					}
				}

				// The summary is built even when monthly and yearly were declined, from the
				// coarsest table available: yearly first, then monthly, then the daily table
				// already in memory.
				if (!summary.exists()) {
					if (yearly.exists()) {
						Aggregater.aggregate(summary, TableExtractor.extractTable(yearly), Aggregater.AVERAGE_SUMMARY, "");
					} else if (monthly.exists()) {
						Aggregater.aggregate(summary, TableExtractor.extractTable(monthly), Aggregater.AVERAGE_SUMMARY, "");
					} else {
						Aggregater.aggregate(summary, table, Aggregater.AVERAGE_SUMMARY, "");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
