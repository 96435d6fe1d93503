/*
 * Entry point that finds a SWAT output directory, from a single argument or a directory chooser,
 * and picks a .cio file inside it. The simulation start and end dates read from that file are
 * passed to AgesSWATOutputHelper. For each output file the helper reports, a table is built and
 * aggregated into daily, monthly, yearly and summary CSV files written beside the output file.
 * Each stage reloads the CSV it wrote, or one that already existed, and uses it as the input to
 * the next stage. Existing CSVs are reused unless the user chose to overwrite them. Any exception
 * ends the run with its message in an error dialog.
 */
package preprocessor.swatpreprocessor;

import java.io.File;
import java.io.FileFilter;
import java.util.Calendar;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import preprocessor.Util.Aggregater;
import preprocessor.Util.ProgressBarWindow;
import preprocessor.Util.TimeStep;

import ngmf.io.CSTable;
import ngmf.io.DataIO;

public class SwatMain {

    /**
     * These suffixes are appended to the output file's full path. For example, output.rch becomes
     * output.rch.nrmvdaily.csv.
     */
    public static final String NRMV_DAILY = ".nrmvdaily.csv";
    public static final String NRMV_MONTHLY = ".nrmvmonthly.csv";
    public static final String NRMV_YEARLY = ".nrmvyearly.csv";
    public static final String NRMV_SUMMARY = ".nrmvsummary.csv";

