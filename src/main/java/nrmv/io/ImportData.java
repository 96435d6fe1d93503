/*
 * Reads a numeric table, and optionally a header row, from an Excel, comma-separated or
 * whitespace-separated text file, choosing the reader by the end of the file name. Each reader
 * turns the file into rows of strings and passes them to formatData. formatData uses
 * extractNumbers to parse them, drops rows without a number and pads the rest into a rectangular
 * array of Doubles. Cells that are missing or do not parse become the missing-data flag from
 * Properties. The header methods read only the first row and return null when it holds nothing but
 * numbers.
 */
package nrmv.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import nrmv.resources.Properties;

public class ImportData {
	
	/**
	 * Any name not ending in "xls" or "csv" is read as whitespace-separated text.
	 */
	public static Object[][] importData(File file) throws Exception {
		
		if(file.getName().endsWith("xls")) {
			return importDataXL(file);
		}
		else if(file.getName().endsWith("csv")) {
			return importDataCSV(file);
		}
		else {
			return importDataTXT(file);
		}
		
	}
	
	/**
	 * Splits each line on whitespace, so a run of spaces or tabs counts as one separator. A blank
	 * line gives an empty row, which extractNumbers later drops.
	 */
	private static Object[][] importDataTXT(File file) throws FileNotFoundException, IOException {
		
		FileInputStream in = new FileInputStream(file);
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		
		ArrayList<ArrayList<String>> input = new ArrayList<ArrayList<String>>();
		
		String current = br.readLine();
		
		while(current != null) {
			
			StringTokenizer token = new StringTokenizer(current);
			
			ArrayList<String> rowBuffer = new ArrayList<String>();
			
			while(token.hasMoreTokens()) {
				
				rowBuffer.add(token.nextToken());
				
			}
			
			input.add(rowBuffer);
			
			current = br.readLine();
			
		}
		
		in.close();
		br.close();
		
		return formatData(input);
		
	}
	
	/**
	 * Reads only the first sheet, with an English locale in the workbook settings. Every cell up
	 * to the sheet's row and column counts is parsed as a double. Cells whose contents do not
	 * parse, empty ones included, are stored as the missing-data flag, so all rows read here have
	 * the same length.
	 */
	private static Object[][] importDataXL(File file) throws IOException, BiffException {
		
		WorkbookSettings ws = new WorkbookSettings();
		ws.setLocale(new Locale("en", "EN"));
		
		Workbook workbook = Workbook.getWorkbook(file, ws);
		Sheet s = workbook.getSheet(0);

		ArrayList<ArrayList<String>> input = new ArrayList<ArrayList<String>>();
		
		for(int i=0; i<s.getRows(); i++) {
			
			ArrayList<String> row = new ArrayList<String>();
			
			for(int j=0; j<s.getColumns(); j++) {
				
				try {
					
					Double newDouble = Double.parseDouble(s.getCell(j, i).getContents());
					
					// Stores the parsed value in Double's own string form, which extractNumbers
					// parses again.
					row.add(newDouble.toString());
					
				}
				catch (Exception e) {
					row.add(Properties.missingDataInternalFlag);
				}
				
			}
			
			input.add(row);
			
		}
		
		workbook.close();
		return formatData(input);
		
	}
	
	private static Object[][] importDataCSV(File file) throws FileNotFoundException, IOException {
		
		FileInputStream in = new FileInputStream(file);
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		
		ArrayList<ArrayList<String>> input = new ArrayList<ArrayList<String>>();
		
		String current = br.readLine();
		
		while(current != null) {
			
			// An empty field is kept, so the values after it stay in their columns; empty fields at
			// the end of the line are dropped.
			ArrayList<String> rowBuffer = new ArrayList<String>(Arrays.asList(current.split(",")));
			
			input.add(rowBuffer);
			
			current = br.readLine();
			
		}
		
		in.close();
		br.close();
		
		return formatData(input);
		
	}
	
	/**
	 * Turns every string into a Double. A string equal to Properties.missingData, or one that
	 * fails to parse, becomes the internal flag, which relies on that flag parsing as a number.
	 * numCount counts only strings that parsed, so a row in which nothing parses, such as a line
	 * of text headers, is left out. Row lengths are kept as they are.
	 */
	@SuppressWarnings("deprecation")
	private static ArrayList<ArrayList<Double>> extractNumbers(ArrayList<ArrayList<String>> data) {
		
		ArrayList<ArrayList<Double>> result = new ArrayList<ArrayList<Double>>();
		
		Iterator<ArrayList<String>> iterator = data.iterator();
		while(iterator.hasNext()) {
			
			ArrayList<String> row = iterator.next();
			
			//Are there numbers in this row?
			int numCount = 0;
			
			//if so, generate this list and add it to the result set
			ArrayList<Double> rowBuff = new ArrayList<Double>();
			Iterator<String> iterator2 = row.iterator();
			while(iterator2.hasNext()) {
				
				String string = iterator2.next();
				try {
					if(string.compareTo(Properties.missingData) != 0) {
						Double doubBuff = Double.parseDouble(string);
						rowBuff.add(doubBuff);
						numCount++;
					}
					else {
						rowBuff.add(new Double(Properties.missingDataInternalFlag));
					}
				}
				catch(Exception e) {
					rowBuff.add(new Double(Properties.missingDataInternalFlag));
				}
				
			}
			
			if(numCount > 0) {result.add(rowBuff);}
			
		}
		
		return result;
		
	}
	
