/*
 * Computes descriptive statistics and model-fit measures over SpreadSheet data and returns them as
 * new SpreadSheets. getFullAnalysis turns each column into seven statistics: average, maximum,
 * minimum, median, variance, standard deviation and skew, one result row per statistic.
 * getModelAnalysis takes the first series as observed values and scores each later series against
 * it with nine error measures plus the same seven statistics. The per-column helpers read the
 * input between paired flipAxis calls. Variance needs the averages first, and skew needs the
 * average, median and standard deviation.
 */
package nrmv.statistics;

import java.util.ArrayList;
import java.util.Arrays;

import nrmv.datastore.DataStoreManipulation;
import nrmv.datastore.SpreadSheet;
import nrmv.spreadsheet.Table;

public class StatisticalAnalyzer {

	/** Constructor
	 * Makes statistical analyzer
	 */
	public StatisticalAnalyzer(){
		
	}
	
	/** getSelectedAnalysis
	 * Returns a statistical analysis of the selected data.
	 * @param sheet
	 * @return the analysis as a SpreadSheet
	 * @throws Exception
	 */
	public SpreadSheet getSelectedAnalysis(Table sheet) throws Exception {
		// Copies only the selected cells into a fresh store and analyses that; any exception from
		// the extraction propagates to the caller.
		Table newSheet = new Table(DataStoreManipulation.extractSelectedSheet(sheet));
		return getFullAnalysis(newSheet);
	}

	public SpreadSheet getAllHRUStats(SpreadSheet store) {
		// Rows 0 to 6 of this result are the seven statistics in getFullAnalysis order, which
		// getModelAverages relies on.
		SpreadSheet fullAnalysis = getFullAnalysis(store);
		double[] average = getModelAverages(fullAnalysis);
		fullAnalysis.flipAxis();
		// The seven-value summary goes in at index 0 of the flipped data, and its header at index
		// 0 of the row headers, so it comes before the per-column entries once flipped back.
		fullAnalysis.getData().add(0,average);
		fullAnalysis.getRowHeaders().add(0, "Average over Land Units");
		fullAnalysis.flipAxis();
		return fullAnalysis;	
	}
	
	/**
	 * Reduces each statistic row across all columns: the largest of the maxima, the smallest of
	 * the minima, and the mean of every other row. Example: a Maximum row of {4, 9, 2} gives
	 * result[1] = 9, and an Average row of {1, 2, 3} gives result[0] = 2. Median, variance,
	 * standard deviation and skew are averaged, not recomputed from raw values.
	 */
	public double[] getModelAverages(SpreadSheet analysis) {
		double[] result = new double[7];
		result[0] = getAverage(analysis.getData().get(0));
		result[1] = getMax(analysis.getData().get(1));
		result[2] = getMin(analysis.getData().get(2));
		result[3] = getAverage(analysis.getData().get(3));
		result[4] = getAverage(analysis.getData().get(4));
		result[5] = getAverage(analysis.getData().get(5));
		result[6] = getAverage(analysis.getData().get(6));
		return result;
	}
	/**getFullAnalysis
	 * Returns a full statistical analysis of the spreadsheet model passed in
	 * @param sheet
	 * @return the analysis as a SpreadSheet
	 */
	public SpreadSheet getFullAnalysis(Table sheet){
		return getFullAnalysis(sheet.getDataStore());
	}

	/**getFullAnalysis
	 * Returns a full statistical analysis of the spreadsheet model passed in
	 * @param sheet
	 * @return the analysis as a SpreadSheet
	 */
	public SpreadSheet getFullAnalysis(SpreadSheet sheet){
		SpreadSheet current = sheet;
		ArrayList<double[]> data = new ArrayList<double[]>();
		ArrayList<String> column = current.getColumnHeaders();
		ArrayList<String> rows = new ArrayList<String>();
		// The column count comes from the headers, so each helper returns one value per header.
		int columns=current.getColumnHeaders().size();
		
		rows.add("Average");
		// Kept in a local because variance and skew reuse it.
		double[] average = getAverage(current,columns);
		data.add(average);
		
		rows.add("Maximum");
		data.add(getMax(current, columns));
				
		rows.add("Minimum");
		data.add(getMin(current, columns));
		
		rows.add("Median");
		// median and sd are kept for the same reason: the skew row needs them.
		double[] median = getMedian(current, columns);
		data.add(median);
		
		rows.add("Variance");
		double[] variance = getVariance(current, columns, average);
		data.add(variance);
		
		rows.add("Standard Deviation");
		double[] sd = getStandardDeviation(variance);
		data.add(sd);
		
		rows.add("Skew");
		data.add(getSkew(average, median, sd));
		
		// The result keeps the input's column headers, and its seven rows are labelled in the
		// order they were added.
		return new SpreadSheet(column, rows, data);
	}	
	
