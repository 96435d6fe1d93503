/*
 * Loads four menu and dialog images from the classpath once, inside a single eagerly created
 * instance that getIcons returns.
 */
package nrmv.resources;

import javax.swing.Icon;
import javax.swing.ImageIcon;

// Singleton
public class icons {

  private static icons resources = new icons();

  public static icons getIcons() {
    return resources;
  }
  /**
   * Must stay above the icon fields, because field initializers run in order and base would still
   * be null when they read it.
   */
  private String base = "/nrmv/resources/";
  public final Icon copyIcon = new ImageIcon(getClass().getResource(base + "Copy.png"));
  public final Icon pasteIcon = new ImageIcon(getClass().getResource(base + "Paste.png"));
  public final Icon importIcon = new ImageIcon(getClass().getResource(base + "Import.png"));
  public final Icon aboutImage = new ImageIcon(getClass().getResource(base + "aboutImage.png"));
}
