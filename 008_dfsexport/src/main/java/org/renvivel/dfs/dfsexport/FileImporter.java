package org.renvivel.dfs.dfsexport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Server process which listens on a particular port for sockets connecting
 * from clients. Refuses connections from any client except one running on
 * the specified IP. Saves files to the specified directory.
 */
public class FileImporter {

  /**
   * The default of 6000 is always replaced by the constructor argument.
   */
  private int receiverPort = 6000;
  private String requiredSenderIp = null;
  private String destinationDirectory = null;
  private DfsLogger logger = null;

  public FileImporter(int port,String destDir,String senderIp,DfsLogger log)
    throws FileImporterException {

    setDestinationDirectory(destDir);
    setReceiverPort(port);
    setRequiredSenderIp(senderIp);
    logger = log;
  }

  public String getRequiredSenderIp() {
    return requiredSenderIp;
  }

  private void setRequiredSenderIp(String requiredSenderIp) {
    this.requiredSenderIp = requiredSenderIp;
  }

  public int getReceiverPort() {
    return receiverPort;
  }

  private void setReceiverPort(int receiverPort) 
    throws FileImporterException {

    // Only zero and negative ports are refused here; a port above 65535 fails when the server
    // socket is created.
    if(receiverPort <= 0) {
      throw new FileImporterException("Invalid port " + receiverPort);
    }
    this.receiverPort = receiverPort;
  }

  public String getDestinationDirectory() {
    return destinationDirectory;
  }

  private void setDestinationDirectory(String destinationDirectory) 
    throws FileImporterException {

    if(destinationDirectory == null) {
      throw new FileImporterException("Null destination directory.");
    }

    File destinationDir = new File(destinationDirectory);

    if(!destinationDir.isDirectory()) {
      throw new FileImporterException("Destination is not a directory: " + 
                                      destinationDirectory);
    }

    if(!destinationDir.canWrite()) {
      throw new FileImporterException("Destination is not writable: " + 
                                      destinationDirectory);
    }
    this.destinationDirectory = destinationDirectory;
  }

  public void run() {

    ServerSocket s = null;
    try {
      s = new ServerSocket(receiverPort);

      while(true) {
        System.out.println("Waiting for connections.");

        Socket socket = s.accept();

        // Check the remote machine IP
        InetAddress remote = socket.getInetAddress();
        // The sender IP must match the textual host address exactly, so a host name or a
        // differently written address is rejected.
        if(remote.getHostAddress().equals(requiredSenderIp)) {
          logger.logMessage("Accepted a connection from: " + 
                            remote.getHostAddress());

          FileSaver saver = new FileSaver(socket);
          Thread t = new Thread(saver);
          // run() rather than start() is called, so each transfer finishes before the next
          // connection is accepted.
          t.run();
        } else {
          logger.logMessage("Rejected connection from: " + 
                            remote.getHostAddress());
          logger.logMessage("Expected sender address:<" +
                            requiredSenderIp + ">");
          logger.logMessage("Received sender address:<" +
                            remote.getHostAddress() + ">");
          socket.close();
        }
      }
    } catch(IOException e) {
      e.printStackTrace();
      logger.logMessage("Error setting up receiver: " + e.getMessage());
      if(s != null) {
        try {s.close();} catch(IOException ie) {ie.printStackTrace();}
      }
    }
  }

  /**
   * Runnable inner class to deal with downloading a file from a connected
   * client.
   */
  class FileSaver implements Runnable {

    private Socket client = null;
    private BufferedInputStream is = null;
    private BufferedOutputStream os = null;

    public FileSaver(Socket s) {
      client = s;

      // If setting up the streams fails, the socket is closed and run() then fails when it uses
      // the null streams.
      try {
        is = new BufferedInputStream(client.getInputStream());
        os = new BufferedOutputStream(client.getOutputStream());
      } catch(Exception e) {
        // Stream setup failed - just close
        try {
          client.close();
        } catch(Exception e2) {
          logger.logMessage(e2.getMessage());
        }
      }
    }

    private String getFileName(InputStream is)
      throws IOException {

      String filename = Message.getMessage(is);
      // Replace any colons in the filename with hyphens
      return filename.replace(':','-');
    }

    /**
     * Canonical paths resolve ".." and links; the base gets a trailing separator so a sibling such
     * as "dir2" does not pass as inside "dir".
     */
    private boolean isInsideDestination(File f) throws IOException {
      String base = new File(destinationDirectory).getCanonicalPath();
      if(!base.endsWith(File.separator)) {
        base = base + File.separator;
      }
      // A name that resolves to the destination directory itself also fails, because of the added
      // separator.
      return f.getCanonicalPath().startsWith(base);
    }

    private long getFileSize(InputStream is) 
      throws IOException {

      String filesize = Message.getMessage(is);
      try {
        return Long.parseLong(filesize);
      } catch(NumberFormatException e) {
        throw new IOException("Error reading file size: " +
                              filesize);
      }
    }

    /**
     * Get the file from the input stream and save it to the output stream.
     * Return the number of bytes written.
     */
    private long saveFile(InputStream is,OutputStream os) 
      throws IOException {

      long totalBytes = 0L;

      // Read file, repeating until readCount <= 0.
      int BufLen = 4096;
      byte[] buffer = new byte[BufLen];

      int readCount;
      // Reads until the sender closes its side; the declared size is not used to stop early.
      while((readCount = is.read(buffer)) > 0) {
        totalBytes += readCount;
        os.write(buffer,0,readCount);
      }
      return totalBytes;
    }

    public void run() {

      boolean writeOK = false;
      boolean pingOK = false;
      String destFilename = null;
      long totalWritten = 0L;

      try {

        // Get name of file to be transmitted.
        String filename = getFileName(is);

        // A ping is echoed back and no file is written.
        if(filename.equals(Message.TestMsg)) {
          Message.sendMessage(os,Message.TestMsg);
          pingOK = true;
        } else {
          // Retrieve file size
          long file_size = getFileSize(is);

          logger.logMessage("Downloading " + filename + 
                            " (" + file_size + " bytes)...");

          // Prepare and save file
          destFilename = destinationDirectory + File.separator + filename;
          File destFile = new File(destFilename);

          // File must be located within the destination directory
          if(!isInsideDestination(destFile)) {
            client.close();
            throw new FileImporterException(
              "Invalid destination file name: " + filename);
          }

          // File must not already exist
          if(destFile.exists()) {
            client.close();
            throw new FileImporterException(
              "Destination file already exists: " + destFilename);
          } 

          // Open output stream and write file to output stream
          BufferedOutputStream bos = 
            new BufferedOutputStream(new FileOutputStream(destFile));

          totalWritten = saveFile(is,bos);

          // Close input socket stream, flush output file stream and close.
          is.close();
          bos.flush();
          bos.close();

          // A short or long transfer removes the partly written file from disk.
          if(totalWritten != file_size) {
            destFile.delete();
            client.close();
            throw new FileImporterException(
              "Error downloading file, expected " + file_size +
              " bytes, read " + totalWritten + " bytes.");
          }
          writeOK = true;
        }

        // Close output stream and close socket.
        os.flush();
        os.close();
        is.close();
        client.close();
      } catch(Exception e) {
        // We cannot return an exception, so log it instead.
        logger.logMessage("Error: " + e.getMessage());
        e.printStackTrace();
        writeOK = false;
        pingOK = false;
      }
      if(writeOK) {
        logger.logMessage("Download complete.");
        logger.logMessage("File (" + totalWritten + 
                          " bytes) saved: " + destFilename);
      } else if(pingOK) {
        logger.logMessage("Test message received OK");
      }
    }
  }
}