	/**getModelAnalysis
	 *  Gets a statistical analysis of a table
	 * @param sheet
	 * @return the analysis as a SpreadSheet
	 */
	public SpreadSheet getModelAnalysis(Table sheet){
		return getModelAnalysis(sheet.getDataStore());
	}
	
	/**getModelAnalysis
	 *  Gets a statistical analysis of a SpreadSheet
	 * @param sheet
	 * @return SpreadSheet
	 */
	public SpreadSheet getModelAnalysis(SpreadSheet sheet){
		ArrayList<String> column = new ArrayList<String>();
		ArrayList<String> rows = new ArrayList<String>();
		ArrayList<double[]> data = new ArrayList<double[]>();
		
		// The sixteen labels must stay in the same order as the stats indices filled by the
		// private getModelAnalysis.
		column.add("Mean Err");
		column.add("Mean Absolute Err");
		column.add("Root Mean Sqrd Err");
		column.add("Mean Sqrd Relative Err");
		column.add("Relative Abs Err");
		column.add("Coeff of Efficiency");
		column.add("Index of Agreement");
		column.add("PBIAS");
		column.add("Coeff of Determination");
		column.add("Average");
		column.add("Maximum");
		column.add("Minimum");
		column.add("Median");
		column.add("Variance");
		column.add("Std. Deviation");
		column.add("Skew");
		// After flipping, entry 0 of getData() is taken as the observed series, and each later
		// entry as one model series labelled by the row header at the same index.
		sheet.flipAxis();
		double[] observed = sheet.getData().get(0);
		// Example: an observed series plus two model series gives two result entries of sixteen
		// values each; with only the observed series the result has no entries.
		for (int i = 1; i < sheet.getData().size(); i++) {
			data.add(getModelAnalysis(observed,sheet.getData().get(i)));
			rows.add(sheet.getRowHeaders().get(i));
		}
		SpreadSheet store = new SpreadSheet(column,rows,data);
		// This pairs the earlier flip of the input; the result, built with the sixteen labels as
		// column headers, is then flipped once before being returned.
		sheet.flipAxis();
		store.flipAxis();
		return store;
	}
	
	/**getModelAnalysis
	 * 	Gets a measure of the efficiency of a model
	 * @param observed
	 * @param model
	 * @return double[]
	 */
	private double[] getModelAnalysis(double[] observed, double[] model) {
		// Average, variance and median are computed once and reused: the standard deviation is the
		// square root of the variance, and skew uses all three.
		double[] stats = new double[16];
		double avg = getAverage(model);
		double variance = getVariance(model, avg);
		double med = getMedian(model);
		stats[0] = getMeanError(observed, model);
		stats[1] = getAbsoluteMeanError(observed, model);
		stats[2] = getRootMeanSquaredError(observed, model);
		stats[3] = getMeanSquaredRelativeError(observed, model);
		stats[4] = getRelativeAbsoluteError(observed, model);
		stats[5] = getCoefficientOfEfficiency(observed, model);
		stats[6] = getIndexOfAgreementMeasure(observed, model);
		stats[7] = getPBIAS(observed, model);
		stats[8] = getCoefficientOfDetermination(observed, model);
		stats[9] = avg;
		stats[10] = getMax(model);
		stats[11] = getMin(model);
		stats[12] = med;
		stats[13] = variance;
		stats[14] = Math.sqrt(variance);
		stats[15] = getSkew(avg, med, Math.sqrt(variance));
		return stats;
	}
	/**
	 * Percent bias: the sum of model minus observed over the sum of observed, times 100, so
	 * over-prediction is positive. Example: observed {10, 20} and model {12, 21} give 3 / 30 × 100
	 * = 10.
	 */
	private double getPBIAS(double[] observed, double[] model) {	
		double numerator = 0;
		double denominator = 0;
		for(int i=0;i<observed.length;i++) {
			numerator+= (model[i]-observed[i]);
			denominator+=observed[i];		
		}
		return numerator/denominator*100;
	}

	/**
	 * Squares the correlation between the two series: the co-deviation sum over the root of the
	 * product of both squared-deviation sums, each taken about its own mean. Example: a model that
	 * equals 2 × observed + 1 everywhere gives 1.
	 */
	private double getCoefficientOfDetermination(double[] observed, double[] model) {
		double modelavg = getAverage(model);
		double observedavg = getAverage(observed);
		double numerator = 0;
		double denominator1 = 0;
		double denominator2 = 0;
		for (int i = 0; i < observed.length; i++) {
			double temp1 = observed[i]-observedavg;
			double temp2 = model[i]-modelavg;
			numerator+= temp1*temp2;
			denominator1 += temp1*temp1;
			denominator2 += temp2*temp2;
		}
		double result = (numerator/Math.sqrt(denominator1*denominator2));
		return result * result;
	}

