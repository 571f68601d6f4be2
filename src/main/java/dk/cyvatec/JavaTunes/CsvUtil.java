package dk.cyvatec.JavaTunes;

import java.util.ArrayList;

/**
 * Parses and writes lines of double-quoted fields with doubled quotes as escapes; parse state is
 * static, so calls must not run concurrently.
 */
final class CsvUtil {
	// position where the last read quoted field ended
	private static int parsePos = 0;

	public static String[] splitCsvLine(String input) {
		ArrayList list = new ArrayList();
		int index = 0;
		int i2 = input.indexOf('"');

		// Lines without quotes, including unquoted fields, yield no fields.
		if (i2 == -1) {
			// no quotes - return empty array
			String[] r0 = new String[0];
			return r0;
		}

		while (i2 > -1) {
			String field = readQuotedField(input, i2 + 1);
			// The next field starts at the next quote after the previous field ended, so commas
			// between fields are never checked.
			i2 = input.indexOf('"', CsvUtil.parsePos);
			list.add(field);
		}

		int size = list.size();
		String[] a1 = new String[size];
		for (int i = 0; i < size; i++) {
			String field = (String) list.get(i);
			a1[i] = field;
		}
		return a1;
	}

	private static String readQuotedField(String input, int pos) {
		int quoteCount = 0;
		int length = input.length();
		StringBuffer b1 = new StringBuffer();
		char ch;

		for (;;) {
			// An unterminated field runs to the end of the line.
			if (pos == length) {
				break;
			}
			ch = input.charAt(pos);
			if (ch == '"') {
				quoteCount++;
				if (quoteCount == 2) {
					//					append quote and continue
					quoteCount = 0;
					b1.append('\"');
				}
			}
			else {
				// A single quote followed by another character ends the field; that character is
				// not consumed.
				if (quoteCount == 1) {
					break;
				}
				b1.append(ch);
			}
			pos++;
		}
		CsvUtil.parsePos = pos;
		String result = b1.toString();
		return result;
	}

	/**
	 * Every field is quoted and internal quotes doubled, e.g. a"b becomes "a""b"; a null field
	 * throws.
	 */
	public static String joinCsvLine(Object[] fields) {
		int max = fields.length;
		StringBuffer b1 = new StringBuffer();

		for (int i = 0; i < max; i++) {
			char ch;
			String value = (String) fields[i];
			if (i > 0) {
				b1.append(",");
			}
			b1.append("\"");
			for (int i2 = 0; i2 < value.length(); i2++) {
				ch = value.charAt(i2);
				if (ch == '"') {
					b1.append(ch + "" + ch); // add twin "
				}
				else {
					b1.append(ch);
				}
			}
			b1.append("\"");
		}
		String result = b1.toString();
		return result;
	}
}
