package org.renvivel.dfs.dfsexport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;

import org.renvivel.dfs.util.FitsTokenizer;
import org.renvivel.dfs.util.KeywordListener;
import org.renvivel.dfs.util.KeywordToken;
import org.renvivel.ohs.core.utilities.NotASCIIException;
import org.renvivel.ohs.core.utilities.Paramfile;

/**
 * Client which queries its configuration file, and transmits specified files
 * to a server running on a given IP and listening on a given port. The
 * configuration file must be called '.dfsexport.rc' and placed in
 * the home directory of the user who runs the client.
 *
 */
public class DfsExport {

  /**
   * Host name or IP literal read from RECEIVER.IP; passed unchanged to the Socket constructor.
   */
  private String destAddr;
  /**
   * Stays -1 when RECEIVER.PORT does not parse, because readConfig still returns true in that
   * case; the socket then fails on connect.
   */
  private int destPort;
  private static final String receiverIpKey = "RECEIVER.IP";
  private static final String receiverPortKey = "RECEIVER.PORT";
  private static final String programIdKey = "KEYWORD.OBS.PROG.ID";
  private String receiverPort;
  private String programId;
  private String configFile;
  /**
   * Set by the keyword listener while a FITS header is read; a value left from an earlier call is
   * never reset here.
   */
  private String fileProgramId = null;

  public static void printUsageAndExit() {
    System.out.println("DfsExport Application\n");
    System.out.println("Send a file to a waiting dfsImport application\n");
    System.out.println("Command line parameters:");
    System.out.println("[-testconnection]|<path to file to send>");
    System.exit(-1);
  }

  /**
   * Expects exactly one argument: either -testconnection or the path of one file to send.
   */
  public static void main(String[] args) {

    // Parse command line parameters
    if(args.length != 1) {
      printUsageAndExit();
    }

    // Disable memory mapping by FitsTokenizer.
    FitsTokenizer.setMemoryMappingEnabled(false);

    // Initialise instance and read configuration file.
    DfsExport instance = new DfsExport();

    // The configuration must load before either mode runs, since both need the receiver address
    // and port.
    if(!instance.readConfig()) {
      System.out.println("Error: unable to read config file: " +
                         instance.getConfigFilename() + "\n");
      System.exit(-1);
    }

    // Test connection only
    if(args[0].equals("-testconnection")) {
      if(instance.testConnection()) System.exit(0);
      else System.exit(-1);
    }

    // Transmitting file(s)
    File toSend = new File(args[0]);
    if(!toSend.canRead()) {
      System.out.println("Unable to read file: " + args[0]);
      printUsageAndExit();
    }

    // A failure here is printed and the process ends with a non-zero exit status.
    try {
      instance.sendFile(toSend);
    } catch(Exception e) {
      System.out.println("Error sending file: " + e.getMessage());
      e.printStackTrace();
      System.exit(-1);
    }
  }

  /**
   * Read client configuration file.
   */
  private boolean readConfig() {

    // Get configuration file
    configFile = ".dfsexport.rc";
    // The configuration file is looked up only in the user's home directory; an unset or empty
    // home fails the load.
    String home = System.getProperties().getProperty("user.home");

    if(home == null || home.length() == 0) return false;
    configFile = home + File.separator + configFile;

    Paramfile cfile = null;

    try {
      cfile = new Paramfile(configFile);
    } catch(IOException ie) {
      ie.printStackTrace();
      return false;
    } catch(NotASCIIException ne) {
      ne.printStackTrace();
      return false;
    }

    if(cfile == null) {
      return false;
    }

    // These lookups are dereferenced below without a null check, so a missing key must come back
    // as an empty string rather than null.
    destAddr = cfile.getValue(receiverIpKey);
    receiverPort = cfile.getValue(receiverPortKey);
    programId = cfile.getValue(programIdKey);

    // Check if receiver IP is missing or blank
    if(destAddr.length() == 0) {
      System.out.println("Error: missing/invalid key " + receiverIpKey +
                         " in " + configFile + "\n");
      return false;
    }

    // Check if program ID is missing or blank
    if(programId.length() == 0) {
      System.out.println("Error: missing/invalid key " + programIdKey +
                         " in " + configFile + "\n");
      return false;
    }
    // A program ID of "service", in any letter case, is stored as null, which turns off the
    // program ID check in permittedToSend.
    if(programId.equalsIgnoreCase("service")) programId = null;

    // Check that receiver port is valid.
    destPort = -1;
    // An unparsable port is reported but does not fail the load.
    try {
      destPort = Integer.parseInt(receiverPort);
    } catch(NumberFormatException ne) {
      System.out.println("Error: missing/invalid key " + receiverPortKey +
                         " in " + configFile + "\n");
      ne.printStackTrace();
    }

    return true;
  }

  public String getConfigFilename() {
    return configFile;
  }

  /**
   * Test connectivity to server.
   */
  private boolean testConnection() {

    // The connection counts as good only if the server echoes the test message back unchanged.
    boolean connectionOK = true;

    try {
      System.out.print("Connecting to " + destAddr + ", port " +
                       destPort + "...");
      Socket s = new Socket(destAddr,destPort);

      BufferedOutputStream clientOut = 
        new BufferedOutputStream(s.getOutputStream());
      BufferedInputStream clientIn = 
        new BufferedInputStream(s.getInputStream());

      // The ping goes in the slot where a file name would normally be, so the server tells a test
      // from a transfer by that first message alone.
      Message.sendMessage(clientOut,Message.TestMsg);
      String result = Message.getMessage(clientIn);
      if(!result.equals(Message.TestMsg)) {
        connectionOK = false;
      }

      clientOut.flush();
      clientOut.close();
      clientIn.close();
      s.close();

    } catch(Exception e) {
      System.out.println("FAILURE\n" + e.toString());
      connectionOK = false;
    }

    if(connectionOK) System.out.println("OK");
    return connectionOK;
  }

