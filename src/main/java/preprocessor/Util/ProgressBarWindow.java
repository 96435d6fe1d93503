/*
 * Builds and shows a progress window in its constructor, so creating one is enough to display it.
 * Callers then change the note and the bar value as work advances, and call finished to close it.
 */
package preprocessor.Util;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * A small window showing a message, a note on the current stage and a progress bar.
 */
public class ProgressBarWindow extends JFrame {

	private JLabel noteLabel;
	private JProgressBar bar;

	public ProgressBarWindow(String title, String message, String note, int min, int max)
	{
		super(title);
		noteLabel = new JLabel(note);
		bar = new JProgressBar(min, max);
		// Paints the bar's position between min and max as a percentage text.
		bar.setStringPainted(true);
		JPanel labels = new JPanel(new GridLayout(2, 1));
		labels.add(new JLabel(message));
		labels.add(noteLabel);
		JPanel content = new JPanel(new BorderLayout(5, 5));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(labels, BorderLayout.CENTER);
		content.add(bar, BorderLayout.SOUTH);
		setContentPane(content);
		// Closing the window by hand disposes it without ending the program.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	public void setNote(String note)
	{
		noteLabel.setText(note);
	}

	public void setProgress(int progress)
	{
		bar.setValue(progress);
	}

	public int getProgress()
	{
		return bar.getValue();
	}

	/** Fills the bar and closes the window. */
	public void finished()
	{
		// The bar is filled before dispose, so getProgress still reports the maximum afterwards.
		bar.setValue(bar.getMaximum());
		dispose();
	}
}
