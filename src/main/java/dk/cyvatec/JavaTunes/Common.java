package dk.cyvatec.JavaTunes;

public class Common {
	public static String fileSeparator = System.getProperty("file.separator");

	public static String programName = "JavaTunes"; // program name

	public static String version = "2.01"; // program version
	
	public static String releaseDate = "2006-01-10"; 

	/**
	 * A path to this program
	 */
	public static String applicationPath = "";

	public static String songFileLocation = "songs.xml"; // xml file with songs

	public static String statFileLocation = "stat.txt"; // statistics file

	/**
	 * A flat file that stores user settings
	 */
	public static String settingFileLocation = "settings.txt";

	/**
	 * A folder that stores the program's data files
	 */
	public static String dataFolder = "data";

	/**
	 * A Folder within data storage to place deleted Songs
	 */
	public static String deletedFolder = "deleted";

	public static String win32DllLocation = "JUtil.dll"; // win32 dll

	/**
	 * The executable lock.exe, located in the data folder
	 */
	public static String lockBinaryPath = "lock.exe";

	public static boolean isWindows = false; // true, if platform is windows

	public static boolean win32DLLIsCreated = false;
	
	public static int JREVersion;

	private static boolean initialized = false;

	/**
	 * Builds the static paths once per run; later instances do nothing because of initialized, so
	 * the prefixes are never added twice.
	 */
	public Common() {
		if (!initialized) {
			applicationPath = System.getProperty("user.dir");
			// dataFolder ends with a separator, e.g. user.dir "/home/u" gives "/home/u/data/", so
			// the file names below are appended directly.
			dataFolder = applicationPath + fileSeparator + dataFolder + fileSeparator;
			lockBinaryPath = dataFolder + lockBinaryPath;
			deletedFolder = dataFolder + deletedFolder + fileSeparator;
			songFileLocation = dataFolder + songFileLocation;
			statFileLocation = dataFolder + statFileLocation;
			settingFileLocation = dataFolder + settingFileLocation;
			win32DllLocation = applicationPath + fileSeparator + win32DllLocation;
			// Any os.name containing "windows" in any case sets isWindows.
			String os = System.getProperty("os.name").toLowerCase();
			if (os.indexOf("windows") > -1) {
				isWindows = true;
			}
			initialized = true;
			// JREVersion packs major and minor as two digits, e.g. "1.4.2" gives 14; versions not
			// starting with 1.2 to 1.6 stay 11.
			JREVersion = 11;
			if (System.getProperty("java.version").startsWith("1.2")) JREVersion = 12;
			if (System.getProperty("java.version").startsWith("1.3")) JREVersion = 13;
			if (System.getProperty("java.version").startsWith("1.4")) JREVersion = 14;
			if (System.getProperty("java.version").startsWith("1.5")) JREVersion = 15;
			if (System.getProperty("java.version").startsWith("1.6")) JREVersion = 16;
		}
	}
}
