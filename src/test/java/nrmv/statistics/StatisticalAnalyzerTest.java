package nrmv.statistics;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import nrmv.datastore.SpreadSheet;

import org.junit.Test;

public class StatisticalAnalyzerTest {

    /** Observed {2, 4, 6} against the model {3, 5, 10}, worked by hand. */
    @Test
    public void modelMeasuresOfObservedAgainstAModel() {
        ArrayList<double[]> data = new ArrayList<>();
        // Each row is one date: the observed value, then the model value.
        data.add(new double[]{2, 3});
        data.add(new double[]{4, 5});
        data.add(new double[]{6, 10});
        SpreadSheet sheet = new SpreadSheet(new ArrayList<>(Arrays.asList("Observed", "M")),
                new ArrayList<>(Arrays.asList("d1", "d2", "d3")), data);
        SpreadSheet result = new StatisticalAnalyzer().getModelAnalysis(sheet);
        // One column per model, with Observed itself dropped; one row per measure, sixteen in all.
        assertEquals(Arrays.asList("M"), result.getColumnHeaders());
        assertEquals(16, result.getRowHeaders().size());
        // The last seven describe the model column alone: mean 18 / 3 = 6, max 10, min 3, median
        // 5, variance 26 / 2 = 13, its root, and 3 * (mean - median) / deviation.
        double[] expected = {
            -2,                          // mean error, sum(o - m) / n
            2,                           // mean absolute error
            Math.sqrt(6),                // root mean squared error
            (0.25 + 0.0625 + 4.0 / 9) / 3, // mean squared relative error
            1.5,                         // relative absolute error, 6 / 4
            1 - 18.0 / 8,                // coefficient of efficiency
            1 - 18.0 / 74,               // index of agreement
            50,                          // PBIAS, sum(m - o) / sum(o) * 100
            196.0 / 208,                 // coefficient of determination
            6, 10, 3, 5, 13, Math.sqrt(13), 3 * (6 - 5) / Math.sqrt(13)};
        for (int i = 0; i < expected.length; i++) {
            // The row header is the assertion message, so a failure names the measure.
            assertEquals(result.getRowHeaders().get(i), expected[i], result.getData().get(i)[0], 1e-9);
        }
        // the sheet keeps its orientation
        assertEquals(Arrays.asList("Observed", "M"), sheet.getColumnHeaders());
    }
}
