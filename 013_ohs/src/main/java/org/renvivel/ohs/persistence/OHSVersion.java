/*
 * Reads a version label from a text resource under a fixed config directory on the system class
 * path. The label is kept in a static field, so later calls return it whatever file name they
 * pass. A missing resource or a read error is logged and yields the error label, which is not
 * cached, so the next call tries again.
 */
package org.renvivel.ohs.persistence;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.log4j.Logger;

public class OHSVersion {

    private static String version_ = null;
    private static final String errVersion_ = "???"; 
    private static final String vdirname_="org/renvivel/ohs/config";
    private static final ClassLoader loader_ = OHSVersion.class.getClassLoader();

    private static Logger stdlog_ = Logger.getLogger(OHSVersion.class);

    /**
     * Returns the version read from the given resource in the config
     * directory; the value is cached after the first successful read.
     */

    public static String getVersion(String filename) {
	if (version_ == null) {
	    byte[] buf = new byte[512];
	    String vfilename = vdirname_ + "/" + filename;
	    URL vfile = ClassLoader.getSystemResource(vfilename);
	    if (vfile == null) {
	    	stdlog_.error("Cannot retrieve version: cannot retrieve resource " + vfilename);
	    	return errVersion_;
	    }
	    try {
                InputStream s = (InputStream)vfile.getContent();
                s.read(buf, 0, buf.length);
                // trim also drops the zero bytes left in the unfilled tail of the 512-byte buffer.
                version_ = (new String(buf)).trim();
		return version_;
	    }
	    catch (IOException e) {
			stdlog_.error("Cannot retrieve version",e);
	        return errVersion_;
		}
        }
	else return version_;
    }
    public static String getErrorVersion() {
        return errVersion_;
    }

}
