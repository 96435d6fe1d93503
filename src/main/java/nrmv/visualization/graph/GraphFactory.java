/*
 * Builds configured JFreeChart charts from a SpreadSheetDataStore: spider web, multi-axis time
 * series, difference, scatter and bar charts. Time-based charts take their data from
 * TimeSeriesDataSet.getTimeSeriesDataset, which groups columns by unit, and category bars come
 * from CategoryDataSet. Both of those calls can flip the store's axes, so the caller's store may
 * change. Time step 0 means days, 1 months and 2 years; createBarGraph switches to category bars
 * for step 3. All titles and axis labels share the static fonts.
 */
package nrmv.visualization.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import nrmv.datastore.SpreadSheetDataStore;
import nrmv.util.ColorGenerator;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickMarkPosition;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.labels.StandardXYItemLabelGenerator;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.SpiderWebPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.renderer.xy.ClusteredXYBarRenderer;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYDifferenceRenderer;
import org.jfree.chart.renderer.xy.XYDotRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;

public class GraphFactory {
	private final static String defaultname = "Arial";
	private final static int defaultsize = 12;
	private final static int defaultstyle = Font.PLAIN;
	
	/**
	 * The title font and the axis label font are built from the same name, style and size, so they
	 * currently look identical.
	 */
	private final static Font defaultfont = new Font(defaultname, defaultstyle, defaultsize);
	private final static Font defaultaxisfont = new Font(defaultname, defaultstyle, defaultsize);
	private final static double defaultbarsize = .10;
	
	/**
	 * Plots every row as one web over the column categories from a single combined dataset. The
	 * chart is built without a legend, and one is then added at the bottom as a subtitle.
	 */
	public static JFreeChart createSpiderWebChart(SpreadSheetDataStore data) {			
		SpiderWebPlot plot = new SpiderWebPlot(CategoryDataSet.createCategoryDataset(data));
		plot.setStartAngle(54);
		plot.setInteriorGap(0.40);
		plot.setToolTipGenerator(new StandardCategoryToolTipGenerator());
 
		JFreeChart chart = new JFreeChart(data.getGraphTitle(), defaultfont, plot, false);
		LegendTitle legend = new LegendTitle(plot);
		legend.setPosition(RectangleEdge.BOTTOM);
		chart.addSubtitle(legend);
		
		plot.setLabelFont(defaultaxisfont);
		
		return chart;		
	}
	
	/**
	 * The first unit group becomes the chart's primary dataset and axis, and each later group is
	 * added at index i with its own range axis and renderer. Point markers are shown only for
	 * monthly (1) and yearly (2) steps, so daily data draws plain lines.
	 */
	public static JFreeChart createMultiAxisTimeSeriesChart(SpreadSheetDataStore store) {
		
		boolean showShapes = false;
		if (store.getTimeStep() == 2 || store.getTimeStep() == 1) {
			showShapes = true;
		}
		
		ArrayList<TimeSeriesDataSet> dataset = TimeSeriesDataSet.getTimeSeriesDataset(store);

		// The store must yield at least one unit group; the range label reads like "Rain, Evap
		// (mm)".
		JFreeChart chart = ChartFactory.createTimeSeriesChart(store.getGraphTitle(),
				"Time", dataset.get(0).getVariableUnitsString(), dataset.get(0).getData(), true, true, false);		
		XYPlot plot = (XYPlot)(chart.getPlot());
		plot.setOrientation(PlotOrientation.VERTICAL);

		// The cast relies on createTimeSeriesChart installing an XYLineAndShapeRenderer as the
		// default renderer.
		XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();
		renderer.setBaseItemLabelGenerator(new StandardXYItemLabelGenerator());
		renderer.setBaseShapesVisible(showShapes);

		plot.getRangeAxis().setFixedDimension(15.0);		
		plot.getRenderer( 0 ).setSeriesPaint(0, Color.black);
		plot.getRangeAxis().setLabelFont(defaultaxisfont);		
		plot.getDomainAxis().setLabelFont(defaultaxisfont);
		
		// each further unit group gets its own range axis and renderer
		for (int i=1; i<dataset.size(); i++) {	
			NumberAxis axis2 = new NumberAxis(dataset.get(i).getVariableUnitsString());
			axis2.setFixedDimension(10.0);	
			axis2.setAutoRangeIncludesZero(false);
			plot.setRangeAxis( i , axis2);
			plot.setRangeAxisLocation( 1 , AxisLocation.BOTTOM_OR_LEFT);

			XYDataset dataset2 = dataset.get(i).getData();
			plot.setDataset(i , dataset2);
			// Dataset i is scaled against axis i, so each unit group keeps its own range.
			plot.mapDatasetToRangeAxis( i , i);
			
			XYLineAndShapeRenderer renderer2 = new XYLineAndShapeRenderer();
			plot.setRenderer( i, renderer2 );

			// The same colour marks the series, the axis label and the tick labels, so a line can
			// be matched to its axis. Only series 0 of the group receives this colour.
			Color color = ColorGenerator.getColor(i);
			renderer2.setSeriesPaint(0, color);
			axis2.setLabelFont(defaultaxisfont);
			axis2.setLabelPaint(color);
			axis2.setTickLabelPaint(color);

			renderer2.setBaseItemLabelGenerator(new StandardXYItemLabelGenerator());
			renderer2.setBaseItemLabelPaint(color);
			renderer2.setBaseShapesVisible(showShapes);
		}

		TextTitle name = chart.getTitle();
		name.setFont(defaultfont);
		
		DateAxis axis = (DateAxis)plot.getDomainAxis();		
		// For yearly data, integer division yields 0 when there are fewer than 12 rows (for
		// example 11 / 12 = 0). That case forces one tick per year labelled "yyyy"; 12 or more
		// rows keep automatic tick units.
		switch (store.getTimeStep()) {
		case 2 : 
			if (store.getRowHeaders().size() / 12 <= 0) {
				axis.setTickUnit(new DateTickUnit(DateTickUnit.YEAR, 1, new SimpleDateFormat("yyyy")));			
			} 
				break;
		}
		return chart;
	}
	
