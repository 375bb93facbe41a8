/*
 * Reads a whole file into memory and, if it carries the ancillary-file category marker, collects
 * every single-quoted value that follows "EXTNAME = '" as an auxiliary file name. A file without
 * the marker keeps an empty list.
 */
package org.renvivel.packageselector.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class AuxFileParser {
    private String d_contents = null;
    private List<String> d_auxFiles = new ArrayList<>();

    public AuxFileParser(String filename) throws IOException {
        d_contents = FileUtils.readFileToString(new File(filename));
        if (isAuxFile()) {
            findAuxFiles();
        }
    }

    public boolean isAuxFile() {
        // This is a plain substring test, so the spacing and the quotes must match exactly.
        return d_contents.contains("HIERARCH ESO PRO CATG = 'ANCILLARY_FILE'");
    }

    private void findAuxFiles() {
        // Reluctant match up to the next quote; the pattern has no DOTALL flag, so it
        // never spans lines.
        Pattern pattern = Pattern.compile("EXTNAME = '(.*?)'");
        Matcher matcher = pattern.matcher(d_contents);
        while (matcher.find()) {
            d_auxFiles.add(matcher.group(1));
        }
    }

    public List<String> getAuxFiles() {
        // Returns the held list itself, so a caller's changes show up here.
        return d_auxFiles;
    }

    public void setAuxFiles(List<String> files) {
        d_auxFiles = files;
    }
}
