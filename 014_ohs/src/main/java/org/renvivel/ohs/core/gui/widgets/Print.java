package org.renvivel.ohs.core.gui.widgets;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.OHSConfig;

/**
 * Utility class for printing plain text.
 */
public class Print {
	public static final String cvsID_ = "$Id: Print.java 152213 2013-10-29 09:54:24Z someuser $";

	// standard output logger.
	private static Logger stdlog_ = Logger.getLogger(Print.class);
	private static Font font = new Font("courier", Font.PLAIN, 10);

	// Font metrics is used to get information about the text being printed.
	private static FontMetrics fm;

	// Line height and ascent of the print font, in pixels.
	private static int fontHeight;
	private static int fontAscent;

	private static Properties props = new Properties();

	private final static String errorStr = "Print Error";

	public Print() {
		
	}
	
	public static void setFont(Font f) {
		font = f;
	}

	/**
	 * Delimiters are returned as tokens, so existing newlines are kept. Lines over 80 characters
	 * are split.
	 */
	public static String reformatBuffer(String srcString) {
		StringBuffer destBuffer = new StringBuffer();

		StringTokenizer buftoken = new StringTokenizer(srcString, "\n", true);
		while (buftoken.hasMoreElements()) {
			String data = buftoken.nextToken();
			if (data.length() > 80) {
				String[] splitStrings = org.renvivel.ohs.core.utilities.TextUtils.splitString(
						data, 80);

				for (int i = 0; i < splitStrings.length; i++) {
					destBuffer.append(splitStrings[i]);

					// No newline follows the last piece, because the next "\n" token supplies it.
					// A line split into three pieces gets two newlines inserted.
					if (i < splitStrings.length - 1) {
						// an additional newline is required
						destBuffer.append("\n");
					}
				}
			} else {
				// don't forget to add the tokenized string
				destBuffer.append(data);
			}
		}

		return destBuffer.toString();
	}

	/**
	 * Only takes effect on the next print() call, since props is read there.
	 */
	public static void setPortrait(boolean p) {
		// orientation hint for the print job
		props.put("awt.print.orientation", (p ? "portrait" : "landscape"));
	}

	public static void print(JFrame frame, String textBuffer) {

		// Measure the print font.
		fm = frame.getFontMetrics(font);
		fontHeight = fm.getHeight();
		fontAscent = fm.getAscent();

		String message = "Printing file ...";
		stdlog_.debug(message);

		//print on the specified default printer
		OHSConfig config = OHSConfig.getInstance();

		String defaultPrinter = config.getValue("DEFAULT.PRINTER");
		props.put("awt.print.printer", defaultPrinter);
		props.put("awt.print.paperSize", "a4");

		
		Toolkit tk = Toolkit.getDefaultToolkit();
		PrintJob pj;
		try {
			pj = tk.getPrintJob(frame, "Print File", props);
			stdlog_.debug("print job props: " + props);
		} catch (NullPointerException e) {
			message = "Printing failed";
			stdlog_.error(message + ": " + e.getMessage());

			JOptionPane.showMessageDialog(frame, message, errorStr,
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		// getPrintJob returns null when the user cancels the print dialog.
		if (pj == null) {
			return;
		}

		// The margins are in printer pixels based on screen resolution. At 72 dpi the top margin
		// is 72 and the left is 36, so a 595x842 page leaves 523x698.
		int screenResolution = tk.getScreenResolution();
		int topMargin = screenResolution;
		int leftMargin = screenResolution / 2;

		Dimension pageSize = new Dimension(pj.getPageDimension());

		// subtract the margins on both sides
		pageSize.width -= 2 * leftMargin;
		pageSize.height -= 2 * topMargin;

		Graphics g = null;
		int line = fontAscent; // max height of a single character.

		try {
			// last line has to be omitted
			int maxLine = pageSize.height - fontHeight ; 

			StringTokenizer buftoken = new StringTokenizer(textBuffer, "\n",
					true);

			while (buftoken.hasMoreElements()) {
				String data = buftoken.nextToken();

				// Tokens are never empty. Each "\n" is its own token and moves down by fontHeight,
				// while text tokens do not advance the line.
				if (data.charAt(0) == '\n') {
					line += (data.length() * fontHeight);
					continue;
				}

				if (line > maxLine) {
					stdlog_.debug("Next page");
					g.dispose();
					g = null;
				}

				// Each getGraphics() call starts a new page, and drawing restarts at the top.
				if (g == null) {
					g = pj.getGraphics();
					if (g == null) {
						message = "Cannot Print";

						message += ("/Print to file\nNo access to Printer/PrintGraphics");
						stdlog_.error(message);

						JOptionPane.showMessageDialog(frame, message,
								errorStr, JOptionPane.ERROR_MESSAGE);
						return;
					}

					g.translate(leftMargin, topMargin);

					/*
					 clip drawing to the printable area
					 */
					g.clipRect(0, 0, pageSize.width, pageSize.height);

					// Ensures that the font size remains the same 
					g.setFont(font);
					line = fontAscent;
				}

				/*
				 * x is the leftmost coordinate of the string to be drawn. y is
				 * the baseline of the string to be drawn. The baseline of a
				 * text is like the bottom of a capital letter when written
				 * normally.
				 */
				g.drawString(data, 0, line);
			}

		} catch (Exception e) {
			message = "An error occured during Printing";
			stdlog_.error(message + ": " + e.getMessage());

			JOptionPane.showMessageDialog(frame, message, errorStr,
					JOptionPane.ERROR_MESSAGE);
		} finally {
			// Runs on every path, including early returns, so each print job is ended.
			if (g != null) {
				g.drawString("\nend of report", 0, line);
				g.dispose();
			}

			pj.end();
			message = "Printing completed";
			stdlog_.debug(message);
		}
	}
}
