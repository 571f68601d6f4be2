/*
 * Converts between a CSV line and its fields, reading only double-quoted fields: splitCsvLine
 * finds each opening quote and calls readQuotedField, which leaves the position after the field in
 * the shared parsePos for the next search.
 */
package dk.cyvatec.JavaTunes;

import java.util.ArrayList;

final class CsvUtil {
	// position where the last read quoted field ended
	private static int parsePos = 0;

	public static String[] splitCsvLine(String input) {
		ArrayList list = new ArrayList();
		int index = 0;
		int quoteIndex = input.indexOf('"');

		// Text outside quotes is ignored, so a line with no quote at all, such as a header, yields
		// no fields.
		if (quoteIndex == -1) {
			// no quotes - return empty array
			return new String[0];
		}

		while (quoteIndex > -1) {
			String field = readQuotedField(input, quoteIndex + 1);
			quoteIndex = input.indexOf('"', CsvUtil.parsePos);
			list.add(field);
		}

		int size = list.size();
		String[] fields = new String[size];
		for (int i = 0; i < size; i++) {
			fields[i] = (String) list.get(i);
		}
		return fields;
	}

	private static String readQuotedField(String input, int pos) {
		int quoteCount = 0;
		int length = input.length();
		StringBuffer field = new StringBuffer();
		char ch;

		for (;;) {
			if (pos == length) {
				break;
			}
			ch = input.charAt(pos);
			if (ch == '"') {
				quoteCount++;
				// A doubled quote stands for one literal quote; a single quote followed by any
				// other character ends the field, so "a""b" gives a"b.
				if (quoteCount == 2) {
					//					append quote and continue
					quoteCount = 0;
					field.append('\"');
				}
			}
			else {
				if (quoteCount == 1) {
					break;
				}
				field.append(ch);
			}
			pos++;
		}
		CsvUtil.parsePos = pos;
		return field.toString();
	}

	public static String joinCsvLine(Object[] fields) {
		int max = fields.length;
		StringBuffer line = new StringBuffer();

		for (int i = 0; i < max; i++) {
			char ch;
			String value = (String) fields[i];
			if (i > 0) {
				line.append(",");
			}
			// Quotes every field and doubles inner quotes, so a and b"c become "a","b""c"; every
			// field must be a non-null String.
			line.append("\"");
			for (int j = 0; j < value.length(); j++) {
				ch = value.charAt(j);
				if (ch == '"') {
					line.append(ch + "" + ch); // add twin "
				}
				else {
					line.append(ch);
				}
			}
			line.append("\"");
		}
		return line.toString();
	}
}
