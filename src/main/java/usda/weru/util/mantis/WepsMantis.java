/*
 * Builds a Mantis bug report from a WepsMantisData and submits it over an MCSession, showing
 * progress text on the parent frame's progress bar when one is found. Callers construct it with a
 * frame and a service URL, call setMantisData, then call sendMessage. sendMessage logs in with a
 * user and password decoded from the hex-and-XOR fields, looks up the project by name and hands
 * off to addIssue. addIssue fills the issue, turns the listed files and the optional configuration
 * directory into attachments, and submits it. Temporary files it made are deleted on cancel, or by
 * a background thread after the attempt.
 */
package usda.weru.util.mantis;

import java.awt.EventQueue;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import org.apache.log4j.Logger;
import org.mantisbt.connect.MCException;
import org.mantisbt.connect.Utilities;
import org.mantisbt.connect.axis.MCSession;
import org.mantisbt.connect.model.CustomFieldValue;
import org.mantisbt.connect.model.ICustomFieldValue;
import org.mantisbt.connect.model.IIssue;
import org.mantisbt.connect.model.IIssueAttachment;
import org.mantisbt.connect.model.IProject;
import org.mantisbt.connect.model.IssueAttachment;
import org.mantisbt.connect.model.MCAttribute;
import org.mantisbt.connect.ui.DefaultSubmitter;

import usda.weru.util.Util;

public class WepsMantis  {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(WepsMantis.class);
	/**
	 * Both stay null when they can't be read from the parent frame, and every use checks for null.
	 */
	private JProgressBar progressBar;
	private JButton JB_cancel;
	private String urlStr;
	private JFrame parentFrame;
	/**
	 * XOR key that decrypt uses for both the user name and the password.
	 */
	private final String myKey = "MANTIS_KEY_PLACEHOLDER";
	private final String myPassA1 = "611950354B273F6D44166C1E10145";
	private final String myPassA2 = "C27091643772201632965377425594A3B0E";
	private final String myPassB1 = "5A1B4D0555045F0A3216730832156F1";
	private final String myPassB2 = "70A36052D651F152244243B2E502441";
	private final String myUserA = "5A131303";
	private final String myUserB = "5A2E0B30";
	private WepsMantisData mantisData = null;
	
