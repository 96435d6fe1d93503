/*
 * Builds an in-memory index of model output tables, keyed first by the type each DataFile reports
 * and then by the name of the folder that held it, which serves as the scenario name. Paths enter
 * through addFiles, which sends folders to loadDirectory; loadDirectory filters a folder's entries
 * by the chosen model's naming scheme and loads them only when confirmValidScenario finds the
 * required daily set. The query methods read this two-level map, and update re-runs loadDirectory
 * on the recorded folders.
 */
package nrmv.datastore.retrieval;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import nrmv.datastore.datafile.DataFile;
import nrmv.resources.Properties;
import nrmv.util.DateFormat;

public class Indexer
{
    /**
     * Every top-level path given to addFiles, folders and plain files alike; it blocks loading the
     * same path twice and gives update its folder list.
     */
    private Set<File> files;
    /**
     * 0 selects the AgESW name lists from Properties, 1 the four-token output naming; any other
     * value makes both the filter and the scenario check reject everything.
     */
    private int model;    
    /**
     * type -> scenario (folder name) -> DataFile. Each inner map is created together with its
     * first entry, so it is never empty. Same-named folders in different places share one entry,
     * their tables merged with addData.
     */
    private HashMap<String,HashMap<String,DataFile>> DATA_BASE;
    private static SimpleDateFormat df = DateFormat.DailyDate;
    private static SimpleDateFormat mf = DateFormat.MonthlyDate;
    private static SimpleDateFormat yf = DateFormat.YearlyDate;

    public Indexer(File[] files, DataLoader loader, int modeltype) throws Exception
    {
        model = modeltype;
        this.files = new HashSet<File>();
        DATA_BASE = new HashMap<String,HashMap<String,DataFile>>();
        addFiles(loader,files);
        // Nothing loaded shows and logs a dialog but throws nothing, so the caller still gets an
        // Indexer whose getTypes returns an empty array.
        if(DATA_BASE.isEmpty())
            new nrmv.error.Error(loader.getParent(),"Directory Does Not Contain Recognized Data File Formats", new Exception("No Data Found"), true);
    }
    
    public Indexer(File directoryARG, DataLoader loader, int modeltype) throws Exception
    {
        model = modeltype;
        this.files = new HashSet<File>();
        DATA_BASE = new HashMap<String,HashMap<String,DataFile>>();
        addFiles(loader,new File[]{directoryARG});
        if(DATA_BASE.isEmpty())
            new nrmv.error.Error(loader.getParent(),"Directory Does Not Contain Recognized Data File Formats", new Exception("No Data Found"), true);
    }
    
    /**
     * Loads one folder as one scenario. Returns false only when a listed file throws
     * FileNotFoundException while still existing; a folder failing confirmValidScenario loads
     * nothing and still returns true.
     */
    public boolean loadDirectory(File directoryARG)
    {
        boolean success = true;
        File[] tmpfiles = directoryARG.listFiles(getValidScenarioFilter());
        if(confirmValidScenario(tmpfiles))
        {
            for(File file : tmpfiles)
            {
                try
                {
                    DataFile table = new DataFile(file);
                    // An existing type and scenario pair takes the new table through addData, a
                    // known type gets a new scenario, an unknown type a new inner map; two tables
                    // of one type in folder run1 end up as one DataFile under run1.
                    if(DATA_BASE.get(table.getType()) != null)
                    {
                        if(DATA_BASE.get(table.getType()).get(directoryARG.getName()) != null)
                            DATA_BASE.get(table.getType()).get(directoryARG.getName()).addData(table);
                        else
                            DATA_BASE.get(table.getType()).put(directoryARG.getName(), table);
                    }
                    else                        
                    {
                        DATA_BASE.put(table.getType(),new HashMap<String,DataFile>());
                        DATA_BASE.get(table.getType()).put(directoryARG.getName(),table);
                    }                        
                }
                catch(FileNotFoundException ex)
                {
                    // A file that vanished after listing is not counted as a failure; one that
                    // exists but cannot be opened is.
                    if(file.exists())
                        success = false;
                }
                catch(IOException ex)
                {
                    //skip files that cannot be parsed
                }
                catch(Exception ex)
                {
                    //skip files that cannot be parsed
                }
            }
        }
        return success;
    }
    
