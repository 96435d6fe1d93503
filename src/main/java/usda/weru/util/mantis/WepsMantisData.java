/*
 * Plain mutable holder for one bug report's fields, filled by the caller and read by WepsMantis.
 */
package usda.weru.util.mantis;

import javax.swing.DefaultListModel;

public class WepsMantisData {
	public String usrEmail;
	public String user;
	public String category;
	public String summary;
	public String project;
	public String subject;
	public String description;
	public String javaVer;
	public String os;
	public String osVer;
	public String platform;
	public String version;
	public String buildNum;
	public String maxSize;
	public String cfgDir;
	public boolean notify;
	
	
	/**
	 * Paths of the files to attach. addIssue reads it, so it must be set before sending.
	 */
	public DefaultListModel<String> attachFiles = null;
	
}
