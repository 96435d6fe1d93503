/*
 * Holds a TimeSeriesCollection of series that share one unit, plus the names of the variables they
 * cover, and produces the label text used for chart axes. getTimeSeriesDataset turns each store
 * column into a dated series and groups the series by unit. createDifferenceSet builds a single
 * series of column 0 minus column 1. Both first flip the store when its first row header is a
 * variable name, so that variables become columns and date steps become rows. Time step 0 uses Day
 * periods, 1 uses Month and 2 uses Year.
 */
package nrmv.visualization.graph;

import java.util.ArrayList;
import java.util.Date;

import nrmv.datastore.SpreadSheetDataStore;
import nrmv.util.DateFormat;

import org.jfree.data.time.Day;
import org.jfree.data.time.Month;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.Year;

public class TimeSeriesDataSet {
	/**
	 * Collects the series of every column sharing this object's unit.
	 */
	private TimeSeriesCollection data;

	/**
	 * Variable names in insertion order, without duplicates, used to build the axis label.
	 */
	private ArrayList<String> variableString;
	private String units;

	/**
	 * Returns null unless the flipped store has exactly two columns. The result uses the first
	 * variable's name and unit, and each row contributes column 0 minus column 1, so 5 and 3 give
	 * 2. A row that throws, for example through a duplicate period, is printed and skipped. A time
	 * step outside 0 to 2 leaves the collection empty.
	 */
	public static TimeSeriesDataSet createDifferenceSet(SpreadSheetDataStore data) {
		if (data.getVariables().contains(data.getRowHeaders().get(0))) {
			data.flipAxis();
		}

		if (data.getColumnHeaders().size() != 2) {
			return null;
		}

		TimeSeriesDataSet result = new TimeSeriesDataSet(data.getVariablesUnits().get(0));
		result.addVariable(data.getVariables().get(0));

		// Row j of the data is paired with date step j, so both lists must be in the same order.
		ArrayList<Date> dateSteps = DateFormat.getDateSteps(data.getRowHeaders());

		switch(data.getTimeStep()){
			case 1 :{
				TimeSeries series = new TimeSeries("Difference", Month.class);
				for (int j=0; j<dateSteps.size(); j++) {
					try {
						Month thismonth = new Month(dateSteps.get(j));
						series.add(thismonth, data.getData().get(j)[0] - data.getData().get(j)[1]);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				result.addSeries(series);
				break;
			}		
			case 2 : {
				TimeSeries series = new TimeSeries("Difference", Year.class);
				for (int j=0; j<dateSteps.size(); j++) {
					try {
						Year thisyear = new Year(dateSteps.get(j));
						series.add(thisyear, data.getData().get(j)[0] - data.getData().get(j)[1]);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				result.addSeries(series);
				break;
			}
			// Time step 0 is daily and uses Day periods.
			case 0 : {
				TimeSeries series = new TimeSeries("Difference");
				for (int j=0; j<dateSteps.size(); j++) {
					try {
						Day thisday = new Day(dateSteps.get(j));
						series.add(thisday, data.getData().get(j)[0] - data.getData().get(j)[1]);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				result.addSeries(series);
				break;
			}
		}	
		return result;
	}

	/**
	 * Handles each column in turn. A column that is not a variable name (for example one column
	 * per site) takes the first variable and its unit; otherwise the variable and unit at the same
	 * index are used. Columns with equal unit strings share a collection, so Rain (mm), Flow
	 * (m3/s) and Evap (mm) yield [Rain, Evap] in mm and [Flow] in m3/s, in order of first
	 * appearance.
	 */
	public static ArrayList<TimeSeriesDataSet> getTimeSeriesDataset(SpreadSheetDataStore data) {
		if (data.getVariables().contains(data.getRowHeaders().get(0))) {
			data.flipAxis();
		}

		ArrayList<TimeSeriesDataSet> dataset = new ArrayList<TimeSeriesDataSet>();
		String unit, variable;

		for (int i=0; i<data.getColumnHeaders().size(); i++) {
			if (!data.getVariables().contains(data.getColumnHeaders().get(i))) {
				unit = data.getVariablesUnits().get(0);
				variable = data.getVariables().get(0);
			}else {
				unit = data.getVariablesUnits().get(i);
				variable = data.getColumnHeaders().get(i);
			}

			TimeSeriesDataSet collection = new TimeSeriesDataSet(unit);
			
			// columns sharing the same units go into one collection
			for (TimeSeriesDataSet t: dataset) {
				if (t.getUnits().compareTo(unit) == 0) {
					collection = t;
				}
			}

			collection.addVariable(variable);
			// A reused collection is already in the list, so only a new one is appended.
			if (!dataset.contains(collection)) {
				dataset.add(collection);
			}
			collection.addSeries(createTimeSeries(data, i));
		}
		return dataset;
	}

	
	/**
	 * Builds the series for one column, named after its header, using the period type chosen by
	 * the time step. Rows that throw are printed and skipped, and any time step other than 0, 1 or
	 * 2 returns null.
	 */
	private static TimeSeries createTimeSeries(SpreadSheetDataStore data, int column) {

		ArrayList<Date> dateSteps = DateFormat.getDateSteps(data.getRowHeaders());
		switch(data.getTimeStep()){
		case 1 :{
			TimeSeries series = new TimeSeries(data.getColumnHeaders().get(column), Month.class);
			for (int j=0; j<dateSteps.size(); j++) {
				try {
					Month thismonth = new Month(dateSteps.get(j));
					series.add(thismonth, data.getData().get(j)[column]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return series;
		}		
		case 2 : {
			TimeSeries series = new TimeSeries(data.getColumnHeaders().get(column), Year.class);
			for (int j=0; j<dateSteps.size(); j++) {
				try {
					Year thisyear = new Year(dateSteps.get(j));
					series.add(thisyear, data.getData().get(j)[column]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return series;
		}
		case 0 : {
			TimeSeries series = new TimeSeries(data.getColumnHeaders().get(column));
			for (int j=0; j<dateSteps.size(); j++) {
				try {
					Day thisday = new Day(dateSteps.get(j));
					series.add(thisday, data.getData().get(j)[column]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return series;
		}
		}		
		return null;	
	}
	
	public TimeSeriesDataSet(String units) {
		super();
		data = new TimeSeriesCollection();
		this.units = units;
		this.variableString = new ArrayList<String>();
	}
	
	/**
	 * Joins the variable names with ", " and appends the units in parentheses, so ["Rain","Evap"]
	 * with "mm" gives "Rain, Evap (mm)". At least one variable must have been added, or the final
	 * get fails.
	 */
	public String getVariableUnitsString() {
		String result = "";
		for (int i=0; i<variableString.size()-1; i++) {
			result += variableString.get(i) + ", ";
		}
		result += variableString.get(variableString.size()-1);
		return result + " (" + units + ")";
	}
	
	public TimeSeriesCollection getData() {
		return data;
	}
	
	public String getUnits() {
		return units;
	}
	
	/**
	 * Skipping repeats keeps each name once in the label when several columns share a variable.
	 */
	public void addVariable(String variable) {
		if (!variableString.contains(variable)) {
			variableString.add(variable);
		}
	}
	
	public void addSeries(TimeSeries series) {
		data.addSeries(series);
	}
}
