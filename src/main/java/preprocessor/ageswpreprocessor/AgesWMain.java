/*
 * Entry point that picks an AgES-W output directory and runs the preprocessing on it. The
 * directory comes from the single command-line argument, or else from a folder chooser. It lists
 * the matching CSV files and asks whether monthly and yearly tables should be built. It then
 * inserts a type row into each file whose header lacks one, and only after every file is tagged
 * does it hand the directory to the aggregation step.
 */
package preprocessor.ageswpreprocessor;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class AgesWMain {

	public static void main(String[] args) {
		File directory = null;

		// A bad or missing path argument is not an error; the code falls back to the chooser
		// below.
		if (args.length == 1) {
			directory = new File(args[0]);
			if (!directory.exists() || !directory.isDirectory()) {
				directory = null;
			}
		}

		if (directory == null) {
			JOptionPane.showMessageDialog(null,
					"This program will process the AgES-W output,"
							+ "\n click OK to choose the directory where the output is contained");
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int approve = chooser.showOpenDialog(null);
			if (approve != JFileChooser.APPROVE_OPTION) {
				return;
			}
			File selection = chooser.getSelectedFile();
			if (selection == null || !selection.exists() || !selection.isDirectory()) {
				JOptionPane.showMessageDialog(null, "Invalid Directory",
						"Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			directory = selection;
		}

		File[] files = directory.listFiles(AgesWOutputHelper.filter);
		if (files.length == 0) {
			JOptionPane.showMessageDialog(null, "No Data Found", "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		int option = JOptionPane.showConfirmDialog(null,
				"Would you like to compute monthly and yearly data?",
				"Select an option", JOptionPane.YES_NO_OPTION);
		// Closing the dialog cancels the run, while No still proceeds and only the summary tables
		// get built.
		if (option == JOptionPane.CLOSED_OPTION) {
			return;
		}
		boolean monthlyAndYearly = option == JOptionPane.YES_OPTION;

		JOptionPane.showMessageDialog(null, "The program will now process"
				+ " the output and show a message when completed," + " click OK to continue");

		for (File file : files) {
			if (AgesWOutputHelper.needsType(file)) {
				AgesWOutputHelper.addType(file, AgesWOutputHelper.getType(file));
			}
		}
		AgesWOutputHelper.aggregate(directory, monthlyAndYearly);
		JOptionPane.showMessageDialog(null, "Finished");
	}
}
