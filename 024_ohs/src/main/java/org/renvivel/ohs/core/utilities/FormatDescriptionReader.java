/*
 * Parses format descriptions one per line from a character stream; each read call skips lines
 * until it builds one description or reaches the end.
 */
package org.renvivel.ohs.core.utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class FormatDescriptionReader {
    private BufferedReader in;
    public FormatDescriptionReader(Reader in) {

        this.in = new BufferedReader(in);

    }

    public FormatDescription read() throws IOException {

        String line;
        while (true) {
            line = in.readLine();
            if (line == null) return null; // EOF
            if (line.length() < 1) continue;
            if (line.charAt(0) == '#') continue;
            break;
        }

        // Fields are split on semicolons in fixed order, so fewer than eight fields throws
        // ArrayIndexOutOfBoundsException, and a non-numeric offset or size throws
        // NumberFormatException.
        String[] data = line.split(";");
        FormatDescription desc = new FormatDescription();
        desc.setGroup(data[0]);
        desc.setShortName(data[1]);
        desc.setLongName(data[2]);
        desc.addMimeTypes(data[3]);
        desc.addFileExtensions(data[4]);
        desc.setOffset(new Integer(data[5]));
        desc.setMagicBytes(data[6]);
        desc.setMinimumSize(new Integer(data[7]));

        return desc;
    }
}
