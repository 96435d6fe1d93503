/*
 * Adds descriptive metadata to SpreadSheet: land units, variables with a parallel list of units,
 * scenarios, a type string and a time-step code. Titles and default file names are built from this
 * metadata. combine appends another store's columns and merges its metadata. It does so by
 * transposing both stores, adding the other store's rows and headers, and transposing both back.
 */
package nrmv.datastore;

import java.util.ArrayList;
import java.util.Arrays;

public class SpreadSheetDataStore extends SpreadSheet {
	private ArrayList<String> landUnits = new ArrayList<String>();
	private ArrayList<String> variables = new ArrayList<String>();
	private ArrayList<String> variableUnits = new ArrayList<String>();
	private ArrayList<String> scenarios = new ArrayList<String>();
	private String type  = "";
	/**
	 * Code 0 to 3 is named by timeStepToName, and 3 (Summary) also changes the spreadsheet title;
	 * the default -1 maps to "No Time Step Found".
	 */
	private int TimeStep = -1; 
	
		
	public SpreadSheetDataStore(){
		
	}
	
	public SpreadSheetDataStore(ArrayList<String> landUnits, ArrayList<String> variables, ArrayList<String> variableUnits,
								ArrayList<String> scenarios, String type, int timeStep,
								ArrayList<String> col, ArrayList<String> row, ArrayList<double[]> data){
		super(col, row, data);
		
		this.landUnits = landUnits;
		this.variables = variables;
		this.variableUnits = variableUnits;
		this.scenarios = scenarios;
		this.type = type;
		this.TimeStep = timeStep;
		
	}
	
	
	public int getTimeStep() {
		return TimeStep;
	}

	public void setTimeStep(int timeStep) {
		TimeStep = timeStep;
	}

	public ArrayList<String> getLandUnits() {
		return landUnits;
	}

	public void setLandUnits(ArrayList<String> landUnits) {
		this.landUnits = landUnits;
	}
	
	public ArrayList<String> getVariables() {
		return variables;
	}

	public void setVariables(ArrayList<String> variables) {
		this.variables = variables;
	}
	
	public ArrayList<String> getVariablesUnits() {
		return variableUnits;
	}

	public void setVariablesUnits(ArrayList<String> variablesUnits) {
		this.variableUnits = variablesUnits;
	}

	public ArrayList<String> getScenarios() {
		return scenarios;
	}

	public void setScenarios(ArrayList<String> scenarios) {
		this.scenarios = scenarios;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	private String timeStepToName(int n){
		switch(n){
		case 0: return "Daily"; 
		case 1: return "Monthly"; 
		case 2: return "Yearly";
		case 3: return "Summary";
		default : return "No Time Step Found";
		}
	}
	
	public String getDefaultFileName(){
		// Titles contain ": ", so e.g. "Base: Rain" gives the name "Base- Rain".
		return this.getSpreadSheetTitle().replace(":", "-");
	}
	
	public String getSpreadSheetTitle() {
		// The title is picked by which list has exactly one entry, checking scenarios, then
		// variables, then land units; e.g. scenario "Base", two variables, type "Field", land unit
		// "F1" gives "Base: Field F1"; branches that read landUnits.get(0) need a land unit.
		if(this.scenarios.size() == 1){
			if(this.TimeStep == 3){
				return this.scenarios.get(0) + ": SUMMARY";
			}
			else if(this.variables.size() == 1){
				return this.scenarios.get(0) + ": " + this.variables.get(0);
			}
			else
				return this.scenarios.get(0) + ": " + this.type + " " + this.landUnits.get(0);
		}else if(this.variables.size() == 1){
			if(this.TimeStep == 3){
				return this.variables.get(0) + ": SUMMARY";
			}
			else
				return this.variables.get(0) + ": " + this.type + " " + this.landUnits.get(0);
		}else if(this.landUnits.size() == 1){
			return this.type + " " + this.landUnits.get(0) + ": SUMMARY";
		}

		return "SpreadSheet Title";
	}
	
	public String getGraphTitle() {
		String title = "";
		// Each section lists up to three names joined by commas, else "Multiple …", and sections
		// are joined by " : "; e.g. [Rain], step 1, type "Field", units [A, B], scenarios [Base]
		// gives "Rain : Monthly : Fields A, B : Base"; each list needs an entry when it has three
		// or fewer.
		if(this.variables.size() <= 3){
			for(int i = 0; i < this.variables.size() - 1; i++){
				title += this.variables.get(i) + ", ";
			}
			title += this.variables.get(this.variables.size() - 1) + " : ";
		}
		else
			title += "Multiple variables : ";
		
		title += this.timeStepToName(this.TimeStep) + " : ";
		
		if(this.landUnits.size() <= 3){
			title += this.type + "s ";
			for(int i = 0; i < this.landUnits.size() - 1; i++){
				title += this.landUnits.get(i) + ", ";
			}
			title += this.landUnits.get(this.landUnits.size() - 1) + " : ";
		}
		else
			title += "Multiple " + this.type + "s : ";
		
		if(this.scenarios.size() <= 3){
			for(int i = 0; i < this.scenarios.size() - 1; i++){
				title += this.scenarios.get(i) + ", ";
			}
			title += this.scenarios.get(this.scenarios.size() - 1);
		}
		else
			title += "Multiple Scenarios";
		
		return title;
	}
	
	public String toString(){
		// Metadata lists are printed one per line before the grid from SpreadSheet.toString.
		String result = Arrays.toString(this.variables.toArray())+"\n";
		result += Arrays.toString(this.variableUnits.toArray())+"\n";
		result += Arrays.toString(this.landUnits.toArray())+"\n";
		result += Arrays.toString(this.scenarios.toArray())+"\n";
		result += super.toString();
		return result;
	}
	
	// appends the columns of the given store when its row count matches
	public void combine(SpreadSheetDataStore buff) {
		// An empty store takes buff's row header list as its own, so the first combine into a
		// fresh store passes the size check.
		if (getRowHeaders().size() == 0) {
			setRowHeaders(buff.getRowHeaders());
		}
		if (getRowHeaders().size() == buff.getRowHeaders().size()) {
			// Type and time step are overwritten, so the last merged store's values win.
			setType(buff.getType());
			setTimeStep(buff.getTimeStep());
			// While transposed, buff's columns are rows and can be appended with their headers;
			// both stores are flipped back, e.g. 5×2 plus 5×3 gives 5×5.
			flipAxis();
			buff.flipAxis();
			for (int i = 0; i < buff.getData().size(); i++)  {
					getData().add(buff.getData().get(i));
					getRowHeaders().add(buff.getRowHeaders().get(i));	
			}
			flipAxis();
			buff.flipAxis();
			for (String landUnit: buff.getLandUnits()) 
				if (!getLandUnits().contains(landUnit)) 
					getLandUnits().add(landUnit);
			// A new variable is added with the unit at the same index, keeping variables and units
			// parallel; a variable already present is skipped together with its unit, and land
			// units and scenarios are de-duplicated the same way.
			for (int i = 0; i < buff.getVariables().size(); i++)
				if (!getVariables().contains(buff.getVariables().get(i))) {
					getVariables().add(buff.getVariables().get(i));
					getVariablesUnits().add(buff.getVariablesUnits().get(i));
				}
			for (String scenario: buff.getScenarios()) 
				if (!getScenarios().contains(scenario)) 
					getScenarios().add(scenario);
		}
	}
}
