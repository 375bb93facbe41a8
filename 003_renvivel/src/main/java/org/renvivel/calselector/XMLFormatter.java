/*
 * Flattens an association tree into tab-separated lines, one per input file. Each line holds a
 * SCIENCE tag for the root or CALIB for descendants, the file's key and value, the parent's first
 * input key (empty for the root) and the node's completeness flag. format recurses into each child
 * and passes the current node as its parent, so the output runs depth-first. main prints the tree
 * read from one XML file.
 */
package org.renvivel.calselector;

import java.io.File;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.renvivel.calselector.domain.AssociationInformation;

public class XMLFormatter {

	private static Logger logger = Logger.getLogger(XMLFormatter.class);

	public static String format(AssociationInformation info,
			AssociationInformation parent) throws Exception {
		StringBuffer buf = new StringBuffer();

		for (Map.Entry entry : info.getInputFiles().entrySet()) {
			if (parent == null) {
				buf.append("SCIENCE\t");
			} else {
				buf.append("CALIB\t");
			}
			buf.append(entry.getKey() + "\t" + entry.getValue() + "\t");
			if (parent == null) {
				buf.append("\t");
			} else {
				// Each calibration row is linked to the node that holds it through that node's
				// first input key.
				buf.append(parent.getInputFiles().firstKey() + "\t");
			}
			buf.append(info.isComplete() + "\n");
		}
		for (AssociationInformation info2 : info.getAssociations()) {
			buf.append(XMLFormatter.format(info2, info));
		}

		return buf.toString();
	}

	public static void main(String[] args) {
		int exitCode = 0;
		try {
			// Any argument count other than one prints usage and exits with status 1.
			if (args.length != 1) {
				System.err.println("Usage: XMLFormatter <filename>");
				System.exit(1);
			}

			AssociationInformation info = AssociationInformation
					.fromXML(FileUtils.readFileToString(new File(args[0])));
			System.out.println(format(info, null));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			exitCode = -1;
		} catch (Throwable e) {
			e.printStackTrace();
			exitCode = -1;
		} finally {
			System.exit(exitCode);
		}
	}

}
