/*
 * Holds application-wide constants: the missing-data markers, the save-file extension, the
 * settings file name, the model names and their indexes, the time-aggregation indexes, internal
 * column and header names, and the names of AgES-W output files. The output names come in twelve
 * groups of four: daily, monthly, yearly and summary. Two sets collect those names, one with the
 * daily names only and one with every name, so that a name can be tested against them with
 * contains.
 */
package nrmv.resources;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

//
// Contains application wide properties. Used mostly to collect constant values
//   
public class Properties {

    /**
     * Not final, so it can be reassigned at runtime; missingDataInternalFlag keeps the same text,
     * so the two start equal but can differ later.
     */
    public static String missingData = "-9999";
    public static final String missingDataInternalFlag = "-9999";
    
    /**
     * Extension without a leading dot, unlike fileExtension below.
     */
    public static final String EXT_OF_SAVE_FILES = "nrmv";

    public static final String panelsettingsfile = "nrvsettings.xml";

    /**
     * Order matters: AGESWINDEX (0) selects "AgES-W" and AGESSWATINDEX (1) selects "AgES-SWAT".
     */
    public static final String[] modelnames = {"AgES-W","AgES-SWAT"};

    public static final int AGESWINDEX = 0;
    public static final int AGESSWATINDEX = 1;
    /////////  indexes
    public static final int DAILY = 0;
    /**
     * DAILY to SUMMARY number the four aggregations 0 to 3, the same order in which each file-name
     * group below lists its names.
     */
    public static final int MONTHLY = 1;
    public static final int YEARLY = 2;
    public static final int SUMMARY = 3;
    
    ///////// optional files
    public static final String hrus = "hrus";
    /**
     * With hrus above, this names the optional input files.
     */
    public static final String reaches = "reaches";
    ///////// internal variable names and headers
    public static final String timesteps = "time_steps";
    public static final String timeunit = "time_unit";
    public static final String variableunits = "unit";
    public static final String timecolumnname = "time";
    public static final String type = "type";
    /**
     * Includes the leading dot, unlike EXT_OF_SAVE_FILES.
     */
    public static final String fileExtension = ".csv";

    /**
     * In the catchment and HRU groups the daily name is spelled out in words, while the monthly,
     * yearly and summary names use a short prefixed form.
     */
    public static final String ageswdailycCG = "Catchment_Crop_Growth";
    public static final String ageswmonthlycCG = "monthly_cCG";
    public static final String ageswyearlycCG = "yearly_cCG";
    public static final String ageswsummarycCG = "summary_cCG";

    public static final String ageswdailycHRU = "Catchment_HRU";
    public static final String ageswmonthlycHRU = "monthly_cHRU";
    public static final String ageswyearlycHRU = "yearly_cHRU";
    public static final String ageswsummarycHRU = "summary_cHRU";

    public static final String ageswdailycNMB = "Catchment_Nitrogen_Mass_Balance";
    public static final String ageswmonthlycNMB = "monthly_cNMB";
    public static final String ageswyearlycNMB = "yearly_cNMB";
    public static final String ageswsummarycNMB = "summary_cNMB";

    public static final String ageswdailycNP = "Catchment_Nitrogen_Pool";
    public static final String ageswmonthlycNP = "monthly_cNP";
    public static final String ageswyearlycNP = "yearly_cNP";
    public static final String ageswsummarycNP = "summary_cNP";

    public static final String ageswdailycReach = "Catchment_Reach";
    public static final String ageswmonthlycReach = "monthly_cReach";
    public static final String ageswyearlycReach = "yearly_cReach";
    public static final String ageswsummarycReach = "summary_cReach";

    public static final String ageswdailycWMB = "Catchment_Water_Mass_Balance";
    public static final String ageswmonthlycWMB = "monthly_cWMB";
    public static final String ageswyearlycWMB = "yearly_cWMB";
    public static final String ageswsummarycWMB = "summary_cWMB";

