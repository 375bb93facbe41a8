package org.renvivel.ohs.core.utilities;

import java.io.IOException;
import java.io.Reader;
import java.util.StringTokenizer;

public class ExtendedParamfile extends Paramfile {

	private ExtendedParamfile() {
		super();
	}

	public ExtendedParamfile(String filename) throws IOException,
			NotASCIIException {
		this(filename, 100);
	}

	public ExtendedParamfile(Reader rdr) throws IOException, NotASCIIException {
		this(rdr, 100);
	}

	public ExtendedParamfile(Reader rdr, int maxlines) throws IOException,
			NotASCIIException {
		this();
		maxNumLines_ = maxlines;

		// Read all the text
		String inputtext = FileIOUtils.fileToString(rdr);

		// Split up all the matching lines
		matchLines(inputtext);
	}

	public ExtendedParamfile(String filename, int maxNumLines)
			throws IOException, NotASCIIException {
		this();
		maxNumLines_ = maxNumLines;

		// Read all the text
		pathname_ = filename;
		String inputtext = FileIOUtils.fileToString(filename);

		// Split up all the matching lines
		matchLines(inputtext);
	}

	/**
	 * Joins backslash-continued lines into one logical line before the base parser sees them. It
	 * passes on at most maxNumLines_ logical lines. The tokenizer drops empty lines, so blank
	 * lines are neither passed on nor counted.
	 */
	protected void matchLines(String text) throws NotASCIIException {
		String newline = System.getProperty("line.separator");

		// The platform separator is used as a regex here. That works for both "\n" and "\r\n",
		// which contain no special characters.
		text = text.replaceAll(newline, "\n");
		
		int numLines = 0;
		StringBuffer lines = new StringBuffer();
		// Split the text up into lines; a trailing backslash continues the
		// line, the continuation being marked with '\r'
		StringTokenizer st = new StringTokenizer(text, "\n", false);
		while (st.hasMoreTokens()) {
			String l = st.nextToken();

			while (l.endsWith("\\")) {
				int n = l.length();
				l = l.substring(0, n - 1);
				if (!st.hasMoreTokens()) {
					break;
				}
				// A '\r' marks where a continuation joined two physical lines, so the base parser
				// sees a single line.
				lines.append(l).append("\r");

				l = st.nextToken();
			}

			lines.append(l).append("\n");

			numLines++;

			// A continued line counts once, however many physical lines it spans.
			if (numLines >= maxNumLines_) {
				break;
			}
		}

		super.matchLines(lines.toString());

		// Turn the continuation markers back into line separators
		String[] keywords = getKeywords();

		for (int i = 0; i < keywords.length; i++) {
			String keyword = keywords[i];

			String value = getValue(keyword);
			// For example, "a=1\" followed by "2" reaches the parser as "a=1\r2", and the value
			// comes back as "1", a line separator, then "2".
			value = value.replaceAll("\r", newline);

			put(keyword, value);
		}
	}
}
