/*
 * Saves the program's state to a file as a flat sequence of serialized objects and restores it
 * into the window. save gathers pairs of an integer type code and its object: the two panels'
 * settings, the file list when there is one, each open spreadsheet's data store and each graph's
 * data. It writes them one object at a time. load reads objects back until the stream ends, and
 * open walks them two at a time, letting the code decide how each object is applied, so codes and
 * objects must stay in strict alternation.
 */
package nrmv.io;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Set;

import nrmv.datastore.SpreadSheet;
import nrmv.datastore.SpreadSheetDataStore;
import nrmv.gui.mainGUI;
import nrmv.spreadsheet.Table;
import nrmv.util.ControlPanelProperties;
import nrmv.visualization.MultiSheetVisualizationPanel;
import nrmv.visualization.Visualization;
import nrmv.visualization.VisualizationPanel;

public class SaverLoader {
	
	/**
	 * These type codes are written before each saved object and open switches on them, so a code's
	 * value must stay fixed once files use it. DIRECTORY is only read, and it is handled like
	 * FILELIST.
	 */
	private static final int CONTROL_PANEL_PROPERTIES = 1;
	private static final int MODEL_EVALUATION_PROPERTIES = 2;
	
	private static final int DIRECTORY = 3;
	private static final int FILELIST = 4;
	
	private static final int SPREAD_SHEET = 5;
	private static final int GRAPH = 6;
	private static final int MULTI_GRAPH = 7;
	
	/**
	 * saves / loads state of program
	 * 
	 * what is saved, each entry preceded by its type code:
	 * 1) control panel properties 
	 * 2) model evaluation properties
	 * 3) the selected file list
	 * 4) all spreadsheets opened in the gui
	 * 5) graphs generated in the GUI [these are regenerated on loading]
	 */
	
	public SaverLoader() {
		
		
		
	}
	
	/**
	 * Copies the settings into ControlPanelPropertiesLoader objects, which are serializable,
	 * before queuing them.
	 */
	public static void save(File saveFile, mainGUI gui) throws FileNotFoundException, IOException {
		
		ArrayList<Object> o = new ArrayList<Object>();
		
		ControlPanelProperties pr = gui.getControlPanel().getProperties();
		ControlPanelPropertiesLoader l = new ControlPanelPropertiesLoader(pr.getProperties(), pr.getCurrentType());
		o.add(CONTROL_PANEL_PROPERTIES);
		o.add(l);
		
		ControlPanelProperties evalPr = gui.getModelEvaluationPanel().getProperties();
		ControlPanelPropertiesLoader l2 = new ControlPanelPropertiesLoader(evalPr.getProperties(), evalPr.getCurrentType());
		o.add(MODEL_EVALUATION_PROPERTIES);
		o.add(l2);
		
		// Saves the file list only when the window has one; open casts it back to a Set of File.
		if(gui.getFileList() != null) {
			o.add(FILELIST);
			o.add(gui.getFileList());
		}
		
		ArrayList<Table> spreadsheets = gui.getSpreadSheets();
		for(Table table : spreadsheets) {
			
			//store this custom datastore which contains the data + the title of the sheet
			o.add(SPREAD_SHEET);
			o.add(table.getDataStore());
			
		}
		
		ArrayList<Visualization> graphs = gui.getGraphs();
		for(Visualization visualization : graphs) {
			
			// Compares exact classes, so a subclass of either panel is not saved. A multi-sheet
			// graph stores its array of data stores and a single graph stores one data store; open
			// redraws both from that data.
			if(visualization.getClass() == MultiSheetVisualizationPanel.class) {
				o.add(MULTI_GRAPH);
				SpreadSheetDataStore[] graph = ((MultiSheetVisualizationPanel) visualization).getSheets();
				o.add(graph);
			}
			else if(visualization.getClass() == VisualizationPanel.class) {
				o.add(GRAPH);
				SpreadSheetDataStore graph = ((VisualizationPanel) visualization).getData();
				o.add(graph);
			}
			
		}
		
		save(saveFile, o);
		
	}
	
