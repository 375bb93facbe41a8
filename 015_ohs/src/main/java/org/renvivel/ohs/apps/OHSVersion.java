package org.renvivel.ohs.apps;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class OHSVersion {


  private static String version_ = null;
  private static final String errVersion_ = "???";
  private static final String vdirname_ = ("org" +
					   "/" + "renvivel" +
					   "/" + "ohs" +
					   "/" + "config");
  private static final ClassLoader loader_ = OHSVersion.class.getClassLoader();


  public static String getVersion (String vfile) {

    InputStream inst;
    URL content;
    byte[] buf = new byte[512];

    // Only a successful read is cached; later calls then ignore vfile. A failed read returns "???"
    // and is tried again next time.
    if (version_ != null) return version_;
    // Through this class's own loader, which also holds the resources when the class path is not
    // the system one (mvn exec:java).
    content = loader_.getResource(vdirname_ + 
					"/" + 
					vfile);
    if (content == null) return errVersion_;
    try {
      inst = (InputStream) content.getContent();
      // A single read of at most 512 bytes, decoded with the default charset. trim drops unused
      // zero bytes and surrounding whitespace.
      inst.read(buf,0,buf.length);
      version_ = new String(buf).trim();
      return version_;
    } catch (IOException e) { return errVersion_; }
  }

  public static String getErrorVersion () {return errVersion_;}
}
