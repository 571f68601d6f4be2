/*
 * Small dialog strip standing in for the main player window while it is minimized. Play, pause and
 * stop buttons forward to the main Player2 window, the volume slider reports back through
 * sendMessage, and the restore button or a double-click shows the main window again and disposes
 * this one. To stay on top, newer runtimes use setAlwaysOnTop, while older ones on Windows copy a
 * native library out of the jar once and call it by reflection, finding this window's handle by
 * its title.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class WindowMinimum extends JDialog implements ActionListener, MouseListener, MessageReceiver
{
	/**
	 * Icons are loaded through the system class loader, so the GIF files must sit at the root of
	 * the classpath.
	 */
	JButton playButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("play.gif")));
	JButton pauseButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("pause.gif")));
	JButton stopButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("stop.gif")));
	JButton restoreButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("restore.gif")));
	JLabel infoLabel = new JLabel();
	VolumeSlider volumeSlider = new VolumeSlider(this);
	Player2 mainWindow;
	int width = 400;
	int height = 18;

	/**
	 *	constructor
	 */
	public WindowMinimum(Player2 mainWindow)
	{
		new Common();
		this.mainWindow = mainWindow;

		this.setSize(width, height);
		// A null layout means every child needs the explicit bounds set below.
		this.getContentPane().setLayout(null);

		playButton.setBounds(0, 0, 19, height);
		pauseButton.setBounds(19, 0, 19, height);
		stopButton.setBounds(38, 0, 19, height);

		// With width 400 the label runs from x=62 and is 295 pixels wide, ending at 357 before the
		// slider at 362.
		infoLabel.setBounds(62, 0, width - 57 - 10 - 19 - 19, height);
		volumeSlider.setBounds(width - 38, 0, 19, height);
		restoreButton.setBounds(width - 19, 0, 19, height);

		volumeSlider.setToolTipText("Volume");
		restoreButton.setToolTipText("Restore to full size");

		this.getContentPane().add(playButton);
		this.getContentPane().add(pauseButton);
		this.getContentPane().add(stopButton);
		this.getContentPane().add(volumeSlider);
		this.getContentPane().add(restoreButton);
		this.getContentPane().add(infoLabel);

		volumeSlider.initialize();
		// The slider starts from the player's current volume so both show the same level.
		volumeSlider.setVolume(mainWindow.audioPlayer.getVolumePercent());

		playButton.addActionListener(this);
		pauseButton.addActionListener(this);
		stopButton.addActionListener(this);
		restoreButton.addActionListener(this);

		// Centred horizontally at the top edge; on a 1280-pixel-wide screen x is 440.
		this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - this.getWidth()) /2, 0);
		this.setTitle("JavaTunes Minimized");

		// Newer runtimes drop the frame; otherwise the decorated window is enlarged by 8 by 27
		// pixels.
		if (Common.JREVersion > 13)
		{
			this.setUndecorated(true);
		}
		else
		{
			this.setSize(width + 8, height + 27);
		}

		addMouseListener(this);
		setPlayingInformation();
	}

	/**
	 *	implementation of method sendMessage from MessageReceiver
	 */
	public void sendMessage(Object data, String dataName)
	{
		// Assumes data is an Integer volume and ignores dataName.
		mainWindow.setVolume(((Integer) data).intValue());
	}

	/**
	 *	set the information of the currently playing track in the infoLabel
	 */
	public void setPlayingInformation()
	{
		Track currentTrack;
		// Without a current track the label keeps its earlier text.
		if ((currentTrack = mainWindow.currentTrack)!= null)
		{
			infoLabel.setText(currentTrack.getSummary());
		}
		repaint();
	}

	private void extractNativeDll()
	{
		// The flag is set before the file check or the copy, so extraction is tried at most once
		// per run, even after a failed copy, and an existing file is never overwritten.
		if (Common.win32DLLIsCreated)
			return;

		Common.win32DLLIsCreated = true;

		if (new File(Common.win32DllLocation).exists())
			return;
		System.out.println("createDll starting");
		InputStream in = null;
		FileOutputStream fos = null;
		try
		{
			int i = 0;
			in = getClass().getResourceAsStream("/JUtil.dll");
			fos = new FileOutputStream(Common.win32DllLocation);
			byte[] buf = new byte[4096];
			// Copies in 4096-byte chunks with a 5 ms pause after each.
			while  ((i = in.read(buf)) > 0)
			{
				fos.write(buf, 0, i);
				Thread.sleep(5);
			}
		}
		catch (Exception e)
		{
			System.out.println("createDll Error: " + e);
		}

		finally
		{
			try
			{
				if (in != null)  in.close();
				if (fos != null)  fos.close();
			}
			catch (Exception e)
			{
			}
		}
		System.out.println("createDll Ended");
	}
	
	/**
	 *	This method returns the window handle if there is one for the minimized window
	 *    if there is no window handle then 0 will be returned
	 */
	public int getHWND()
	{
		// Returns 0 on any failure; the title passed below must match the one set in the
		// constructor, or the native lookup cannot find this window.
		int hwnd = 0;
        try
		{
			Class[] theParams = {String.class};
			// Loaded by reflection, so the JUtil class is needed only when this runs, not to
			// compile.
			Object theInstance = Class.forName("JUtil").newInstance();
			Method theMethod = theInstance.getClass().getMethod("getHwnd", theParams);
			Object[] theArgs = new Object[1];
			theArgs[0] = "JavaTunes Minimized";
			hwnd = ((Integer) theMethod.invoke(theInstance, theArgs)).intValue();
		}
		catch (Exception ex)
		{
			System.out.println("setOnTop : " + ex);
		}
		return hwnd;
	}

	/**
	 *	set this window on top
	 */
	public void setOnTop()
	{
		try
		{
			// Runtimes below 15 use the native path only on Windows and do nothing elsewhere.
			if (Common.JREVersion < 15)
			{
				if (Common.isWindows)//windwos supports only Win32 for now
					setWindowOnTopNative();
			}
			else setAlwaysOnTop(true);
		}
		catch (Exception ex)
		{
			System.out.println("setOnTop : " + ex);
		}
	}

	/**
	 *	use the win32 API to set this window on top
	 */
	private void setWindowOnTopNative()
	{
		extractNativeDll();
        try
		{
			Class[] theParams = {int.class, boolean.class};
			Object theInstance = Class.forName("JUtil").newInstance();
			Method theMethod = theInstance.getClass().getMethod("setWindowAlwaysOnTop", theParams);
			Object[] theArgs = new Object[2];
			// A handle of 0 is passed when getHWND fails.
			theArgs[0] = new Integer(getHWND());
			theArgs[1] = new Boolean(true);
			theMethod.invoke(theInstance, theArgs);
		}
		catch (Exception ex)
		{
			System.out.println("setOnTopNative : " + ex);
		}
	}

	public void mouseClicked(MouseEvent e)
	{
		// Double-click restores like the restore button, but first resyncs the main window's
		// slider with the player volume.
		if (e.getClickCount() > 1)
		{
			mainWindow.volumeSlider.setVolume(mainWindow.audioPlayer.getVolumePercent());
			mainWindow.setVisible(true);
			this.dispose();
		}
	}
	public void mouseEntered(MouseEvent e)
	{
	}
	public void mouseExited(MouseEvent e)
	{
	}
	public void mouseReleased(MouseEvent e)
	{
	}
	public void mousePressed(MouseEvent e)
	{
	}

	public void actionPerformed(ActionEvent ae)
	{
		if (ae.getSource() == stopButton)
		{
			mainWindow.stop();
		}
		else if (ae.getSource() == restoreButton)
		{
			mainWindow.setVisible(true);
			this.dispose();
		}
		else if (ae.getSource() == pauseButton)
		{
			mainWindow.togglePause();
		}
		else if (ae.getSource() == playButton)//if playback is paused then un-pause
		{
			// Play resumes a paused track; otherwise it starts playback through the main window's
			// play(0, true).
			if (mainWindow.audioPlayer.paused)
				mainWindow.togglePause();//call the pause method of jTunes
			else//else play the current selected track
				mainWindow.play(0, true);
		}
	}


}
