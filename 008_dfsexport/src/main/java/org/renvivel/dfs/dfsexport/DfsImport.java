package org.renvivel.dfs.dfsexport;

import java.io.File;

/**
 * Server which listens on a given port for connections from a client
 * (via the dfsExport application). Refuses connections from any client
 * except one running on a given machine. 
 *
 * Uses the FileImporter class to receive and save files.
 */
public class DfsImport implements DfsLogger {

  /**
   * Exits with status -1 after printing, so nothing after a call to it runs.
   */
  public static void printUsageAndExit() {
    System.out.println("DfsImport Application.\n");
    System.out.println("Receive files from dfsExport application\n");
    System.out.println("Command line parameters:");
    System.out.println("1. Full path of file save directory");
    System.out.println("2. IP of sender");
    System.out.println("3. Port of receiver");
    System.exit(-1);
  }

  public static void main(String[] args) {
    
    // Arguments in order: save directory, allowed sender IP, listening port.
    if(args.length != 3) {
      printUsageAndExit();
    }
    int port = -1;
    try {
      port = Integer.parseInt(args[2]);
    } catch(NumberFormatException e) {
      e.printStackTrace();
      printUsageAndExit();
    }
    File savedir = new File(args[0]);
    // Checked here as well as in FileImporter so the user gets the usage text.
    if(!savedir.canWrite() || !savedir.isDirectory()) {
      System.out.println("Unable to write to directory: " + args[0]);
      printUsageAndExit();
    }
    DfsImport app = new DfsImport();
    FileImporter importer = null;
    try {
      importer = new FileImporter(port,args[0],args[1],app);
    } catch(FileImporterException e) {
      e.printStackTrace();
      app.logMessage("Error creating file importer.");
      return;
    }   
    // Runs on the calling thread and only returns if the server socket fails.
    importer.run();
  }

  /**
   * Implemetation of interface DfsLogger
   */
  public void logMessage(String msg) {
    System.out.println("MSG: " + msg);
  }
}