    public static void main(String[] args) {

        try {
            File directory = null;
            File cio = null;

            // The argument is used only when there is exactly one and it names an existing
            // directory. Otherwise the chooser dialog is shown.
            if (args.length == 1) {
                directory = new File(args[0]);
                if (!directory.exists() || !directory.isDirectory()) {
                    directory = null;
                }
            }
            if (directory == null) {
                JOptionPane.showMessageDialog(null,
                        "This program will process the SWAT output,\n click OK to choose the directory where the output is contained");
                JFileChooser chooser = new JFileChooser();
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                int approve = chooser.showOpenDialog(null);
                if (approve != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                File selection = chooser.getSelectedFile();
                if (selection == null || !selection.exists() || !selection.isDirectory()) {
                    JOptionPane.showMessageDialog(null, "Invalid Directory", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                directory = selection;
            }

            // The loop keeps the last match, and listFiles returns files in no set order. If
            // several .cio files exist, which one is used is not fixed.
            for (File f : directory.listFiles(
                            new FileFilter() {
                                public boolean accept(File pathname) {
                                    return pathname.getName().toLowerCase().endsWith(".cio");
                                }
                            }
            )) {
                cio = f;
            }

            if (cio == null) {
                JOptionPane.showMessageDialog(null,
                        "CIO File Not Found", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The progress range is fixed at 0 to 16, and every aggregation stage adds one step.
            ProgressBarWindow progressWindow = new ProgressBarWindow("SWAT Pre-Processor", "Processing SWAT Data", "Preparing", 0, 16);
            
          
            SwatFileWrapper wrapper = new SwatFileWrapper(cio);
            // Either date can be null if the .cio values are missing or unreadable. They are
            // passed on unchecked.
            AgesSWATOutputHelper helper = new AgesSWATOutputHelper(directory, wrapper.getSelectedStartDate(), wrapper.getSelectedEndDate());
            // A single answer applies to all files. The user is asked at most once, at the first
            // output file that already has any of the four CSVs. If none exist, overwrite stays
            // false, which is harmless because missing files are always written.
            boolean overwrite = false;
            for (File file : helper.getOutputFiles()) {
                File day = new File(file.getAbsolutePath() + NRMV_DAILY);
                File month = new File(file.getAbsolutePath() + NRMV_MONTHLY);
                File year = new File(file.getAbsolutePath() + NRMV_YEARLY);
                File sum = new File(file.getAbsolutePath() + NRMV_SUMMARY);
                if (day.exists() || month.exists() || year.exists() || sum.exists()) {
                    overwrite = askOverwrite();
                    break;
                }
            }
            for (File file : helper.getOutputFiles()) {
                
                
                // build table and write out for every file
                TimeStep step = helper.getTimeStep();
                // The time step is taken from the helper, so every output file is treated with the
                // same step.
                CSTable table = new AgesSWATOutputTable(
                        file,
                        helper.getTableName(file),
                        helper.getColumnNameIndexes(file), helper.getColumnDataIndexes(file),
                        helper.getStartRow(file), helper.getTimeSteps(), step,
                        helper.getDateColumn(file), helper.getIDColumn(file),
                        AgesSWATOutputHelper.getType(file));

                // aggregate to daily summary
                String tableName = helper.getTableName(file);                
                if (step == TimeStep.Daily) {
                    progressWindow.setNote("Daily " + tableName);
                    // Daily aggregation runs only for daily source data. Afterwards the table is
                    // replaced by the daily CSV's output table, so the monthly stage aggregates
                    // the daily results rather than the raw rows.
                    File day = new File(file.getAbsolutePath() + NRMV_DAILY);
                    if (!day.exists() || overwrite) {
                            Aggregater.aggregate(day, table, Calendar.DAY_OF_YEAR, "yyyy-MM-dd");                    
                        }
                    if (day.exists()) {
                        table = DataIO.table(day, "output");
                    }
                    progressWindow.setProgress(progressWindow.getProgress() + 1);                                                            
                }

                // aggregate to month summary
                if (step == TimeStep.Daily) {
                    // This stage also requires daily source data.
                    progressWindow.setNote("Monthly " + tableName);
                    File month = new File(file.getAbsolutePath() + NRMV_MONTHLY);
                    if (!month.exists() || overwrite) 
                           Aggregater.aggregate(month, table, Calendar.MONTH, "yyyy-MM");  
                    if (month.exists()) {
                        table = DataIO.table(month, "output");
                        // The step moves to Monthly only when the monthly CSV exists. That lets
                        // the yearly stage run on it. If the helper reported Monthly from the
                        // start, the yearly stage runs on the raw table instead.
                        step = TimeStep.Monthly;
                    }
                    progressWindow.setProgress(progressWindow.getProgress() + 1);                     
                }

                // aggregate to year summary
                if (step == TimeStep.Monthly) {
                    // After this block the table is the yearly CSV when one exists. Otherwise it
                    // is whatever the last completed stage left.
                    progressWindow.setNote("Yearly " + tableName);
                    File year = new File(file.getAbsolutePath() + NRMV_YEARLY);
                    if (!year.exists() || overwrite) 
                           Aggregater.aggregate(year, table, Calendar.YEAR, "yyyy");  

                    if (year.exists()) {
                        table = DataIO.table(year, "output");
                        step = TimeStep.Yearly;
                    }
                    progressWindow.setProgress(progressWindow.getProgress() + 1);                     
                }

                // aggregate into summary
                progressWindow.setNote("Summary " + tableName);
                // The summary stage runs for every file and every step. It aggregates the latest
                // table with AVERAGE_SUMMARY in place of a calendar field, with an empty date
                // pattern.
                File sum = new File(file.getAbsolutePath() + NRMV_SUMMARY);
                if (!sum.exists() || overwrite) 
                    Aggregater.aggregate(sum, table, Aggregater.AVERAGE_SUMMARY, "");
                
                if (sum.exists()) {
                    table = DataIO.table(sum, "output");
                }
                progressWindow.setProgress(progressWindow.getProgress() + 1);                                     
            }
            // Reached only when every file finished without an exception.
            progressWindow.finished();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Returns true only for Yes. Choosing No or closing the dialog keeps existing CSVs.
     */
    private static boolean askOverwrite() {

        int result = JOptionPane.showConfirmDialog(null,
                "Would you like to overwrite all files?",
                "Overwrite", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

        if (result == JOptionPane.YES_OPTION) {
            return true;
        }
        return false;
    }
}
