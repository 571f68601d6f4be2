/*
 * Binds the Escape key on the root pane of every dialog built from this class, and sends each
 * press to the subclass's own closeDialog.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * Dialog that calls closeDialog when Escape is pressed anywhere in it.
 */
abstract class JDialogWithEscape extends JDialog {
	public JDialogWithEscape(Frame owner, boolean modal) {
		super(owner, modal);
		// WHEN_IN_FOCUSED_WINDOW fires the binding whichever component in the dialog holds the
		// focus.
		getRootPane().registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeDialog();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	protected abstract void closeDialog();
}
