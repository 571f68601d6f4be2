/*
 * Builds an XML document in memory and writes it to a file: openTag pushes each name on a stack
 * and closeTag pops the latest one, so calls must nest and close in order, addElement writes one
 * escaped text element, and save prefixes the XML declaration.
 */
package dk.cyvatec.JavaTunes;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Stack;

final class XmlWriter {
	StringBuffer xml = new StringBuffer(16384);
	Stack tagStack = new Stack();

	public final void openTag(String tag) {
		xml.append("<" + tag + ">" + "\n");
		this.tagStack.push(tag);
	}

	public final void closeTag() {
		String tag = (String) this.tagStack.pop();
		xml.append("</" + tag + ">" + "\n");
	}

	public final void addElement(String tag, String content) {
		xml.append("<");
		xml.append(tag);
		xml.append(">");
		xml.append(escape(content));
		xml.append("</");
		xml.append(tag);
		xml.append(">");
		xml.append("\n");
	}

	private static String escape(String content) {
		if(content == null)
			return "";
		// Angle brackets become spaces before '&' is escaped, and newlines become ". ", so "a<b &
		// c" gives "a b &amp; c"; null content gives an empty element.
		content = content.replace('>', ' ');
		content = content.replace('<', ' ');
		content = TextUtil.replace(content, "&", "&amp;");
		return TextUtil.replace(content, "\n", ". ");
	}

	/**
	 * Overwrites the file; any write error is swallowed and leaves the file partial or untouched,
	 * but closed.
	 */
	public final void save(String location) {
		try {
			OutputStreamWriter stream = new OutputStreamWriter(new FileOutputStream(location, false), "UTF-8");
			try {
				stream.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "\n");
				stream.write(this.xml.toString());
			}
			finally {
				stream.close();
			}
		}
		catch (Exception e) {
		}
	}
}