	/**
	 * One minus the squared-error sum over the sum of (|model − observed mean| + |observed −
	 * observed mean|)², so a model equal to a non-constant observed series scores 1. Series of
	 * different lengths return 0 without computing.
	 */
	private double getIndexOfAgreementMeasure(double[] observed, double[] model) {
		if (observed.length == model.length) {
			double observedAverage =getAverage(observed);
			double sumDiff = 0;
			double meanDiff = 0;
			for (int i = 0; i < observed.length; i++) {
				sumDiff += ((observed[i]-model[i]) * (observed[i]-model[i]));
				meanDiff+=((Math.abs(model[i]-observedAverage)+Math.abs(observed[i]-observedAverage))*(Math.abs(model[i]-observedAverage)+Math.abs(observed[i]-observedAverage)));
			}
			return 1-(sumDiff/meanDiff);
		}
		return 0;
	}

	/**
	 * One minus the squared-error sum over the observed squared deviations from their mean.
	 * Example: a perfect model gives 1, a model predicting the observed mean everywhere gives 0,
	 * and worse models go negative.
	 */
	private double getCoefficientOfEfficiency(double[] observed, double[] model) {
		if (observed.length == model.length) {
			double observedAverage =getAverage(observed);
			double diffSquared = 0;
			double meanDiffSquare = 0;
			for (int i = 0; i < observed.length; i++) {
				diffSquared += ((observed[i]-model[i]) * (observed[i]-model[i]));
				meanDiffSquare+=(observed[i]-observedAverage) *(observed[i]-observedAverage);
			}
			return 1-(diffSquared/meanDiffSquare);
		}
		return 0;
	}

	/**
	 * Total absolute error relative to the total absolute deviation of the observed values from
	 * their mean. Example: observed {1, 3} and model {2, 2} give 2 / 2 = 1.
	 */
	private double getRelativeAbsoluteError(double[] observed, double[] model) {
		if (observed.length == model.length) {
			double observedAverage =getAverage(observed);
			double diffSum = 0;
			double diffMeanSum = 0;
			for (int i = 0; i < observed.length; i++) {
				diffSum += Math.abs(observed[i]-model[i]);
				diffMeanSum+=Math.abs(observed[i]-observedAverage);
			}
			return diffSum/diffMeanSum;
		}
		return 0;
	
	}

	/**
	 * Averages the squared error scaled by each observed value. Example: observed {2, 4} and model
	 * {1, 4} give (0.25 + 0) / 2 = 0.125.
	 */
	private double getMeanSquaredRelativeError(double[] observed, double[] model) {
		if (observed.length == model.length) {
			double sum = 0;
			for (int i = 0; i < observed.length; i++) {
				sum +=(((observed[i]-model[i])/observed[i]) * ((observed[i]-model[i])/observed[i]));
			}
			return sum/observed.length;
		}
		return 0;
	}

	/**
	 * The square root of the mean squared difference. Example: observed {1, 3} and model {2, 2}
	 * give sqrt(2 / 2) = 1.
	 */
	private double getRootMeanSquaredError(double[] observed, double[] model) {
		if (observed.length == model.length) {
			double sum = 0;
			for (int i = 0; i < observed.length; i++) {
				sum += ((observed[i]-model[i]) * (observed[i]-model[i])); 
			}
			return Math.sqrt(sum/observed.length);
		}
		return 0;
	}

	/**
	 * The mean of absolute differences; unlike getMeanError, over- and under-prediction do not
	 * cancel out.
	 */
	private double getAbsoluteMeanError(double[] observed, double[] model) {
		if (observed.length == model.length) {
			double sum = 0;
			for (int i = 0; i < observed.length; i++) {
				sum += Math.abs(observed[i]-model[i]);
			}
			return sum/observed.length;
		}
		return 0;
	}

	/**
	 * The mean of observed minus model, so a model that runs high on balance gives a negative
	 * value. Example: observed {1, 3} and model {2, 2} give (−1 + 1) / 2 = 0.
	 */
	private double getMeanError(double[] observed, double[] model) {
		if (observed.length == model.length) {
			double sum = 0;
			for (int i = 0; i < observed.length; i++) {
				sum += observed[i]-model[i];
			}
			return sum/observed.length;
		}
		return 0;
	}