	public WepsMantis(JFrame parent, String url) {
		parentFrame = parent;
		urlStr = url;
		try {
			//See if we can get the progress bar and cancel button of the main frame, if there is one
			progressBar = null;
			JB_cancel = null;

			// Fields are looked up on the superclass of the parent's class, not the class itself.
			// A failure at any step, including a null parent, is swallowed and leaves the later
			// fields null.
			Class c = parentFrame.getClass().getSuperclass();
			Field f = c.getDeclaredField("progressBar");
			progressBar = (JProgressBar) f.get(parentFrame);
			f = c.getDeclaredField("JB_cancel");
			JB_cancel = (JButton) f.get(parentFrame);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Must be called before sendMessage, which reads mantisData without a null check.
	 */
	public void setMantisData(WepsMantisData data) {
		mantisData = data;
		
		// Blank or whitespace-only values get defaults, so the project lookup and the issue never
		// see an empty category, description or project.
		if (mantisData.category == null || mantisData.category.trim().length() <= 0)
			mantisData.category =  "default";
		
		if (mantisData.description == null || mantisData.description.trim().length() <= 0)
			mantisData.description =  "no description";

		if (mantisData.project == null || mantisData.project.trim().length() <= 0)
			mantisData.project =  "triage";
	}
	
	/**
	 * Returns myKey, the XOR key for both credentials.
	 */
	private String getMyKey() {
		String t = myUserA;
		t += myUserB;
		t.length();
		t = myKey;
		return t;
	}

	/**
	 * Returns true only when addIssue submits. A malformed URL, or a service error during login or
	 * project lookup, shows an error dialog and yields false.
	 */
	public boolean sendMessage() {
		try {

			//Connect using the session
			setProgressBarString("Connecting...");
			Thread.yield();
			MCSession session = new MCSession(
					new URL(urlStr),
					decrypt(getMyUser(), getMyKey()),
					decrypt(getMyPass(), getMyKey()));

			//Add the issue to the project
			IProject proj = session.getProject(mantisData.project);
			// The project is found by name, which setMantisData defaults to triage when blank.
			return addIssue(session,proj.getId(),mantisData.category);

		} // Got some problems
		catch (MalformedURLException ex) {
			JOptionPane.showMessageDialog(parentFrame,
					"Mantis URL is malformed:\n" 
					    + ((this.urlStr!=null)?this.urlStr:"NULL") 
					    + "\nCheck your mantis settings.",					
					"Malformed URL Error",JOptionPane.ERROR_MESSAGE);

			Logger.getLogger(WepsMantis.class).warn("malformed url"+this.urlStr, ex);
		} catch (MCException ex) {
			JOptionPane.showMessageDialog(parentFrame,
					"Unable to connect to the mantis web service.\nCheck your internet and mantis settings and try again.",
					"Mantis Connection Error", JOptionPane.ERROR_MESSAGE);
			Logger.getLogger(WepsMantis.class).warn(null, ex);
		}
		return false;
	}

	/**
	 * Joins the password parts in the order A1, A2, B1, B2 into one hex string for decrypt.
	 */
	private String getMyPass() {

		String t=myPassB1;
		t = myPassA1 + myPassA2 + t;
		t +=myPassB2;
		return t;
	}


	/**
	 * Adds an issue
	 *
	 * @param session
	 *            to be used to add the issue
	 * @param projectID
	 *            of the project to add the issue to
	 * @param category
	 *            of the issue to be added
	 * @return true if the issue was submitted
	 */
	private boolean addIssue(MCSession session, long projectID, String category) {

		//Create a new issue
		IIssue issue =null;
		try {
			issue = session.newIssue(projectID);
		} catch (MCException ex) {
			Logger.getLogger(WepsMantis.class).error(null, ex);
		}

		// A failure in newIssue is logged above and ends the report here.
		if(issue==null){
			LOGGER.error("Unable to create Mantis issue.");
			return false;
		}
		//Set the category
		issue.setCategory(category);

		//Populate the issue's fields

		issue.setSummary(mantisData.subject);
		issue.setDescription(mantisData.description);

		issue.setAdditionalInformation(mantisData.javaVer);

		issue.setOs(mantisData.os);
		issue.setOsBuild(mantisData.osVer);

		issue.setPlatform(mantisData.platform);
		//Application version
		issue.setVersion(mantisData.version);
		issue.setBuild(mantisData.buildNum);

		//Add the attachment
		setProgressBarString("Preparing attachments...");
		Thread.yield();
		// One extra slot at the end holds the zipped configuration directory. For example, three
		// listed files plus a cfgDir give an array of four, with the config zip at index 3.
		int add = (mantisData.cfgDir == null ? 0 : 1);
		final List<File> tempFiles = new ArrayList<File>();
		IssueAttachment[] iaa = new IssueAttachment[mantisData.attachFiles.getSize() + add];
		
		
		for (int idx = 0; idx < mantisData.attachFiles.getSize(); idx++) {
			// A cancel shows up as an interrupt and stops the report before anything is sent.
			// Files already made are deleted, as after a send.
			if (Thread.interrupted()) {
				for (File file : tempFiles) file.delete();
				return false;
			}

			IssueAttachment ia = new IssueAttachment();

			String fileName = mantisData.attachFiles.getElementAt(idx);
			final File sendFile;
			// Extensions are matched case-insensitively. Log and zip files are sent as they are
			// and are never deleted. Text files are also sent as they are, but they are tracked in
			// tempFiles, so they are deleted afterwards. Any other file is zipped first, and the
			// new zip is tracked.
			if (fileName.toLowerCase().endsWith(".log")) {
				sendFile = new File(fileName);
			} else if (fileName
					.toLowerCase().endsWith(".zip")) {
				sendFile = new File(fileName);
			} else if (fileName
					.toLowerCase().endsWith(".txt")) {
				sendFile =  new File(fileName);
				tempFiles.add(sendFile);
			} else {

				sendFile = Util.makeZipFile(fileName);
				tempFiles.add(sendFile);
			}

			try {
				// If the canonical path fails, the filename stays unset and the attachment is
				// still added.
				ia.setFilename(sendFile.getCanonicalPath());
			} catch (IOException ex) {
				Logger.getLogger(WepsMantis.class).error(null, ex);
			}
			ia.setContentType(Utilities.getMimeType(sendFile));

			iaa[idx] = ia;

		}
		
		if (add == 1) {
			IssueAttachment ia = new IssueAttachment();

			FilenameFilter ff = new FilenameFilter() {	
				@Override
				public boolean accept(File dir, String name) {
					// Keeps .ent and .cfg files, and the sub directories that may hold them.
					return name.endsWith(".ent") || name.endsWith(".cfg") || new File(dir, name).isDirectory();
				}
			};		
			// Only .ent and .cfg files and directories pass the filter, so the zip holds just
			// those files from the configuration tree.
			File cfg = Util.makeZipFile(mantisData.cfgDir, ff);
			tempFiles.add(cfg);

			try {
				ia.setFilename(cfg.getCanonicalPath());
			} catch (IOException io) {
				Logger.getLogger(WepsMantis.class).error(null, io);
			}
			ia.setContentType(Utilities.getMimeType(cfg));

			iaa[iaa.length - 1] = ia;
		}

		issue.setAttachments(iaa);

		setProgressBarString("Preparing message...");
		Thread.yield();
		// Custom fields are matched by the numeric ids given to MCAttribute: 3 for name, 1 for
		// email and 2 for notification.
		CustomFieldValue[] cfvs = new CustomFieldValue[3];

		MCAttribute name = new MCAttribute(3, "name");
		cfvs[0] = new CustomFieldValue ( name, mantisData.user );

		MCAttribute emailField = new MCAttribute(1, "email");    
		cfvs[1] = new CustomFieldValue (emailField, mantisData.usrEmail);

		MCAttribute notification = new MCAttribute(2, "Notification");
		// A notify value of true is sent as Released, and false as 0.
		cfvs[2] = new CustomFieldValue ( notification, mantisData.notify? "Released" : "0");

		issue.setCustomFields(cfvs);

		//Submit the issue to the project
		if (Thread.interrupted()) {
			for (File file : tempFiles) file.delete();
			return false;
		}
		DefaultSubmitter ds = new DefaultSubmitter(false);
		try {
			setProgressBarString("Sending...");
			if (JB_cancel != null) {
				JB_cancel.setEnabled(false);
			}
			Thread.yield();
			ds.submitIssue(session, issue);
			ds = null;
			// Clears the array's references to the attachment objects once they are sent.
			for (int index = 0; index < iaa.length; index++) {
				iaa[index] = null;
			}
			return true;
		} catch (MCException ex) {
			// A service message that mentions memory is treated as an oversized upload, and the
			// user is pointed to the web URL to submit manually.
			if (ex.getMessage().contains("memory")) {
				JOptionPane.showMessageDialog(parentFrame,
						"File upload size too large.  Submit ticket manually at:\n"+urlStr,
						"Mantis Connection Error", JOptionPane.ERROR_MESSAGE);
			}
			else {
				JOptionPane.showMessageDialog(parentFrame,
						"Unable to connect to the mantis web service.\nCheck your internet and mantis settings and try again.",
						"Mantis Connection Error", JOptionPane.ERROR_MESSAGE);
			}
			Logger.getLogger(WepsMantis.class).error("Error submitting mantis message.", ex);

		} finally {

			// Runs whether the submit succeeded or failed. The cancel button is re-enabled, and a
			// background thread deletes the tracked files so the caller is not blocked.
			if (JB_cancel != null) {
				JB_cancel.setEnabled(true);
			}
			
			//Begin thread to delete temporary files
			Thread delete = new Thread() {

				@Override
				public void run() {
					// Each file that won't delete gets a second try after ten seconds, and is
					// otherwise left to deleteOnExit.
					for (File file : tempFiles) {
						boolean deleted = file.delete();
						if (!deleted) {
							System.out.println("deleting");
							try {
								Thread.sleep(10000);
							} catch (InterruptedException interuptedException) {
							}
							deleted = file.delete();
							if (!deleted) {
								Logger.getLogger(WepsMantis.class).warn("Unable to delete temporary file: \"" + file.getAbsolutePath() + "\".  Will attempt to delete on exit.");
								file.deleteOnExit();
							}
						}
					}
				}
			};
			delete.start();
		}
		return false;
	}


	/**
	 * The user hex string is myUserA followed by myUserB.
	 */
	private String getMyUser() {
		String t=myUserB;
		t = myUserA + t;
		return t;
	}

	/**
	 * Off the event dispatch thread, the call reposts itself with invokeLater, so the bar is only
	 * touched on that thread. With no progress bar, it does nothing.
	 */
	private void setProgressBarString(final String text) {
		if (progressBar != null) {
			if (!EventQueue.isDispatchThread()) {
				LOGGER.trace("Rerouting to EDT.");

				EventQueue.invokeLater(new Runnable() {
					@Override
					public void run() {
						setProgressBarString(text);
					}
				});
				return;
			}
			progressBar.setString(text);
		}
	}

	/**
	 * Hex-decodes the input, then XORs it with the key. A null from either step yields null.
	 */
	private String decrypt(String input, String key) {
		return xorCipher(decodeSafeXml(input), key);
	}

	private String xorCipher(String input, String key) {
		if (null == input || null == key) {
			return null;
		}
		byte[] inputBytes = input.getBytes();
		byte[] keyBytes = key.getBytes();
		int k = 0; //keyIndex
		// Key bytes repeat in a cycle. With a 3-byte key, input bytes 0 to 4 use key bytes 0, 1,
		// 2, 0, 1. Both strings are turned into bytes with the platform default charset.
		for (int i = 0; i < inputBytes.length; i++) {
			inputBytes[i] ^= keyBytes[k];
			if (k < keyBytes.length - 1) {
				k++;
			} else {
				k = 0;
			}
		}

		return new String(inputBytes);
	}

	private String decodeSafeXml(String input) {
		if (null == input) {
			return null;
		}
		try {
			byte[] b = new byte[1];
			StringBuilder output = new StringBuilder();
			// Each pair of hex digits becomes one byte, so the input must have even length.
			// Byte.parseByte accepts only 00 to 7F here, so a pair such as 80 throws and the whole
			// decode returns null.
			for (int i = 0; i < input.length(); i += 2) {
				String sub = input.substring(i, i + 2);
				b[0] = Byte.parseByte(sub, 16);
				output.append(new String(b));
			}

			return output.toString();

		} catch (NumberFormatException nfe) {
			return null;
		}
	}
}
