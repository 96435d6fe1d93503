/*
 * Supplies the application name, acronym, about text and window title, and locates or creates an
 * error log file.
 */
package nrmv.resources;

import java.io.File;

public class resource {

  private String name = "Natural Resource Model Visualizer";
  private String acronym = "NRMV";
  private String about = "Natural Resource Model Visualizer \n" + "Version 0.01 2009\n" + "Developed By:\n" + "\tAlex Morgan\n" + "\tChris Taylor\n" + "\tPat Lee";

  /**
   * Returns a File named "ErrLog" in the working directory, creating it empty when it is absent; a
   * creation failure is only printed, and the File is returned anyway.
   */
  public static File getErrorLogFile() {

    File err = new File("ErrLog");
    if (err.exists()) {
      return err;
    } else {
      try {
        err.createNewFile();
      } catch (Exception e) {
        System.out.println("Could not create error log");
      }
    }
    return err;
  }

  public String getAboutMessage() {
    return about;
  }

  public String getAcronym() {
    return acronym;
  }

  public String getName() {
    return name;
  }

  /**
   * For example "NRMV - Natural Resource Model Visualizer".
   */
  public String getTitle() {
    return acronym + " - " + name;
  }
}