	/**
	 * Draws the first unit group with an XYDifferenceRenderer, which shades green where series 0
	 * lies above series 1 and red where it lies below, with no shapes drawn. When exactly two
	 * columns exist, the column 0 minus column 1 line is overlaid in black as dataset 1.
	 */
	public static JFreeChart createDifferenceChart(SpreadSheetDataStore store) {
		ArrayList<TimeSeriesDataSet> dataset = TimeSeriesDataSet.getTimeSeriesDataset(store);

		JFreeChart chart = ChartFactory.createTimeSeriesChart(store.getGraphTitle(),
				"Time", dataset.get(0).getVariableUnitsString(), dataset.get(0).getData(), true, true, false);		
		XYPlot plot = (XYPlot)(chart.getPlot());
		
		XYDifferenceRenderer r = new XYDifferenceRenderer(Color.green, Color.red, false);
        r.setRoundXCoordinates(true);
        plot.setDomainCrosshairLockedOnData(true);
        plot.setRangeCrosshairLockedOnData(true);
        plot.setDomainCrosshairVisible(true);
        plot.setRangeCrosshairVisible(true);
        plot.setRenderer(r);
        
        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setLabelFont(defaultaxisfont);
        // Replacing the domain axis with a fresh DateAxis with zero margins lets the shaded area
        // reach both plot edges. This must happen before the DateAxis cast further down.
        ValueAxis domainAxis = new DateAxis("Time");
        domainAxis.setLabelFont(defaultaxisfont);
        domainAxis.setLowerMargin(0.0);
        domainAxis.setUpperMargin(0.0);
        plot.setDomainAxis(domainAxis);
        // Half-transparent foreground keeps the gridlines visible through the shaded areas.
        plot.setForegroundAlpha(0.5f);
		
		TextTitle name = chart.getTitle();
		name.setFont(defaultfont);
		
		DateAxis axis = (DateAxis)plot.getDomainAxis();		
		switch (store.getTimeStep()) {
			case 2 : 
				if (store.getRowHeaders().size() / 12 <= 0) {
					axis.setTickUnit(new DateTickUnit(DateTickUnit.YEAR, 1, new SimpleDateFormat("yyyy")));			
				} 
				break;
		}
		
		// getTimeSeriesDataset has already flipped the store, so this count is taken after the
		// flip. This is the same condition under which createDifferenceSet returns non-null data.
		if (store.getColumnHeaders().size() == 2) {
			TimeSeriesDataSet diffset = TimeSeriesDataSet.createDifferenceSet(store);
			plot.setDataset(1, diffset.getData());
			XYLineAndShapeRenderer renderer2 = new XYLineAndShapeRenderer(true, false);
			renderer2.setSeriesPaint(0, Color.black);
			renderer2.setSeriesStroke(0, new BasicStroke(1.0f));
			plot.setRenderer(1, renderer2);
		}
		
		return chart;
	}
	
