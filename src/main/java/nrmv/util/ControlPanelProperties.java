/*
 * Stores control-panel settings as strings in a two-level map, first by type and then by property
 * name. A type must exist before any property is stored under it, since setProperty on an unknown
 * type does nothing. That is why setProperties calls addType for each row first. Integer lists are
 * stored as space-separated text and parsed back into arrays on read.
 */
package nrmv.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ControlPanelProperties
{

    public final static String SELECTED_VARIABLES = "SELECTED_VARIABLES";
    public final static String SELECTED_LAND_UNITS = "SELECTED_LAND_UNITS";
    public final static String DAILY_RANGE_SELECTION = "DAILY_RANGE_SELECTION";
    public final static String MONTHLY_RANGE_SELECTION = "MONTHLY_RANGE_SELECTION";
    public final static String YEARLY_RANGE_SELECTION = "YEARLY_RANGE_SELECTION";
    public final static String CURRENT_TIMESTEP_SELECTION = "CURRENT_TIMESTEP_SELECTION";
    public final static String SELECTED_SCENARIOS = "SELECTED_SCENARIOS";
    /**
     * Outer key is the type, and the inner map holds property-to-setting pairs. getProperties
     * hands out this same map, so changes made through it show here.
     */
    private HashMap<String, HashMap<String, String>> properties = new HashMap<String, HashMap<String, String>>();
    private String currentType;

    public ControlPanelProperties()
    {
    }

    public String getCurrentType()
    {
        return currentType;
    }

    public void setCurrentType(String type)
    {
        currentType = type;
    }

    public HashMap<String, HashMap<String, String>> getProperties()
    {
        return properties;
    }

    public void setProperties(ArrayList<String[]> settings)
    {
        // Each row is read as {type, property, setting}; a row shorter than three elements throws
        // ArrayIndexOutOfBoundsException.
        for (String[] strings : settings)
        {
            addType(strings[0]);
            setProperty(strings[0], strings[1], strings[2]);
        }
    }

    public void addType(String... types)
    {
        for (String string : types)
        {
            // Existing types keep their properties; only absent ones get a new empty map.
            if (properties.get(string) == null)
            {
                properties.put(string, new HashMap<String, String>());
            }
        }
    }

    public void setProperty(String type, String property, String setting)
    {
        if (properties.get(type) != null)
        {
            properties.get(type).put(property, setting);
        }
    }

    public void setProperty(String type, String property, int... setting)
    {
        if (setting.length > 0)
        {
            // Joins the values with single spaces, so (3, 7, 12) is stored as "3 7 12". With no
            // values nothing is stored and any earlier setting stays.
            String s = setting[0] + "";
            for (int i = 1; i < setting.length; i++)
            {
                s += " " + setting[i];
            }
            setProperty(type, property, s);
        }
    }

    public String getPropertySetting(String type, String property)
    {
        if (properties.get(type) == null)
        {
            return null;
        }
        if (properties.get(type).get(property) == null)
        {
            return null;
        }
        return properties.get(type).get(property);
    }

    public int[] getPropertySettingAsIntArray(String type, String property)
    {
        if (getPropertySetting(type, property) == null)
        {
            return null;
        }
        // Splits on whitespace and parses each token, so "3 7 12" gives {3, 7, 12}. A non-numeric
        // token throws NumberFormatException, and an empty setting gives an empty array.
        StringTokenizer token = new StringTokenizer(getPropertySetting(type, property));
        ArrayList<Integer> list = new ArrayList<Integer>();
        while (token.hasMoreTokens())
        {
            list.add(Integer.parseInt(token.nextToken()));
        }
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = list.get(i);
        }
        return result;
    }
}
