/*
 * Reads a version string once from a resource under a fixed directory and caches it in a static
 * field. Failures return the error marker without caching it.
 */
package org.renvivel.ohs.apps;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * This class reads the application version string from a resource
 * file in the org/renvivel/ohs/config directory and caches it.
 */
public class OHSVersion {
    /**
     * Stays null until a read succeeds; after that, fname is ignored and the cached text is
     * returned.
     */
    private static String version_ = null;
    private static final String errVersion_ = "???";
    private static final String vdirname_ =
                 "org" + "/" + 
                 "eso" + "/" +
                 "ohs" + "/" +
                 "config";
    private final static ClassLoader loader_ = OHSVersion.class.getClassLoader();
                 
    public static String getVersion(String fname) {
        if (version_ != null) return version_;
        byte buf[] = new byte[512];
        // Looked up through the system class loader, using the path vdirname_ + "/" + fname.
        URL url = ClassLoader.getSystemResource(vdirname_ + "/" + fname);
        if (url == null) return errVersion_;
        try {
            InputStream in = (InputStream) url.getContent();
            // A single read of at most 512 bytes; longer contents are cut off.
            in.read(buf, 0 , buf.length);
            // trim() strips the unfilled zero bytes and any trailing newline, so "1.2\n" followed
            // by zeros becomes "1.2".
            version_ = new String(buf).trim();
            return version_;
        }
        catch (IOException ioe) {return errVersion_;}
    }
    /**
     * Lets callers detect a failed lookup by comparing against this marker.
     */
    public static String getErrorVersion() {
        return errVersion_;
    }
}