	/**
	 * Two points are enough for the y = x reference line; for example, max 8 and min -2 draw a
	 * line from (-2,-2) to (8,8).
	 */
	public static XYSeries getOneToOneLine(double maxValue, double minValue) {
		XYSeries series = new XYSeries("1 to 1");
		series.add(maxValue, maxValue);
		series.add( minValue, minValue);
		return series;		
	}
	
	/**
	 * Column 1 is plotted on x as "Simulated" and column 0 on y as "Observed". Because max and min
	 * start at 0, the 1:1 line always spans zero; values from 3 to 7 give a line from 0 to 7.
	 */
	public static JFreeChart createScatterPlot(SpreadSheetDataStore store) {
		XYSeriesCollection data = new XYSeriesCollection();
		XYSeries series = new XYSeries(store.getColumnHeaders().get(1));
		double max = 0, temp = 0, min = 0;
		for (int j = 0; j < store.getData().size(); j++) {
			series.add(store.getData().get(j)[1], store.getData().get(j)[0]);
			temp = Math.max(store.getData().get(j)[0], store.getData().get(j)[1]);
			max = Math.max(temp, max);
			temp = Math.min(store.getData().get(j)[0], store.getData().get(j)[1]);
			min = Math.min(temp, min);
		}
		data.addSeries(series);
		JFreeChart result = ChartFactory.createScatterPlot(
	            store.getGraphTitle(), 
	            "Simulated", "Observed", data, PlotOrientation.VERTICAL, false, true, false);
		XYPlot plot = (XYPlot)result.getPlot();
		XYDotRenderer renderer = new XYDotRenderer();
		renderer.setDotWidth(5);
		renderer.setDotHeight(10);
		plot.setRenderer(renderer);
		TextTitle titl = result.getTitle();
		titl.setFont(defaultfont);

		// The 1:1 line goes in as dataset 1 with a lines-only renderer, so the dots from dataset 0
		// keep the XYDotRenderer.
		XYLineAndShapeRenderer line = new XYLineAndShapeRenderer(true, false);
		line.setPaint(Color.BLACK);
		XYSeriesCollection linedata = new XYSeriesCollection(getOneToOneLine(max, min));
		plot.setDataset(1, linedata);
		plot.setRenderer(1, line);
		return result;
	}
	