    /**
     * These two groups use lower-case prefixed names for every aggregation, the daily one
     * included.
     */
    public static final String ageswdailyHRU = "daily_hru";
    public static final String ageswmonthlyHRU = "monthly_hru";
    public static final String ageswyearlyHRU = "yearly_hru";
    public static final String ageswsummaryHRU = "summary_hru";

    public static final String ageswdailyReach = "daily_reach";
    public static final String ageswmonthlyReach = "monthly_reach";
    public static final String ageswyearlyReach = "yearly_reach";
    public static final String ageswsummaryReach = "summary_reach";

    public static final String ageswdailyhruCG = "HRU_Crop_Growth";
    public static final String ageswmonthlyhruCG = "monthly_hruCG";
    public static final String ageswyearlyhruCG = "yearly_hruCG";
    public static final String ageswsummaryhruCG = "summary_hruCG";

    public static final String ageswdailyhruNMB = "HRU_Nitrogen_Mass_Balance";
    public static final String ageswmonthlyhruNMB = "monthly_hruNMB";
    public static final String ageswyearlyhruNMB = "yearly_hruNMB";
    public static final String ageswsummaryhruNMB = "summary_hruNMB";

    public static final String ageswdailyhruNP = "HRU_Nitrogen_Pool";
    public static final String ageswmonthlyhruNP = "monthly_hruNP";
    public static final String ageswyearlyhruNP = "yearly_hruNP";
    public static final String ageswsummaryhruNP = "summary_hruNP";

    public static final String ageswdailyhruWMB = "HRU_Water_Mass_Balance";
    public static final String ageswmonthlyhruWMB = "monthly_hruWMB";
    public static final String ageswyearlyhruWMB = "yearly_hruWMB";
    public static final String ageswsummaryhruWMB = "summary_hruWMB";
    
    /**
     * Twelve entries, one daily name from each group.
     */
    public static final Set<String> AgESWDailyFileNames = new HashSet<>(Arrays.asList(
              ageswdailycCG,ageswdailycHRU, ageswdailycNMB, ageswdailycNP,ageswdailycReach,ageswdailycWMB,
              ageswdailyHRU,ageswdailyReach,ageswdailyhruCG,ageswdailyhruNMB,ageswdailyhruNP, ageswdailyhruWMB));    
    
    /**
     * Every output name: 12 groups times 4 aggregations gives 48 entries. Being a HashSet, it
     * iterates in no fixed order, not in the listed order.
     */
    public static final Set<String> AgESWFileNames = new HashSet<>(Arrays.asList(
              ageswdailycCG,ageswmonthlycCG,ageswyearlycCG,ageswsummarycCG,ageswdailycHRU,
              ageswmonthlycHRU,ageswyearlycHRU,ageswsummarycHRU,ageswdailycNMB,ageswmonthlycNMB,
              ageswyearlycNMB,ageswsummarycNMB,ageswdailycNP,ageswmonthlycNP,ageswyearlycNP,
              ageswsummarycNP,ageswdailycReach,ageswmonthlycReach,ageswyearlycReach,ageswsummarycReach,
              ageswdailycWMB,ageswmonthlycWMB,ageswyearlycWMB,ageswsummarycWMB,ageswdailyHRU,
              ageswmonthlyHRU,ageswyearlyHRU,ageswsummaryHRU,ageswdailyReach,ageswmonthlyReach,
              ageswyearlyReach,ageswsummaryReach,ageswdailyhruCG,ageswmonthlyhruCG,ageswyearlyhruCG,
              ageswsummaryhruCG,ageswdailyhruNMB,ageswmonthlyhruNMB,ageswyearlyhruNMB,ageswsummaryhruNMB,
              ageswdailyhruNP ,ageswmonthlyhruNP ,ageswyearlyhruNP ,ageswsummaryhruNP ,ageswdailyhruWMB ,
              ageswmonthlyhruWMB,ageswyearlyhruWMB,ageswsummaryhruWMB));
}