    /**
     * Plain files skip the filter and the scenario check and are filed under their parent folder's
     * name; the result of loadDirectory is ignored here.
     */
    public void addFiles(DataLoader loader, File[] files)
    {
        for(File file : files)
        {
            try
            {
                if(!this.files.contains(file))
                {
                    // Recorded before loading, so a path that fails is not retried by a later call
                    // or by update.
                    this.files.add(file);
                    if(file.isDirectory())
                        loadDirectory(file);  
                    else
                    {             
                        DataFile table = new DataFile(file);
                        if(DATA_BASE.get(table.getType()) != null)
                        {
                            // A path with no parent component makes getParentFile return null, and
                            // the resulting exception reaches the catch below.
                            if(DATA_BASE.get(table.getType()).get(file.getParentFile().getName()) != null)
                                DATA_BASE.get(table.getType()).get(file.getParentFile().getName()).addData(table);
                            else
                                DATA_BASE.get(table.getType()).put(file.getParentFile().getName(), table);
                        }
                        else
                        {
                            DATA_BASE.put(table.getType(),new HashMap<String,DataFile>());
                            DATA_BASE.get(table.getType()).put(file.getParentFile().getName(),table);
                        }                                                
                    }
                }
            }
            catch(Exception e)
            {e.printStackTrace();
                // Each failure gets its own logged dialog and the loop moves on to the next path.
                new nrmv.error.Error(loader.getParent(), "Could not load file " + file.getName(), e, true);
            }
        }
    }

    /**
     * returns true if this represents a valid model scenario
     */
    private boolean confirmValidScenario(File[] list)
    {
        HashSet<String> set = new HashSet<String>();
    // Model 0 is valid when the count of distinct base names (text before the last dot) found in
    // Properties.AgESWDailyFileNames equals that list's size; a.csv and a.txt count once. Model 1
    // needs all four of hru, rch, sed and sub as nrmvdaily files, e.g. output.rch.nrmvdaily.csv
    // adds "outputrchnrmvdaily".
    switch(model)
        {
        case 0:
            for(File file : list)
            {
                if(file.getName().lastIndexOf(".") != -1)
                {
                    String name = file.getName().substring(0, file.getName().lastIndexOf("."));
                    if(Properties.AgESWDailyFileNames.contains(name))
                        set.add(name);
                }
            }
            return set.size() == Properties.AgESWDailyFileNames.size();
        case 1:
            for(File file : list){
                String[] tokens = file.getName().split("\\.");
                if(tokens.length==4 &&
                    tokens[0].equals("output") && 
                    (tokens[1].equals("hru") || tokens[1].equals("rch") || tokens[1].equals("sed") || tokens[1].equals("sub")) &&
                    tokens[2].equals("nrmvdaily"))
                    set.add(tokens[0]+tokens[1]+tokens[2]);
            }
            return set.size()==4;
        default:
            return false;
        }
    }

    /**
     * returns a file filter that strips out all files not valid for the employed model (csv, xls, xlsx or txt files only)
     */
    private FileFilter getValidScenarioFilter()
    {
        return new FileFilter()
        {

            @Override
            public boolean accept(File pathname) 
            {
                // Model 0 checks AgESWFileNames, a different list from confirmValidScenario's, and
                // tests the extension with endsWith and no dot. Model 1 needs exactly four dot
                // tokens, so output.hru.nrmvdaily.backup.csv fails.
                switch(model)
                {
                case 0:
                    if(pathname.getName().lastIndexOf(".") != -1)
                    {
                        String name = pathname.getName().substring(0, pathname.getName().lastIndexOf("."));
                        return ((Properties.AgESWFileNames.contains(name)) &&
                                (pathname.getName().endsWith("csv") || pathname.getName().endsWith("xls") || pathname.getName().endsWith("xlsx") || pathname.getName().endsWith("txt")));
                    }
                    else
                        return false;
                    
                case 1:
                    String[] tokens = pathname.getName().split("\\.");
                    if(tokens.length==4){
                        return (
                            (tokens[0].equals("output") && 
                            (tokens[1].equals("hru") || tokens[1].equals("rch") || tokens[1].equals("sed") || tokens[1].equals("sub")) &&
                            (tokens[2].equals("nrmvdaily") || tokens[2].equals("nrmvmonthly") || tokens[2].equals("nrmvyearly") || tokens[2].equals("nrmvsummary"))) &&
                            (tokens[3].equals("csv") || tokens[3].equals("xls") || tokens[3].equals("xlsx") || tokens[3].equals("txt"))
                        );
                    }
                    else{
                        return false;
                    }
                default:
                    return false;
                }
            }

        };        
    }
    
