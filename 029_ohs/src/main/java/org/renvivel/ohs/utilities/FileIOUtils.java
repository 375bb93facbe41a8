package org.renvivel.ohs.utilities;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/*******************************************************************************
 * The static methods that are contained in this class are used to write and read
 * text or binary data from a file. This class was originally meant for
 * ascii file IO so some methods are redundant.
 ******************************************************************************/
public class FileIOUtils {

  // default read buffer length
  private static final int DEFAULT_BUF_LEN = 60000;

  static boolean overwriteFlag_ = false;


/*******************************************************************************
 * Constructor not used.
 ******************************************************************************/
  public FileIOUtils() {
  }

/*******************************************************************************
 * Writes the contents of the input String out to a file
 * @param content the content to be written to the file
 * @param fileName the name of the output file
 * @exception IOException thrown if there is an error writing the file
 * @exception FileNotFoundException thrown if there is an error writing the file
 * @see #fileToString
 * @see #convertInputStreamToBinary
 ******************************************************************************/
  public static void stringToFile(String content, String fileName)
                                  throws IOException  {

    // create the output writer stream for out output
    BufferedWriter bufOut = new BufferedWriter(new FileWriter(fileName));

    bufOut.write(content, 0, content.length());
    bufOut.close();
  }


/*******************************************************************************
 * Reads a file and returns its contents as a String
 * @param fileName the name of the file to read
 * @return a String containing the contents of the file
 * @exception IOException thrown if there is an error reading the file
 * @exception FileNotFoundException thrown if the file cannot be found
 * @see #stringToFile
 * @see #convertInputStreamToBinary
 ******************************************************************************/
  public static String fileToString(String fileName)
                             throws IOException  {
    // the buffer where the contents of the file are to be stored
    StringBuffer sb = new StringBuffer();

    // create a 64K buffer
    char[] buf = new char[64000];

    // link the stream to the file
    BufferedReader in = new BufferedReader(new FileReader(fileName));

    while ( in.ready() ) {

      // read into buffer
      int ret = in.read(buf, 0, buf.length);

      // close when done or there is an error
      if ( ret <= 0 ) {
        break;
      }
      sb.append(buf, 0, ret);
    }

    in.close();

    return sb.toString();
  }


/*******************************************************************************
 * Returns the canonical path name for a file to be used to identify the file
 * unambiguously.
 * @param file the file object that we wish to find the canonical path of
 * @return the cannonical path name of the file
 ******************************************************************************/
  public static String getCanonicalPath(File file) {
  // Get the canonical path name which should identify the file uniquely (if
  // there are no links e.g. a links directory)
    try {
    return file.getCanonicalPath();
    } catch (IOException e) {
    // If this happens the path should still be unique in many cases
    return file.getAbsolutePath();
  }


  }


/*******************************************************************************
 * Copies the source file to the dest file, overwriting any prexisting dest file
 * <br>
 * Copying is done using byte streams in order to be insensitive to the format
 * of the file.
 * @param sourcePath the pathname of the source file to be copied
 * @param destPath the pathname where the destination file is to be written
 * @param overwriteFlag if the destination file exists, overwrite it without
 * asking the user
 * @exception FileCopyException if there is some problem with the copying of
 * the file
 * @exception IOException if there is some problem with the copying of the file
 * @see #fileToString
 * @see #convertInputStreamToBinary
 ******************************************************************************/

