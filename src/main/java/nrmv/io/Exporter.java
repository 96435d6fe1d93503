/*
 * Writes program data to files: tables to an Excel workbook or to comma-separated text,
 * statistical panels to comma-separated text, and charts to a multi-page TIFF. Every writer fills
 * the file it is given, closes it and then calls renameExt to give the file the extension of its
 * format, so the path passed in need not carry that extension. The comma-separated writers build
 * the whole text in one string before writing it.
 */
package nrmv.io;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.TIFFEncodeParam;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.util.ArrayList;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import nrmv.datastore.SpreadSheet;
import nrmv.spreadsheet.Table;
import nrmv.statistics.StatisticalAnalysisPanelFull;
import nrmv.statistics.StatisticalAnalysisPanelSelected;

import org.jfree.chart.JFreeChart;

public class Exporter {

	/**
	 * Makes one worksheet per table, named after the store's default file name, with that name
	 * also in cell A1. Column headers go in row 1 from column 1 and row headers in column 0 from
	 * row 2. Each value goes to column w+1, row z+2, so the first value of the first data row
	 * lands in B3. Row headers are looked up by data-row index, so the store needs at least as
	 * many row headers as data rows.
	 */
	public static void exportToXL(File file, Table[] sheet) throws Exception {
		
		WritableWorkbook book = Workbook.createWorkbook(file);
		
		for(int i=0; i<sheet.length; i++) {
			
			WritableSheet newSheet = book.createSheet(sheet[i].getDataStore().getDefaultFileName(), i);
			
			Label title = new Label(0, 0, sheet[i].getDataStore().getDefaultFileName()); 
			newSheet.addCell(title);
			
			for(int j=0; j<sheet[i].getDataStore().getColumnHeaders().size(); j++) {
				
				Label columnlabel = new Label(j+1, 1, sheet[i].getDataStore().getColumnHeaders().get(j)); 
				newSheet.addCell(columnlabel);
				
			}
			
			for(int z=0; z<sheet[i].getDataStore().getData().size(); z++) {
				
				Label rowlabel = new Label(0, z+2, sheet[i].getDataStore().getRowHeaders().get(z)); 
				newSheet.addCell(rowlabel);

				for(int w=0; w<sheet[i].getDataStore().getData().get(z).length; w++) {
					
					jxl.write.Number value = new jxl.write.Number(w+1, z+2, sheet[i].getDataStore().getData().get(z)[w]);
					newSheet.addCell(value);
					
				}
				
			}
			
		}
		
		// The workbook is written and closed before the rename, so the rename moves a finished
		// file.
		book.write();
		book.close();
		
		renameExt(file, ".xls");
		
	}
	
	/**
	 * Writes a line with the file name, then a header line. That line starts with a comma, so the
	 * column headers sit above the value columns rather than above the row headers. Then comes one
	 * line per row: its row header followed by each value, with every field ending in ", ".
	 */
	public static void export(File file, StatisticalAnalysisPanelFull panel) throws Exception {
		
		SpreadSheet full = panel.full;
		
		FileWriter out = new FileWriter(file);
		
		/* write output */
		{
		
			String result = full.getDefaultFileName() + "\n,";
			
			for(int i=0; i<full.getColumnHeaders().size(); i++) {
				
				result += full.getColumnHeaders().get(i)+", ";
				
			}
			
			result += "\n";
			
			ArrayList<String> rows = full.getRowHeaders();
			ArrayList<double[]> data = full.getData();
			
			for(int i=0; i<rows.size(); i++) {
				
				result += rows.get(i)+", ";
				for(int j=0; j<data.get(i).length; j++) {
					result += data.get(i)[j]+", ";
				}
				result += "\n";
			}
			
			out.write(result);
			
			out.close();
			
			renameExt(file, ".csv");
			
		}
		
	}
	
