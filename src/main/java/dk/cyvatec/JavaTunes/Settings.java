/*
 * Keeps program settings in one static Properties table shared by all static accessors;
 * constructing Settings loads the setting file, and saveSettings writes the table back. Flags are
 * stored as "1" or "0".
 */
package dk.cyvatec.JavaTunes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

final class Settings {
	private static Properties settings = new Properties();

	public Settings() {
		// If the file cannot be read, the defaults are put in memory only; they reach disk when
		// saveSettings runs.
		if (!loadSettings()) {
			// settings could not be loaded: initialize default values
			setFlag("ShowAlbumCover", true);
			setFlag("PlayRandom", true);
			setString("FontSize", "12");
			setString("QueueMaxSize", "0");
			loadSettings();
		}
	}

	private static boolean loadSettings() {
		try {
			File settingFile = new File(Common.settingFileLocation);
			FileInputStream is = new FileInputStream(settingFile);
			settings.load(is);
			is.close();
			return true;
		}
		catch (Exception e) {
		}
		return false;
	}

	static public boolean hasSetting(String key) {
		String result = settings.getProperty(key, null);
		if (result != null) {
			return true;
		}
		else {
			return false;
		}
	}

	static public boolean getFlag(String key) {
		// A missing key reads as false.
		return settings.getProperty(key, "").equals("1");
	}

	static public String getString(String key) {
		return settings.getProperty(key, null);
	}

	static public int getInt(String key, int defaultValue) {
		try {
			// A missing or non-numeric value makes parseInt throw, so defaultValue is returned.
			return Integer.parseInt(settings.getProperty(key, null));
		}
		catch (Exception e) {
			return defaultValue;
		}
	}

	static public void setFlag(String key, boolean value) {
		String valueString = "0";
		if (value) {
			valueString = "1";
		}
		settings.setProperty(key, valueString);
	}

	static public void setString(String key, String value) {
		settings.setProperty(key, value);
	}

	static public void saveSettings() {
		try {
			File propertyFolder = new File(Common.dataFolder);
			// The data folder is created first so the file can be written on the first run; any
			// error leaves the settings unsaved without notice.
			propertyFolder.mkdirs();
			File settingFile = new File(Common.settingFileLocation);
			FileOutputStream os = new FileOutputStream(settingFile);
			settings.store(os, "[JavaTunes Settings]");
			os.close();
		}
		catch (Exception e) {
		}
	}
}