    /**
     * returns the available time step values for the employed model given data files provided to the Indexer
     */
    public String[] getAvailableTimes(String type)
    {
        // Codes 0 to 3 map to Daily, Monthly, Yearly and Summary; a label is added only when every
        // scenario of this type has that step, so run1 with daily and monthly and run2 with
        // monthly only give ["Monthly"]. An unknown type throws NullPointerException.
        ArrayList<String> times = new ArrayList<String>();
        
        //check daily first
        Iterator<String> iterator = DATA_BASE.get(type).keySet().iterator();
        boolean days = true;
        while(iterator.hasNext())
            if(!DATA_BASE.get(type).get(iterator.next()).hasTimeStep(0))
                days = false;
        if(days)
            times.add("Daily");
        
        //check monthly second
        iterator = DATA_BASE.get(type).keySet().iterator();
        boolean months = true;
        while(iterator.hasNext())
            if(!DATA_BASE.get(type).get(iterator.next()).hasTimeStep(1))
                months = false;
        if(months)
            times.add("Monthly");
        
        //check yearly third
        iterator = DATA_BASE.get(type).keySet().iterator();
        boolean years = true;
        while(iterator.hasNext())
            if(!DATA_BASE.get(type).get(iterator.next()).hasTimeStep(2))
                years = false;
        if(years)
            times.add("Yearly");

        //check summary last
        iterator = DATA_BASE.get(type).keySet().iterator();
        boolean summary = true;
        while(iterator.hasNext())
            if(!DATA_BASE.get(type).get(iterator.next()).hasTimeStep(3))
                summary = false;
        if(summary)
            times.add("Summary");
        
        String[] steps = new String[times.size()];
        for(int i = 0; i<steps.length; i++)
            steps[i] = times.get(i);
        return steps;
    }
    
    public String[] getTypes()
    {
        // Order follows HashMap iteration and is not sorted.
        String[] list = new String[DATA_BASE.keySet().size()];
        Iterator<String> iterator = DATA_BASE.keySet().iterator();
        int i = 0;
        while(iterator.hasNext())
            list[i++] = iterator.next();
        return list;
    }
    
    /**
     * returns the pattern String to be used with date formats when parsing data from a given timestep
     */
    public String getDateFormatPattern(int timestep)
    {
        // Summary (3) and any other code have no date format and return null.
        switch(timestep)
        {
        case 0:
            return df.toPattern();
        case 1:
            return mf.toPattern();
        case 2:
            return yf.toPattern();            
        default:
            return null;
        }
    }
    
    /**
     * updates the Indexer to match the state of the original files List provided at construction
     */
    public boolean update() throws Exception
    {
        // Reloads every recorded directory and stops at the first failure, so the rest are not
        // reloaded; loose files stay as loaded. Set iteration order is unspecified.
        for(File file : files)
        {
            if(file.isDirectory() && !loadDirectory(file))
                return false;
        }
        return true;
    }
    
    /**
     * Index in getFileList's order for the same type, by exact string match, or -1 when absent.
     */
    public int getScenarioIndex(String scenario,String type)
    {
        String[] list = getFileList(type);
        for(int i = 0; i<list.length; i++)
            if(scenario.compareTo(list[i]) == 0)
                return i;
        return -1;
    }
    
    /**
     * returns the list of available Scenarios (the names of the directories holding the data files) for this Indexer
     */
    private Set<String> getScenarios(String type)
    {
        // The map's live key set view, not a copy.
        return DATA_BASE.get(type).keySet();
    }
    
    public String[] getFileList(String type)
    {
        String[] list = new String[getScenarios(type).size()];
        Iterator<String> iterator = getScenarios(type).iterator();
        int i = 0;
        while(iterator.hasNext())
            list[i++] = iterator.next();
        return list;
    }
    
    /**
     * Null for an unknown scenario; an unknown type throws NullPointerException.
     */
    public DataFile getTable(String scenario, String type)
    {
        return DATA_BASE.get(type).get(scenario);
    }
}