	/**
	 * Returns one chart per data group. For time steps other than 3, each unit group gets an XY
	 * bar chart over dates. For step 3, each dataset from createCategoryDatasetByVariables gets a
	 * 3D category bar chart. The showLabels flag, which is false only for monthly data, affects
	 * only the category branch.
	 */
	public static JFreeChart[] createBarGraph(SpreadSheetDataStore store) {	
		boolean showLabels = true;
		
		if (store.getTimeStep() == 1) {
			showLabels = false;
		}
		
		JFreeChart[] result;
		if (store.getTimeStep() != 3) {
			ArrayList<TimeSeriesDataSet> dataset = TimeSeriesDataSet.getTimeSeriesDataset(store);
			result = new JFreeChart[dataset.size()];

			for (int i=0; i<dataset.size(); i++) {					
				result[i] = ChartFactory.createXYBarChart(
						store.getGraphTitle(),
						"Time", 
						true,
						dataset.get(i).getVariableUnitsString(),
						dataset.get(i).getData(), 
						PlotOrientation.VERTICAL,
						true,
						false,
						false);

				// The clustered renderer places the bars of every series in a group side by side
				// within each period, instead of drawing them over one another.
				ClusteredXYBarRenderer r = new ClusteredXYBarRenderer(0, false);
				XYPlot plot = (XYPlot)result[i].getPlot();
				plot.setRenderer(r);

				XYBarRenderer renderer = (XYBarRenderer) plot.getRenderer();
				// Tooltips show the date as month-year and the value rounded to a whole number,
				// for example "Mar-2004 = 12".
				StandardXYToolTipGenerator generator =
						new StandardXYToolTipGenerator("{1} = {2}", new SimpleDateFormat("MMM-yyyy"), new DecimalFormat("0"));

				renderer.setBaseToolTipGenerator(generator);    
				// Trims 10% of each bar's width so neighbouring periods stay apart.
				renderer.setMargin(0.10);

				TextTitle titl = result[i].getTitle();
				titl.setFont(defaultfont);

				DateAxis axis = (DateAxis)plot.getDomainAxis();	
				
				switch (store.getTimeStep()) {
				case 2 : 
					if (store.getRowHeaders().size() / 12 <= 0) {
						axis.setTickUnit(new DateTickUnit(DateTickUnit.YEAR, 1, new SimpleDateFormat("yyyy")));			
					} 
					break;
				}
				axis.setTickMarkPosition(DateTickMarkPosition.MIDDLE);
				axis.setLowerMargin(0.01);
				axis.setUpperMargin(0.01);
				axis.setTickMarkPosition(DateTickMarkPosition.END);
			}				
		}else {
			ArrayList<CategoryDataset> dataset;

			dataset = CategoryDataSet.createCategoryDatasetByVariables(store);
			result = new JFreeChart[dataset.size()];
			
			for (int i=0; i<dataset.size(); i++) {
				// The graph title must contain a colon, because the substring keeps everything
				// from the colon onward. For example, variable "Rain" with title "Flow: Site A"
				// gives "Rain : Site A". Dataset i is labelled with variable i and unit i, so
				// these list positions must line up.
				result[i] = ChartFactory.createBarChart3D(
						store.getVariables().get(i) + " " + store.getGraphTitle().substring(store.getGraphTitle().indexOf(":")), "",
						store.getVariables().get(i) + "(" + store.getVariablesUnits().get(i) + ")", 
						dataset.get(i),
						PlotOrientation.VERTICAL,
						true,
						true,
						false
						); 

				CategoryPlot plot = result[i].getCategoryPlot();
				BarRenderer3D renderer = (BarRenderer3D) plot.getRenderer();

				renderer.setItemLabelAnchorOffset(9.0);
				renderer.setBaseItemLabelsVisible(showLabels);
				renderer.setItemMargin(0.00);
				renderer.setMaximumBarWidth(0.10);
				TextTitle titl = result[i].getTitle();
				titl.setFont(defaultfont);			

				StandardCategoryItemLabelGenerator scilg =
						new StandardCategoryItemLabelGenerator(
								"{0}", NumberFormat.getInstance());		   
				renderer.setBaseItemLabelGenerator(scilg);
				renderer.setBaseItemLabelsVisible(showLabels);			
				renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
				
				// Labels normally sit centred in the bar. When a label does not fit, the fallbacks
				// rotate it a quarter turn, placing it above positive bars and just inside the top
				// of negative ones.
				ItemLabelPosition position = new ItemLabelPosition( 
						ItemLabelAnchor.CENTER, TextAnchor.CENTER, TextAnchor.CENTER, 0.0 );   
				ItemLabelPosition p = new ItemLabelPosition( 
						ItemLabelAnchor.OUTSIDE12, TextAnchor.TOP_LEFT, TextAnchor.TOP_LEFT, - Math.PI/2.0 );
				ItemLabelPosition n = new ItemLabelPosition( 
						ItemLabelAnchor.INSIDE12, TextAnchor.TOP_RIGHT, TextAnchor.TOP_RIGHT, - Math.PI/2.0 );			           
				
				renderer.setBasePositiveItemLabelPosition(position);   
				renderer.setBaseNegativeItemLabelPosition(position); 
		        renderer.setPositiveItemLabelPositionFallback(p);
		        renderer.setNegativeItemLabelPositionFallback(n);
		        
		        CategoryAxis axis = plot.getDomainAxis();
		        // Category labels are tilted upward by π/8 (22.5°) so long names do not overlap.
		        axis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 8.0));
			}
		}
		return result;
	}
	
	/**
	 * Toggles value labels on charts that are already built. Every chart passed in must have a
	 * CategoryPlot with a BarRenderer3D, which holds only for the time step 3 output of
	 * createBarGraph.
	 */
	public static void showLabels(JFreeChart[] charts, boolean showLabels) {
		for (JFreeChart chart : charts) {
			CategoryPlot plot = chart.getCategoryPlot();
			BarRenderer3D renderer = (BarRenderer3D) plot.getRenderer();
			renderer.setBaseItemLabelsVisible(showLabels);
		}
	}
}
