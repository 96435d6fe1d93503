/*
 * Example: sends a problem report with a log file, a zipped folder and the zipped configuration
 * folder to the Mantis tracker at the URL given (the stand-in's by default), and prints the result.
 */
package examples;

import java.io.File;
import java.nio.file.Files;

import javax.swing.DefaultListModel;

import usda.weru.util.mantis.WepsMantis;
import usda.weru.util.mantis.WepsMantisData;

public class SendProblemReport {

    public static void main(String[] args) throws Exception {
        String url = args.length > 0 ? args[0] : "http://127.0.0.1:8989/mantis";
        // Every file sent is written into a fresh temporary folder, so the example needs no files
        // of its own.
        File work = Files.createTempDirectory("report").toFile();
        File log = new File(work, "problem.log");
        Files.write(log.toPath(), "The run stopped at day 12.\n".getBytes());
        File run = new File(work, "run");
        run.mkdirs();
        Files.write(new File(run, "output.txt").toPath(), "day 12: no data\n".getBytes());
        File cfg = new File(work, "cfg");
        cfg.mkdirs();
        Files.write(new File(cfg, "weps.cfg").toPath(), "units=SI\n".getBytes());

        WepsMantisData data = new WepsMantisData();
        data.subject = "Run stops at day 12";
        data.description = "The run stops at day 12 with no message.";
        data.user = "A User";
        data.usrEmail = "user@example.org";
        data.os = System.getProperty("os.name");
        data.javaVer = System.getProperty("java.version");
        data.attachFiles = new DefaultListModel<>();
        data.attachFiles.addElement(log.getPath());
        // A folder goes in the same list as a file; per the header, it is sent zipped.
        data.attachFiles.addElement(run.getPath());
        data.cfgDir = cfg.getPath();

        WepsMantis mantis = new WepsMantis(null, url);
        mantis.setMantisData(data);
        System.out.println("Report sent: " + mantis.sendMessage());
        // Ends the process even when threads other than main are still running.
        System.exit(0);
    }
}
