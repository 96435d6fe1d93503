package nrmv.visualization.graph;

import java.util.Date;

import org.jfree.data.time.Day;

/**
 * A one-day time period for the daily time series.
 */
public class AnyDay extends Day {

	public AnyDay(Date date) {
		super(date);
	}
}
