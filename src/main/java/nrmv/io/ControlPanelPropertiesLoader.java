/*
 * Flattens a two-level map of settings, keyed first by type and then by property name, into a
 * serializable list of three-element arrays. It also keeps the name of the current type, so the
 * settings can be written to a save file and handed back to a new properties object when the file
 * is loaded.
 */
package nrmv.io;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

@SuppressWarnings("serial")
public class ControlPanelPropertiesLoader implements Serializable {
	
	private ArrayList<String[]> prop;
	private String type;
	
	/**
	 * An empty list and an empty type, ready for the setters.
	 */
	public ControlPanelPropertiesLoader() {
		prop = new ArrayList<String[]>();
		type = "";
	}
	
	public ArrayList<String[]> getProp() {
		return prop;
	}

	public void setProp(ArrayList<String[]> prop) {
		this.prop = prop;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Each entry becomes {type, property, value}, so {"a" → {"x" → "1"}} yields one array {"a",
	 * "x", "1"}. The list follows the maps' iteration order, and an empty outer map gives an empty
	 * list.
	 */
	public ControlPanelPropertiesLoader(HashMap<String, HashMap<String, String>> properties, String currentType) {
		
		ArrayList<String[]> result = new ArrayList<String[]>();
		
		Iterator<String> types = properties.keySet().iterator();
		while(types.hasNext()) {
			
			String TYPE = types.next();
			Iterator<String> props = properties.get(TYPE).keySet().iterator();
			while(props.hasNext()) {
				
				String PROP = props.next();
				String[] setting = new String[3];
				setting[0] = TYPE;
				setting[1] = PROP;
				setting[2] = properties.get(TYPE).get(PROP);
				
				result.add(setting);
				
			}
			
		}
		
		this.type = currentType;
		this.prop = result;
		
	}
	
}
