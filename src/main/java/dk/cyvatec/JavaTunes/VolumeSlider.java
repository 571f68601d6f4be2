/*
 * Progress bar used as a volume control: a press or drag maps the pointer position to a volume
 * from 0 to 100, shows it as the bar and its text, and sends it to the listener tagged "volume".
 * It starts at 100 and can be made vertical, with 0 at the bottom.
 */
package dk.cyvatec.JavaTunes;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JProgressBar;

final class VolumeSlider extends JProgressBar implements MouseListener, MouseMotionListener {
	MessageReceiver listener;
	private boolean horizontal = true;

	public VolumeSlider(MessageReceiver listener) {
    	this.listener = listener;
		addMouseListener(this);
		addMouseMotionListener(this);
		this.setMinimumSize(getPreferredSize());
		setVolume(100);
	}
	
	/** Not used. */
	public final void mouseClicked(MouseEvent e) {}
	/** Not used. */
	public final void mouseMoved(MouseEvent e) {}
	/** Not used. */
	public final void mouseEntered(MouseEvent e) {}
	/** Not used. */
	public final void mouseExited(MouseEvent e) {}
	/** Not used. */
	public final void mouseReleased(MouseEvent e) {}

	/**
	 * One-time set-up before the first setVolume: the "Volume (n%)" text is painted on the bar.
	 */
	public final void initialize() {
		setStringPainted(true);
	}

	public final void setVertical() {
		horizontal = false;
		setOrientation(VERTICAL);
	}

	public final void mouseDragged(MouseEvent evt) {
		mousePressed(evt);
	}

	/**
	 * On a 300-pixel horizontal bar a press at x=75 gives 25. Vertically the y offset is inverted
	 * so the top is loudest. Drags past either end are clamped.
	 */
	public final void mousePressed(MouseEvent evt) {
		int length;
		int position;
		if (horizontal) {
			length   = getWidth();
			position = evt.getX();
		} else {
			length = getHeight();
			position = length-evt.getY();
		}
		
		// Set Volume
		int volume = (int)(((double) position / (double) length) * 100);
		if (volume < 0) {
			volume = 0;
		}
		
		if (volume > 100) {
			volume = 100;
		}
		
		setVolume(volume);
		listener.sendMessage(new Integer(volume), "volume");
	}
	
	/**
	 * Clamps to 0 to 100 before setting the label and bar value; unlike mousePressed, the listener
	 * is not told.
	 */
	public final void setVolume(int volume) {
		if (volume < 0) {
			volume = 0;
		}
		
		if (volume > 100) {
			volume = 100;
		}

		setString("Volume (" + volume + "%)");
		setValue(volume);
	}
	
	public final int getVolume() {
		return getValue();
	}

}