  /**
   * Returns true if sending of the file is permitted.
   *
   * @param f The file we are preparing to send. A program ID
   * cutoff of 60 is taken except in the case of service mode observations.
   */
  private boolean permittedToSend(File f) {

    // Only the file name, not the directory, decides whether the FITS check applies.
    String filename = f.getName();
    boolean permitted = false;

    // Use only FITS or Tiled-image FITS files when checking
    // program ID, and only activate
    // these checks when we have a configured program ID which is not
    // 'service'.
    if(programId != null &&
       (filename.endsWith(".fits") || filename.endsWith(".tfits"))) {

      // The header is scanned for the program ID keyword; the listener records the first value it
      // sees and returns true on a match.
      FitsTokenizer t = new FitsTokenizer(f.getPath(),false);

      t.addKeywordListener(new KeywordListener() {
          public boolean tokenRead(KeywordToken token) {
            if(token.getName().equals("HIERARCH ESO OBS PROG ID")) {
              fileProgramId = token.getValue();
              return true;
            }
            return false;
          }
        });

      try {
        t.read();
      } catch(IOException e) {
        System.out.println("Error parsing fits file: " + filename);
        permitted = false;
      } 

      // When the keyword is absent, permitted stays false and a FITS file is not sent.
      if(fileProgramId != null) {

	// A file whose program ID matches the configured one exactly is always allowed.
	if(fileProgramId.equals(programId)) {
	  permitted = true;
	} else if(fileProgramId.length() > 4) {

	  // Attempt to parse the period of the file from the
	  // program id.

	  // skip prefix
	  int startInd = 0;
	  // Skips leading quotes and spaces; if only the last character remains, startInd becomes -1
	  // to mark "no period found".
	  while(fileProgramId.charAt(startInd) == '\'' || 
		fileProgramId.charAt(startInd) == ' ') {
	    startInd++;
	    if(startInd == fileProgramId.length()-1) {
	      startInd = -1;
	      break;
	    }
	  }

	  // find the '.' ending the period
	  int endInd = -1;

          if(startInd >= 0) {
            endInd = startInd;
            // Scans forward to the '.' ending the period; for "'060.A-9000'" startInd is 1, endInd
            // is 4, and the period read is 60.
            while(fileProgramId.charAt(endInd) != '.') {
              endInd++;
              if(endInd==fileProgramId.length()-1) break;
            }
          }

	  // This only reports the problem; the parse below still runs, and a bad range or number
	  // leaves the file refused.
	  if(startInd == -1 || (startInd == endInd)) {
	    // Cannot identify 'period' as prefixed by '.'.
	    System.out.println(
	      "Error identifying period in OBS.PROG.ID: " + fileProgramId);
	  }

	  try {
	    int programPeriod = 
              Integer.parseInt(fileProgramId.substring(startInd,endInd));
	    // Files from period 60 or earlier may be sent even when their program ID differs from the
	    // configured one.
	    permitted = programPeriod <= 60;

	  } catch(NumberFormatException e) {
	    System.out.println(
	      "Error reading period from OBS.PROG.ID: " + fileProgramId);
	    permitted = false;
	  }
	} else {
	  permitted = false;
	}
      }

    } else {
      // Non-FITS files, and all files when the program ID is "service", are sent without any
      // check.
      permitted = true;   
    }

    return permitted;
  }

  /**
   * Transmit a file to the server.
   * @param toSend The file to send.
   */
  private void sendFile(File toSend) throws Exception {

    String filename = toSend.getName();

    // Can we send the file?
    if(!permittedToSend(toSend)) {

      System.out.println("Ignoring " + filename +
			 " (HIERARCH ESO OBS PROG ID != " + programId + ").");
    } else {

      // Wire order: name message, size message, then the raw bytes until the connection closes;
      // FileImporter reads in the same order.
      Socket s = new Socket(destAddr,destPort);

      BufferedOutputStream clientOut = 
	new BufferedOutputStream(s.getOutputStream());

      // Send filename first
      Message.sendMessage(clientOut,filename);

      // Send size of file next
      Message.sendMessage(clientOut,"" + toSend.length());

      // Send file.
      BufferedInputStream fileIn =
	new BufferedInputStream(new FileInputStream(toSend));

      long bytesSent = 0L;

      int BufLen = 4096;
      byte[] buffer = new byte[BufLen];

      int readCount;
      // Reads until end of file; a read of 0 bytes would also stop the loop.
      while((readCount = fileIn.read(buffer)) > 0) {
	bytesSent += readCount;
	clientOut.write(buffer,0,readCount);
      }
      // The socket is flushed and closed, and success is reported, only when the file was read to
      // its end.
      if(readCount < 0) {
	clientOut.flush();
	clientOut.close();
	s.close();
	System.out.println("Sent " + filename + " (" + bytesSent + " bytes).");
      }
    }
  }
}
