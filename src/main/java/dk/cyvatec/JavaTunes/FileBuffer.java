package dk.cyvatec.JavaTunes;

import java.io.File;
import java.io.FileInputStream;

/**
 * Holds the start of one file in buffer and can replace it with the file's last 128 bytes.
 */
public class FileBuffer {
	int fileLength;

	int bufferFill;

	int bufferSize = 1024 * 128;

	public byte[] buffer = new byte[bufferSize];

	FileInputStream stream;

	public void setFile(File file) {
		try {
			bufferFill = 0;
			if (stream != null) {
				stream.close();
			}
			fileLength = (int) file.length();
			stream = new FileInputStream(file);
			// Only the first 1024 bytes are read here; loadBuffer reads more on demand. Errors are
			// swallowed, and an empty file leaves bufferFill at 0.
			bufferFill += Math.max(0, stream.read(buffer, 0, 1024));
		} catch (Exception e) {
		}
	}

	public void close() {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (Exception e) {
		}
	}

	public void loadEnd() {
		try {
			// Skips from the current stream position to the last 128 bytes, e.g. a 10,000-byte
			// file after 1024 bytes read skips 8848.
			stream.skip(fileLength - 128 - bufferFill);
			stream.read(buffer, 0, 128);
			bufferFill = 128;
		} catch (Exception e) {
		}
	}

	/**
	 * Returns bufferFill, which is less than size when the file ends first; size is capped at
	 * bufferSize - 1.
	 */
	public int loadBuffer(int size) {
		if (size > bufferSize) {
			size = bufferSize - 1;
		}
		try {
			if (size > bufferFill) {
				bufferFill += Math.max(0, stream.read(buffer, bufferFill, size - bufferFill));
			}
			size = bufferFill;
		} catch (Exception e) {
		}
		return size;
	}

	public FileBuffer() {
	}
}
