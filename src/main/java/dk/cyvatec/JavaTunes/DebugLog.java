package dk.cyvatec.JavaTunes;

import java.io.BufferedWriter;
import java.io.FileWriter;

/**
 * When disabled, messages go to standard output; when enabled they are appended to a file in the
 * data folder.
 */
final class DebugLog {
	public static boolean enabled = false;
	private static String logFile = Common.dataFolder + "debug.txt";

	public static void log(String s) {
		if (enabled) {
			try {
				// The file is reopened and closed on every call, also after a failed write, so each
				// message persists even if the program stops; write errors are ignored.
				BufferedWriter outFile = new BufferedWriter(new FileWriter(DebugLog.logFile, true), 8 * 1024);
				try {
					outFile.write("\n" + s);
					outFile.flush();
				}
				finally {
					outFile.close();
				}
			}
			catch (Exception e1) {
			}
		}
		else {
			System.out.println(s);
		}
	}
}