	/**
	 * Skew from the gap between mean and median, scaled by the standard deviation. Example:
	 * average 5, median 4 and sd 2 give 3 × 1 / 2 = 1.5.
	 */
	private double getSkew(double average, double median, double sd) {
		return 3 * (average - median) / sd;
	}
	/**
	 * Works element-wise; median and sd must have at least average.length entries.
	 */
	private double[] getSkew(double[] average, double[] median, double[] sd) {
		double[] result = new double[average.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = getSkew(average[i],median[i],sd[i]);
		}
		return result;
	}
	private double getMedian(double[] column) {
		double[] dat = column;
		//Copy of data because sort method messes up original order
		double[] buff = new double[dat.length];
		for(int j=0; j<dat.length; j++) {
			buff[j] = dat[j];
		}
	
		Arrays.sort(buff);
		if (buff.length!=1) {
			// An even count takes the average of the two middle values
			if (buff.length % 2!=0) {
				// An odd length takes the middle index, so a length of 5 gives buff[2].
				return buff[buff.length/2];
			} else {
				// Example: sorted {1, 3, 5, 7} gives (3 + 5) / 2 = 4.
				return (buff[buff.length/2-1]+buff[buff.length/2])/2;
			}
		} else {
			// A single value is its own median.
			return dat[0];
		}
	}
	
	/**
	 * Puts one median per column in result[i], read from entry i of getData() between two flipAxis
	 * calls; the store-level getVariance, getMax, getMin and getAverage follow the same pattern.
	 */
	private double[] getMedian(SpreadSheet store, int columns) {
		double[] result = new double[columns];
		store.flipAxis();
		for (int i = 0; i < columns;i++) {
			result[i] = getMedian(store.getData().get(i));
		}
		store.flipAxis();
		return result;
	}
	
	private double[] getStandardDeviation(double[] variance) {
		double[] result = new double[variance.length];
		for (int i = 0; i < variance.length; i++) {
			result[i] = Math.sqrt(variance[i]);
		}
		return result;
	}
	/**
	 * Sample variance, dividing by one less than the count. Example: {2, 4, 6} with average 4
	 * gives (4 + 0 + 4) / 2 = 4. The average passed in must be the mean of this same column.
	 */
	private double getVariance(double[] column,double average) {
		double sd = 0;
		double current = 0;
		double N = 0;
		
		for (int j = 0; j < column.length; j++) {
			N+=1.0d;
			current=column[j]-average;
			current = current * current;
			sd+=current;
		}
		sd=sd/(N-1.0d);
		return sd;
	}
	
	/**
	 * average[i] must be the mean of column i, as getFullAnalysis supplies it.
	 */
	private double[] getVariance(SpreadSheet store, int columns, double[] average) {
		double[] result = new double[columns];
		store.flipAxis();
		for (int i = 0; i < columns;i++) {
			result[i]=getVariance(store.getData().get(i),average[i]);
		}
		store.flipAxis();
		return result;
	}
	
	/**
	 * Starts from the first element, so an empty array throws ArrayIndexOutOfBoundsException.
	 */
	private double getMax(double[] column) {
		double max = column[0];
		for (int j=0; j<column.length; j++) {
			max = Math.max(column[j], max);
		}
		return max;
	}
	private double[] getMax(SpreadSheet store, int columns) {
		double[] result = new double[columns];
		store.flipAxis();
		for (int i = 0; i < columns;i++) {
			result[i] = getMax(store.getData().get(i));
		}
		store.flipAxis();
		return result;
	}
	
	/**
	 * Like getMax, an empty array throws at column[0].
	 */
	private double getMin(double[] column) {
		double min = column[0];
		for (int j=0; j<column.length; j++) {
			min = Math.min(column[j], min);
		}
		return min;
	}
	
	private double[] getMin(SpreadSheet store, int columns) {
		double[] result = new double[columns];
		store.flipAxis();
		for (int i = 0; i < columns;i++) {
			result[i] = getMin(store.getData().get(i));
		}
		store.flipAxis();
		return result;
	}
	
	/**
	 * Sums the values and counts them in k; an empty array gives 0.0 / 0.0, which is NaN.
	 */
	private double getAverage(double[] column) {
		double k=0;
		double sum=0;
		//For each row in that column
		for (int j=0; j<column.length; j++) {
			k+=1.0d;
			sum+=column[j];
		}
		sum=sum/k;
		return sum;
	}

	
	/**
	 * Returns one mean per column, for as many columns as the caller passes.
	 */
	private double[] getAverage(SpreadSheet store, int columns) {
		double[] result = new double[columns];
		store.flipAxis();
		for(int i=0;i<columns;i++) {
			result[i] = getAverage(store.getData().get(i));
		}
		store.flipAxis();
		return result;
	}
	
	/**
	 * Only constructs an analyzer; nothing is computed or printed.
	 */
	public static void main(String[] args) {
		new StatisticalAnalyzer();
	}
}