	/**
	 * Reads entries as a code followed by an object: i is stepped once inside the loop and once by
	 * the for, so it moves to the next code. Settings replace the panels' properties, and files,
	 * sheets and graphs are reopened through the window in saved order. An unknown code is passed
	 * over together with its object.
	 */
	@SuppressWarnings("unchecked")
	public static void open(File loadFile, mainGUI gui) throws FileNotFoundException, IOException, ClassNotFoundException {
		
		ArrayList<Object> settings = load(loadFile);
		
		for(int i=0; i<settings.size(); i++) {
			
			int property = (Integer) settings.get(i);
			i++;
			Object object = settings.get(i);
			
			switch(property) {
			
				case CONTROL_PANEL_PROPERTIES:
					
					ControlPanelPropertiesLoader l = (ControlPanelPropertiesLoader) object;
					ControlPanelProperties prop = new ControlPanelProperties();
					prop.setCurrentType(l.getType());
					prop.setProperties(l.getProp());
					gui.getControlPanel().setProperties(prop);
					break;
				
				case MODEL_EVALUATION_PROPERTIES:
					
					ControlPanelPropertiesLoader l2 = (ControlPanelPropertiesLoader) object;
					ControlPanelProperties evalPr = new ControlPanelProperties();
					evalPr.setCurrentType(l2.getType());
					evalPr.setProperties(l2.getProp());
					gui.getModelEvaluationPanel().setProperties(evalPr);
					break;
					
				case DIRECTORY:
				case FILELIST:
					
					//only open the files if all of them still exist
					Set<File> list = (Set<File>) object;
					// A null list ends open at once, so entries saved after it are not applied.
					if(list == null) {return;}
					// The window's own file set is seeded with null, which is saved with it.
					list.remove(null);
					boolean load = true;
					// One missing file is enough to keep the whole list from being opened.
					for(File file : list) {
						
						if(!file.exists()) {
							load = false;
						}
						
					}
					
					if(load) {
						gui.openDataFile(list.toArray(new File[list.size()]));
					}
					
					break;
					
				case SPREAD_SHEET:
					
					SpreadSheet sheet = (SpreadSheet) object;
					
					// A sheet or graph that fails to rebuild is reported and skipped, and the rest
					// of the restore goes on.
					try {
						gui.getSpreadSheetPanel().addSheet(new Table(sheet), sheet.getSpreadSheetTitle());
					}
					catch(Exception ex) {
						ex.printStackTrace();
					}
					break;
					
				case GRAPH:
					
					SpreadSheetDataStore graph = (SpreadSheetDataStore) object;
					
					try {
						gui.getGraphPanel().graph(graph);
					}
					catch(Exception ex) {
						ex.printStackTrace();
					}
					break;
					
				case MULTI_GRAPH:
					
					SpreadSheetDataStore[] graphs = (SpreadSheetDataStore[]) object;
					
					try {
						gui.getGraphPanel().graph(graphs);
					}
					catch(Exception ex) {
						ex.printStackTrace();
					}
					break;
			
			}
			
		}
		
	}
	
	/**
	 * Writes each object separately rather than the list as a whole, which is why load reads until
	 * the stream ends. An object that cannot be written is reported and skipped, and the file then
	 * gets the .nrmv extension.
	 */
	private static void save(File saveFile, ArrayList<Object> test) throws FileNotFoundException, IOException {
		
		//if file does not exist, create it
		if(!saveFile.exists()) {
			saveFile.createNewFile();
		}
		
		//open object output stream
		ObjectOutputStream stream = new ObjectOutputStream(new FileOutputStream(saveFile));
		
		for(Object object : test) {
			
			try {
				stream.writeObject(object);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			
		}
		
		stream.close();
		
		Exporter.renameExt(saveFile, ".nrmv");
		
	}
	
	private static ArrayList<Object> load(File loadFile) throws FileNotFoundException, IOException, ClassNotFoundException {
		
		ArrayList<Object> result = new ArrayList<Object>();
		
		FileInputStream in = new FileInputStream(loadFile);
		ObjectInputStream objstream;
		try {
			objstream = new ObjectInputStream(in);
		}
		catch(IOException e) {
			in.close();
			throw e;
		}
		
		//only the program's own classes and the standard java classes may be read back
		objstream.setObjectInputFilter(ObjectInputFilter.Config.createFilter("nrmv.**;java.**;!*"));
		
		//read objects until the end of the stream is reached; any other failure reaches the caller
		try {
		
			// Reaching the end of the stream throws EOFException, which is caught below and ends
			// the read normally. A null object read back also ends the loop, so anything after it
			// is ignored.
			Object o = objstream.readObject();
			
			while(o != null) {
				
				result.add(o);
				
				o = objstream.readObject();
				
			}
		}
		catch(EOFException e) {}
		finally {
			objstream.close();
		}
		
		return result;
		
	}

	public static void main(String[] args) throws FileNotFoundException, IOException {
		
	}
	
}
