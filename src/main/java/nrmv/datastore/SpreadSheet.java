/*
 * A serializable grid of double rows with row and column header lists, plus a cursor for walking
 * the rows with hasNext and getNext. The constructor and the setters store the lists by reference,
 * and the getters return them directly, so callers change the sheet through them. flipAxis
 * transposes the grid in place, and other code uses it to treat columns as rows. The title methods
 * return fixed placeholders that subclasses override.
 */
package nrmv.datastore;

import java.io.Serializable;
import java.util.ArrayList;

public class SpreadSheet implements Serializable{
	private ArrayList<String> columnHeaders = new ArrayList<String>();
	private ArrayList<String> rowHeaders = new ArrayList<String>();
	private ArrayList<double[]> data = new ArrayList<double[]>();
	/**
	 * Index of the row getNext returns next; flipAxis and setData do not reset it.
	 */
	private int position = 0;
	
	
	public SpreadSheet(){
		
	}
	
	
	public SpreadSheet(ArrayList<String> col, ArrayList<String> row, ArrayList<double[]> data){
		this.data = data;
		this.columnHeaders = col;
		this.rowHeaders = row;
	}
	
	public ArrayList<String> getRowHeaders(){
		return this.rowHeaders;
	}
	
	public void setRowHeaders(ArrayList<String> row){
		this.rowHeaders = row;
	}
	
	public ArrayList<String> getColumnHeaders(){
		return this.columnHeaders;
	}
	
	public void setColumnHeaders(ArrayList<String> col){
		this.columnHeaders = col;
	}
	
	public ArrayList<double[]> getData(){
		return this.data;
	}
	
	public void setData(ArrayList<double[]> data){
		this.data = data;
	}
	
	public int getPosition(){
		return this.position;
	}
	
	public void setPosition(int pos){
		this.position = pos;
	}

	public String getDefaultFileName() {
		return "Default File Name";
	}

	public String getSpreadSheetTitle() {
		return "SpreadSheet Title";
	}
	
	public String getGraphTitle() {
		return "Graph Title";
	}
	
	// transposes the data and swaps row and column headers
	public void flipAxis(){
		// Header lists are swapped, not copied, while every data row is rebuilt as a new array.
		ArrayList<double[]> newdata = new ArrayList<double[]>();
		ArrayList<String> newRow = this.getColumnHeaders();
		ArrayList<String> newCol = this.getRowHeaders();
		
		// Width comes from the first row, so every row must be at least that long; e.g. 2 rows of
		// 3 values become 3 rows of 2, and no rows gives empty data with headers still swapped.
		if(this.data.size() > 0){
			for(int j = 0; j < this.data.get(0).length; j++){
				double[] buffer = new double[this.data.size()];
				for(int i = 0; i < this.data.size(); i++){
					buffer[i] = this.data.get(i)[j];
				}
				newdata.add(buffer);
			}
		}
		this.data = newdata;
		this.columnHeaders = newCol;
		this.rowHeaders = newRow;
	}
	
	public boolean hasNext(){
		return position < this.data.size();
	}
	
	/**
	 * There is no bounds check, so hasNext must be true before calling.
	 */
	public double[] getNext(){
		double[] result = this.data.get(this.position);
		position++;
		return result;
	}
		
	/**
	 * Row headers are read by data index, so there must be one for each data row.
	 */
	public String toString(){
		String buffer = "";
		for(String header : columnHeaders){
			buffer += header + "\t";
		}
		buffer += "\n";
		for(int i = 0; i < data.size(); i++){
			buffer += this.rowHeaders.get(i) + "\t";
			for(double datum : data.get(i)){
				buffer += datum + "\t";
			}
			buffer += "\n";
		}
		return buffer;
	}
	
}