	/**
	 * Pads each kept row to the length of the longest row using the missing-data flag. For
	 * example, rows [1, 2, 3] and [4] give a 2 by 3 array whose second row is [4, flag, flag].
	 * With no numeric rows, the result has no rows.
	 */
	@SuppressWarnings("deprecation")
	private static Object[][] formatData(ArrayList<ArrayList<String>> data) {
		
		int maxRow = 0;
		
		ArrayList<ArrayList<Double>> numbers = extractNumbers(data);
		
		Iterator<ArrayList<Double>> iterator = numbers.iterator();
		while(iterator.hasNext()) {
			
			ArrayList<Double> row = iterator.next();
			maxRow = Math.max(maxRow, row.size());
			
		}
		
		//generate final table of data
		Object[][] result = new Object[numbers.size()][maxRow];
		for(int i=0; i<result.length; i++) {
			for(int j=0; j<maxRow; j++) {
				
				try {
					
					// Reading past the end of a shorter row throws, and the catch fills that cell
					// with the flag.
					Object value = numbers.get(i).get(j);
					result[i][j] = value;
				}
				catch(Exception e) {
					result[i][j] = new Double(Properties.missingDataInternalFlag);	
				}
				
			}
			
		}
		
		return result;
		
	}

	/**
	 * Returns null both for an unknown extension and when the first row is all numeric, so a null
	 * result always means there is no header to use. Unlike importData, a name that ends in none
	 * of the three extensions gets no header.
	 */
	public static Object[] importHeader(File file) throws FileNotFoundException, IOException, BiffException {
		
		if(file.getName().endsWith("xls")) {
			return importHeaderXL(file);
		}
		else if(file.getName().endsWith("csv")) {
			return importHeaderCSV(file);
		}
		else if(file.getName().endsWith("txt")) {
			return importHeaderTXT(file);
		}
		else {
			return null;
		}
		
	}
	
	/**
	 * Reads row 0 of the first sheet as raw cell text, numbers included, and counts the cells that
	 * do not parse as a number. If there are none, the row is taken as data and null is returned.
	 */
	private static Object[] importHeaderXL(File file) throws IOException, BiffException {
		
		WorkbookSettings ws = new WorkbookSettings();
		ws.setLocale(new Locale("en", "EN"));
		
		Workbook workbook = Workbook.getWorkbook(file, ws);
		Sheet s = workbook.getSheet(0);
		Object[] result = new Object[s.getColumns()];
		
		int count = 0;
		
		for(int i=0; i<s.getColumns(); i++) {
			
			try {
				Double.parseDouble(s.getCell(i, 0).getContents());
				result[i] = s.getCell(i, 0).getContents();
			}
			catch (Exception e) {
				result[i] = s.getCell(i, 0).getContents();
				count++;
			}
			
		}
		
		workbook.close();
		if(count == 0) {return null;}
		return result;
		
	}
	
	/**
	 * Splits the first line on whitespace. Numeric tokens are rewritten in Double's string form,
	 * so "5" becomes "5.0", and text tokens are kept as they are. A single text token is enough
	 * for the line to count as a header.
	 */
	private static Object[] importHeaderTXT(File file) throws FileNotFoundException, IOException {
		
		FileInputStream in = new FileInputStream(file);
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		
		String line = br.readLine();
		
		// An empty file has no header.
		StringTokenizer token = new StringTokenizer(line == null ? "" : line);
		
		ArrayList<String> strings = new ArrayList<String>();
		
		int count = 0;
		
		while(token.hasMoreTokens()) {
			
			String next = token.nextToken();
			try {
				Double doubCatch = Double.parseDouble(next); 
				strings.add(doubCatch+"");
			}
			catch (Exception e) {
				strings.add(next);
				count++;
			}
			
		}
		
		in.close();
		br.close();
		
		if(count > 0) {
			
			Object[] header = new Object[strings.size()];
			
			for(int i=0; i<header.length; i++) {
				
				header[i] = strings.get(i);
				
			}
			
			return header;
			
		}
		else {
			return null;
		}
		
	}
	
	/**
	 * Works like the text version but splits on commas. StringTokenizer skips empty fields, so
	 * ",a,,b" gives the two headers "a" and "b", whereas importDataCSV's split keeps the empty
	 * fields as columns.
	 */
	private static Object[] importHeaderCSV(File file) throws FileNotFoundException, IOException {
		
		FileInputStream in = new FileInputStream(file);
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		
		String line = br.readLine();
		
		StringTokenizer token = new StringTokenizer(line == null ? "" : line, ",");
			
		ArrayList<String> strings = new ArrayList<String>();
		
		int count = 0;
		
		while(token.hasMoreTokens()) {
			
			String next = token.nextToken();
			try {
				Double doubCatch = Double.parseDouble(next); 
				strings.add(doubCatch+"");
			}
			catch (Exception e) {
				strings.add(next);
				count++;
			}
			
		}
		
		in.close();
		br.close();
		
		if(count > 0) {
			
			Object[] header = new Object[strings.size()];
			
			for(int i=0; i<header.length; i++) {
				
				header[i] = strings.get(i);
				
			}
			
			return header;
			
		}
		else {
			return null;
		}
		
	}
	
}