	/**
	 * Uses the same layout as the full export, twice in one file. First comes the selected portion
	 * with its own headers, then a blank line and the full spreadsheet. Only the full sheet's file
	 * name heads the file.
	 */
	public static void export(File file, StatisticalAnalysisPanelSelected panel) throws Exception {
		
		SpreadSheet full = panel.full;
		SpreadSheet selected = panel.select;
		
		FileWriter out = new FileWriter(file);
		
		/* write output */
		{
			
			String result = full.getDefaultFileName() + "\n";
			
			result += "ANALYSIS OF SELECTED PORTION OF SPREADSHEET\n,";
			
			for(int i=0; i<selected.getColumnHeaders().size(); i++) {
				
				result += selected.getColumnHeaders().get(i)+", ";
				
			}
			
			result += "\n";
			
			ArrayList<String> rows = selected.getRowHeaders();
			ArrayList<double[]> data = selected.getData();
			
			for(int i=0; i<rows.size(); i++) {
				
				result += rows.get(i)+", ";
				for(int j=0; j<data.get(i).length; j++) {
					result += data.get(i)[j]+", ";
				}
				result += "\n";
			}
			
			result += "\n";
			
			result += "ANALYSIS OF FULL SPREADSHEET"+"\n,";
			
			for(int i=0; i<full.getColumnHeaders().size(); i++) {
				
				result += full.getColumnHeaders().get(i)+", ";
				
			}
			
			result += "\n";
			
			rows = full.getRowHeaders();
			data = full.getData();
			
			for(int i=0; i<rows.size(); i++) {
				
				result += rows.get(i)+", ";
				for(int j=0; j<data.get(i).length; j++) {
					result += data.get(i)[j]+", ";
				}
				result += "\n";
			}
			
			out.write(result);
			
			out.close();
			
			renameExt(file, ".csv");
			
		}
		
	}
	
	/**
	 * Replaces everything from the last dot with ext, or appends ext when the name has no dot. For
	 * example, "data.txt" with ".csv" becomes "data.csv", "a.b.c" becomes "a.b.csv" and "data"
	 * becomes "data.csv". The File returned names the target whether or not renameTo succeeded,
	 * since its result is not checked.
	 */
	public static File renameExt(File file, String ext) {
		
		String fname = file.getName();
		int dotPos = fname.lastIndexOf(".");
		if (dotPos == -1) {
			dotPos = fname.length();
		}
		fname = fname.substring(0, dotPos)+ext;

		File newFile = new File(file.getParent(), fname);
		
		file.renameTo(newFile);
		
		return newFile;
		
	}
	
	/**
	 * Renders each chart at 934 by 476 pixels. The first image becomes the first TIFF page and the
	 * rest are attached as extra pages.
	 */
	public static void export(File file, JFreeChart... chart) throws Exception {
		
		OutputStream out = new FileOutputStream(file);
		RenderedImage[] image = new RenderedImage[chart.length];
		
		for(int i=0; i<chart.length; i++) {
			
			image[i] = chart[i].createBufferedImage(934, 476);
			
		}
		
		TIFFEncodeParam param = new TIFFEncodeParam();
		ImageEncoder encoder = ImageCodec.createImageEncoder("tiff", out, param);
		
		ArrayList<RenderedImage> list = new ArrayList<RenderedImage>();
		for(int i=1; i<image.length; i++) {list.add(image[i]);}
		
		// The extra pages are set on the parameter before encode runs, and the encoder writes them
		// after the first image.
		param.setExtraImages(list.iterator());
		
		encoder.encode(image[0]);
		
		out.close();
		out = null;
		
		renameExt(file, ".tiff");
		
	}
	
	/**
	 * Writes one table in the same comma-separated layout as the full statistics export, taking
	 * headers and values from the table's data store.
	 */
	public static void export(File file, Table sheet) throws Exception {
		
		FileWriter out = new FileWriter(file);
		
		/* write output */
		{
			
			String result = sheet.getDataStore().getDefaultFileName() + "\n,";
			
			SpreadSheet store = sheet.getDataStore();
			
			for(int i=0; i<store.getColumnHeaders().size(); i++) {
				
				result += store.getColumnHeaders().get(i)+", ";
				
			}
			
			result += "\n";
			
			ArrayList<String> rows = store.getRowHeaders();
			ArrayList<double[]> data = store.getData();
			
			for(int i=0; i<rows.size(); i++) {
				
				result += rows.get(i)+", ";
				for(int j=0; j<data.get(i).length; j++) {
					result += data.get(i)[j]+", ";
				}
				result += "\n";
			}
			
			out.write(result);
			
			out.close();
			
			renameExt(file, ".csv");
			
		}
		
	}
	
}
