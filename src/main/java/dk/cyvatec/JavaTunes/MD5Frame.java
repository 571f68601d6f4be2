package dk.cyvatec.JavaTunes;

import java.io.FileInputStream;
import java.security.MessageDigest;

/**
 * Computes the MD5 checksum of a file.
 */
final class MD5Frame {
	/**
	 * Returns the file's MD5 as 32 lowercase hex digits, or null if the file cannot be read.
	 */
	public final String calculateMd5(String path) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			FileInputStream fis = new FileInputStream(path);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = fis.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			fis.close();
			byte[] hash = digest.digest();
			StringBuffer hex = new StringBuffer();
			for (int i = 0; i < hash.length; i++) {
				// OR-ing in 0x100 always gives three hex digits, and substring(1) keeps the last
				// two with any leading zero. For example, 0x0a gives "10a", which becomes "0a".
				hex.append(Integer.toHexString((hash[i] & 0xff) | 0x100).substring(1));
			}
			return hex.toString();
		} catch (Exception ex) {
			DebugLog.log("calculateMd5 : " + ex);
			return null;
		}
	}
}
