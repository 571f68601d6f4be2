package dk.cyvatec.JavaTunes;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Small window with a text and a progress bar; the threads that do the work send it the percent
 * done as an Integer.
 */
final class FrameProgress extends JFrame implements MessageReceiver {
	JLabel textLabel = new JLabel();
	JProgressBar progressBar = new JProgressBar(0, 100);

	public FrameProgress(String text) {
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(textLabel, BorderLayout.NORTH);
		panel.add(progressBar, BorderLayout.CENTER);
		progressBar.setStringPainted(true);
		setContentPane(panel);
		setTitle(Common.programName);
		setText(text);
		setSize(300, 90);
		// Comes after setSize, so the 300 by 90 window is centred on the screen.
		setLocationRelativeTo(null);
	}

	public void setText(String text) {
		textLabel.setText(text);
	}

	public void sendMessage(Object data, String dataName) {
		// The data must be an Integer within the bar's range of 0 to 100. Any other type throws
		// ClassCastException, and values outside the range are clamped by the bar.
		progressBar.setValue(((Integer) data).intValue());
	}
}