  public static void copyFile(String sourcePath, String destPath,
                              boolean overwriteFlag)
                              throws IOException {

    // if we want to automatically overwrite the destination file, set the
    // static variable appropriately
    overwriteFlag_ = overwriteFlag;

    // do the copy
    copyFile(sourcePath, destPath);

  } // copyFile


/*******************************************************************************
 * Copies the source file to the dest file.
 * <br>
 * Copying is done using byte streams in order to be insensitive to the format
 * of the file.
 * @param sourcePath the pathname of the source file to be copied
 * @param destPath the pathname where the destination file is to be written
 * @exception FileCopyException if there is some problem with the copying of
 * the file
 * @exception IOException if there is some problem with the copying of the file
 * @see #fileToString
 * @see #convertInputStreamToBinary
 ******************************************************************************/
  public static void copyFile(String sourcePath, String destPath)
                              throws IOException {
    File dest, source;

    source = new File(sourcePath);
    dest = new File(destPath);

    FileInputStream fi = null;
    FileOutputStream fo = null;

    try {
      // Make sure that the source file exists, is a file and is readable
      if ( (!source.exists()) || (!source.isFile()) ) {
        throw new
            FileCopyException("FileCopy: no such source file: " + sourcePath);
      }
      if (!source.canRead()) {
        throw new FileCopyException("FileCopy: source file is unreadable: " +
                                    sourcePath);
      }

      // If destination file exists, make sure that it is a file and that it
      // can be written to
      if (dest.exists()) {
        if (dest.isFile()) {

          if (!overwriteFlag_) {
              // ask for overwrite permission
              BufferedReader con = new BufferedReader(new InputStreamReader(
                  System.in));

              // make sure we can write the destination first
              if (!dest.canWrite()) {
                throw new
                    FileCopyException(
                    "FileCopy: destination file is unwriteable: " + destPath);
              }

              System.out.print("File " + destPath +
                               " already exists.  Overwrite? (Y/N): ");
              System.out.flush();

              String answer = con.readLine();
              if (! (answer.equals("") || answer.equals(""))) {
                throw new FileCopyException("FileCopy: copy cancelled.");
              }

            } // if

        } //if
        else {
          throw new
              FileCopyException("FileCopy: destination is not a file: " +
                                destPath);
        }

      }
      else {
        // make sure that destination directory exists and is writeable
        File parentdir = parent(dest);
        if (!parentdir.exists()) {
          throw new FileCopyException(
              "FileCopy: destination directory doesn't exist: " + destPath);
        }
        if (!parentdir.canWrite()) {
          throw new FileCopyException(
              "FileCopy: destination directory is unwriteable: " + destPath);
        }
      }

      // create the file streams and copy the byte data from one to the other
      fi = new FileInputStream(source);
      fo = new FileOutputStream(dest);

      byte[] buf = new byte[1024];
      int i = 0;
      while ( (i = fi.read(buf)) != -1) {
        fo.write(buf, 0, i);
      }
    }
    finally {
      if (fi != null) {
        try {
          fi.close();
        }
        catch (IOException e) {}
      }
      if (fo != null) {
        try {
          fo.close();
        }
        catch (IOException e) {}
      }
    }
  }


/*******************************************************************************
 * Reads the contents of an existing binary file into a byte array.
 * @param fileName the name of the file to read
 * @param readBufferLength the buffer length to be used when reading
 * @return a byte array containing the contents of the file
 * @see #fileToString
 ******************************************************************************/
  public static byte[] readBinaryFile(String fileName, int readBufferLength)
                                           throws IOException {

    BufferedInputStream inStream = null;
    byte[] tempBuffer = null;
    byte[] readBuffer = null;
    byte[] returnBuffer = new byte[0];

    int numBytesRead = 0;

    // try to open the file
    inStream = new BufferedInputStream(new FileInputStream(fileName));
    readBuffer = new byte[readBufferLength];

    // loop reading into the buffer until end of file
    while ( (numBytesRead = inStream.read(readBuffer, 0, readBufferLength)) !=
            -1) {

      // create a temporary buffer large enough for the data read so far plus
      // the new data
      tempBuffer = new byte[returnBuffer.length + numBytesRead];

      // copy the contents of the returnBuffer into the temp. buffer
      System.arraycopy(returnBuffer, 0, tempBuffer, 0, returnBuffer.length);

      // now add the new data
      System.arraycopy(readBuffer, 0, tempBuffer, returnBuffer.length,
                       numBytesRead);

      // set the return buffer to the contents of the temp. buffer
      returnBuffer = tempBuffer;

      // re-initialise the temp. buffer
      tempBuffer = null;
    }
    return returnBuffer;
  }


/*******************************************************************************
 * Writes a byte array out to an existing binary file.
 * @param content the byte data that is to be written to the file
 * @param f the output file
 * @exception IOException thrown if there is an error writing the byte data
 * to the file
 ******************************************************************************/
  public static void writeBinaryFile(byte[] content, File f)
                                           throws IOException {

    FileOutputStream fos = new FileOutputStream(f);
    fos.write(content);
    fos.flush();
    fos.close();
  }


/*******************************************************************************
 * Converts the input stream containing binary data to a byte array.
 * @param inStream the intput stream to be converted to binary data.
 * @exception IOException thrown if there is an error converting the input
 * @param readBufferLength the buffer length used to read the input stream
 * @return a byte array containing the contents of the file
 * @see #fileToString
 ******************************************************************************/
  public static byte[] convertInputStreamToBinary(InputStream inStream,
                                                  int readBufferLength)
                                                  throws IOException {

    byte[] tempBuffer = null;
    byte[] readBuffer = new byte[readBufferLength];
    byte[] returnBuffer = new byte[0];
    int numBytesRead = 0;

    // loop reading into the buffer until end of file
    while ( (numBytesRead = inStream.read(readBuffer, 0, readBufferLength)) !=
            -1) {

      // create a temporary buffer large enough for the data read so far plus
      // the new data
      tempBuffer = new byte[returnBuffer.length + numBytesRead];

      // copy the contents of the returnBuffer into the temp. buffer
      System.arraycopy(returnBuffer, 0, tempBuffer, 0, returnBuffer.length);

      // now add the new data
      System.arraycopy(readBuffer, 0, tempBuffer, returnBuffer.length,
                       numBytesRead);

      // set the return buffer to the contents of the temp. buffer
      returnBuffer = tempBuffer;

      // re-initialise the temp. buffer
      tempBuffer = null;
    }
    return returnBuffer;
}

/*******************************************************************************
 * A convenience method that uses a standard buffer length to read a binary file
 * @param fileName the name of the file to read
 * @return a byte array containing the contents of the file
 * @exception IOException thrown if there is an error reading the file
 * @see #readBinaryFile(String fileName, int readBufferLength)
 ******************************************************************************/
  public static byte[] readBinaryFile(String fileName) throws IOException {
    return readBinaryFile(fileName, DEFAULT_BUF_LEN);
  }


/*******************************************************************************
 * A convenience method that uses a standard buffer length to convert a binary
 * input stream
 * @param inStream the intput stream to be converted to binary data.
 * @exception IOException thrown if there is an error converting the input
 * @return a byte array containing the contents of the file
 * @see #convertInputStreamToBinary(InputStream inStream, int readBufferLength)
 ******************************************************************************/
  public static byte[] convertInputStreamToBinary(InputStream ins) throws
      IOException {
    return convertInputStreamToBinary(ins, DEFAULT_BUF_LEN);
  }


/*******************************************************************************
 * Returns the parent File object of the input File
 * @param f the input File
 * @return the File object representing the parent of f
 ******************************************************************************/
  private final static File parent(File f) {
    String fParent = f.getParent();
    if (fParent == null) {
      if (f.isAbsolute()) {
        return new File(File.separator);
      }
      else {
        return new File(System.getProperty("user.dir"));
      }
    }
    return new File(fParent);
  }
}
