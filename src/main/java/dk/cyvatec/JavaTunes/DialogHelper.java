package dk.cyvatec.JavaTunes;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JDialog;

final class DialogHelper {
	/**
	 * Minimum, maximum and preferred size are all w by h, so layouts keep the component at that
	 * size.
	 */
	public static void setFixedSize(JComponent component, int w, int h) {
		Dimension size = new Dimension(w, h);
		component.setPreferredSize(size);
		component.setMinimumSize(size);
		component.setMaximumSize(size);
	}

	/**
	 * Centres the dialog over its owner, or over the screen when it has none.
	 */
	public static void initDialog(JDialog dialog) {
		// With a null owner, setLocationRelativeTo centres on the screen. It uses the dialog's
		// current size, so call it after pack or setSize.
		dialog.setLocationRelativeTo(dialog.getOwner());
	}
}
