/*
 * Password dialog that closes itself as soon as the typed text matches the stored password, with
 * no OK button. Each keystroke is checked by appending it to the field's current text. When a
 * remember box is checked, a match pushes the shared timeLastLogin into the future, so
 * remeberPassword reports true until that moment passes.
 */
package dk.cyvatec.JavaTunes;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JCheckBox;
import javax.swing.JPasswordField;

public class FrameLogin extends JDialogWithEscape implements KeyListener {
	
	/**
	 * An expiry time in epoch milliseconds, not the moment of login; -1 means nothing is
	 * remembered.
	 */
	public static long timeLastLogin = -1; 

	JPasswordField passwordField = new JPasswordField();
	
	JCheckBox rememberMinuteBox = new JCheckBox( "Remember login for 1 minute");

	JCheckBox rememberSessionBox = new JCheckBox( "Remember login until next restart");
	
	/**
	 * The "Password" setting in settings.txt, or "changeme" when there is none.
	 */
	private String password = Settings.hasSetting("Password") ? Settings.getString("Password") : "changeme";
	
	public FrameLogin( Frame owner, boolean modal) {
		super( owner, modal);
		this.setSize( 300, 110);
		DialogHelper.initDialog( this);
		this.setTitle( "Login");
		passwordField.addKeyListener( this);
		add( passwordField, BorderLayout.PAGE_START);
		add( rememberMinuteBox, BorderLayout.CENTER);
		add( rememberSessionBox, BorderLayout.PAGE_END);
	}
	
	public boolean remeberPassword() {
		long t = System.currentTimeMillis();
		long tt = timeLastLogin - t;
		if ( tt > 0)
			return true;
		return false;
	}


	private boolean matches( String pwd) {
		if ( password.equals( pwd))
			return true;
		return false;
	}

	
	public boolean isAuthenticated() {
		return matches(new String(passwordField.getPassword()));
	}



	/**
	 * Closes the dialog
	 */
	protected void closeDialog() {
		this.dispose();
	}


	public void keyPressed(KeyEvent e) {

	}

	public void keyReleased(KeyEvent e) {

	}

	public void keyTyped(KeyEvent e) {
		char aKey = e.getKeyChar();
		aKey = Character.toLowerCase( aKey);
		// escape clears the field
		if ( aKey == 27) {
			this.passwordField.setText("");
		} else{
			String pwd = new String(this.passwordField.getPassword());
			// The key is lowercased before it is appended, and the check runs before the field
			// shows the character. For example, with "abc" in the field and key "d", "abcd" is
			// compared.
			if (this.matches(pwd + aKey)) {
				if ( rememberMinuteBox.isSelected())
					timeLastLogin = System.currentTimeMillis() + 60 * 1000;
				if ( rememberSessionBox.isSelected())
					timeLastLogin = System.currentTimeMillis() + 100 * 60 * 60 * 1000;
				this.dispose();
			}
		}

	}


}
