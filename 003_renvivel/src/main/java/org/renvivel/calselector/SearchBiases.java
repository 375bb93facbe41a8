/*
 * Scans the .xml files in the working directory, without descending into subdirectories, and
 * parses each one as association information. For each file it counts the associated entries whose
 * value contains BIAS. When more than five match, it prints the first input file value and the XML
 * file name. A file that fails to load prints its stack trace, and the scan goes on.
 */
package org.renvivel.calselector;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.renvivel.calselector.domain.AssociationInformation;

public class SearchBiases {

	public static void main(String[] args) {
		Collection<File> files = FileUtils.listFiles(new File("."), new String[] {"xml"}, false);
		
		for (File f : files) {
			try {
				AssociationInformation info = AssociationInformation.fromXML(FileUtils.readFileToString(f));
				SortedMap<String, String> assocFiles = info.getAllFiles();
				
				SortedSet<String> biases = new TreeSet<String>();
				for (Map.Entry<String, String> e : assocFiles.entrySet()) {
					if (e.getValue().matches(".*BIAS.*"))  {
						biases.add(e.getKey());
					}
				}
				
				if (biases.size() > 5) {
					System.out.println(info.getInputFiles().values().iterator().next() + " " + f.getName());
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
