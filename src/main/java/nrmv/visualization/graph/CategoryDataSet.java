/*
 * Builds JFreeChart category datasets from a spreadsheet store. Row headers become series keys,
 * column headers become category keys, and the cell at data.getData().get(row)[column] becomes the
 * value for that pair. createCategoryDatasetByVariables either returns one combined dataset or
 * splits the data into one dataset per column, and it may flip the store's axes in place first.
 */
package nrmv.visualization.graph;

import java.util.ArrayList;

import nrmv.datastore.SpreadSheetDataStore;

import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class CategoryDataSet {
	public static CategoryDataset createCategoryDataset(SpreadSheetDataStore data) {
		ArrayList<String> series = new ArrayList<String>();
		for (int i=0; i<data.getRowHeaders().size(); i++) {
			series.add(data.getRowHeaders().get(i));
		}
		
		ArrayList<String> category = new ArrayList<String>();
		for (int i=0; i<data.getColumnHeaders().size(); i++) {
			category.add(data.getColumnHeaders().get(i));
		}
		
		DefaultCategoryDataset dataset = new DefaultCategoryDataset( ); 
		// Each series needs one value per category, so every data row must hold at least as many
		// entries as there are column headers.
		for (int i=0; i<category.size(); i++) {
			for (int j=0; j<series.size(); j++) {
				dataset.addValue( 
						data.getData().get(j)[i] , series.get(j) , category.get(i)); 
			}
		}
		return dataset;
	}
	
	public static ArrayList<CategoryDataset> createCategoryDatasetByVariables(SpreadSheetDataStore data) {
		ArrayList<CategoryDataset> result = new ArrayList<CategoryDataset>();
		
		if (data.getVariables().size() == 1) {
			result.add(createCategoryDataset(data));
			return result;
		}else {
			// A variable name among the row headers means variables are laid out as rows, so the
			// call flips the caller's store to put them in columns.
			if (data.getRowHeaders().contains(data.getVariables().get(0))) {
				data.flipAxis();
			}
		}
		
		// One dataset per column keeps each variable on its own scale, and every row becomes a
		// series within it.
		for (int i=0; i<data.getColumnHeaders().size(); i++) {
			DefaultCategoryDataset dataset = new DefaultCategoryDataset( ); 
			String category = data.getColumnHeaders().get(i);
			for (int j=0; j<data.getRowHeaders().size(); j++) {
				dataset.addValue( 
						data.getData().get(j)[i] , data.getRowHeaders().get(j) , category); 
			}
			result.add(dataset);
		}
		return result;		
	}
}
