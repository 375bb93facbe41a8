/*
 * Turns the files of a directory into OCAFiles for the rules. listFiles collects the entries in
 * sorted order, and descends into subdirectories only after setRecursiveFileSelection.
 * createOCAFile reads the requested keywords from one HDU of each entry and adds the path
 * keywords, and the filter then decides which files are kept. An unreadable or refused entry goes
 * to the rejected list and does not stop the run.
 */
package org.renvivel.oca.fits;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Makes {@link OCAFile}s of the FITS files (and <code>.hdr</code> header files)
 * of a directory, reading the requested keywords from one HDU of each. Besides
 * the keywords, each file gets <code>FILENAME</code> (the path of the file the
 * directory entry leads to), <code>LINKNAME</code> (the path of the directory
 * entry itself, which may be a link) and <code>DP.ID</code> (the file name
 * without its extension).
 */
public class OCAFileFactory {
  static Logger logger = Logger.getLogger(OCAFileFactory.class);

  public static final String LINKNAME = "LINKNAME";

  /** Extensions stripped from a file name to give its DP.ID, longest first. */
  private static final String[] EXTENSIONS = { ".fits.gz", ".fits.Z", ".fits.fz", ".fits", ".fit", ".hdr" };

  private final String directory;

  /**
   * Read by listFiles, so it must be set before createOCAFiles is called to have any effect.
   */
  private boolean recursive = false;

  public OCAFileFactory(String directory) {
    this.directory = directory;
  }

  /** Makes the factory look into subdirectories too. */
  public void setRecursiveFileSelection() {
    recursive = true;
  }

  /**
   * @return the files the filter accepts; files that can not be read are
   *         logged and left out.
   */
  public OCAFile[] createOCAFiles(int hdu, String[] keywords, OCAFileFilter filter) {
    List files = new ArrayList();
    // Rejected entries go into a list that is dropped here.
    createOCAFiles(hdu, keywords, filter, files, new ArrayList());
    return (OCAFile[]) files.toArray(new OCAFile[files.size()]);
  }

  /**
   * Adds the files the filter accepts to <code>ocaFiles</code>, and the
   * directory entries that are no readable FITS or header file, or that the
   * filter refuses, to <code>rejectedFiles</code> (as {@link File}s).
   */
  public void createOCAFiles(int hdu, String[] keywords, OCAFileFilter filter, List ocaFiles, List rejectedFiles) {
    List entries = new ArrayList();
    listFiles(new File(directory), entries);
    for (int i = 0; i < entries.size(); ++i) {
      File entry = (File) entries.get(i);
      OCAFile ocaFile;
      try {
        // Any exception, checked or not, rejects only this entry, and the loop goes on.
        ocaFile = createOCAFile(entry, hdu, keywords);
      } catch (Exception e) {
        logger.warn("Can't read [" + entry.getPath() + "]: " + e.getMessage());
        rejectedFiles.add(entry);
        continue;
      }
      if (filter.filter(ocaFile)) {
        ocaFiles.add(ocaFile);
      } else {
        logger.debug("File [" + entry.getPath() + "] filtered out.");
        rejectedFiles.add(entry);
      }
    }
  }

  private void listFiles(File dir, List entries) {
    File[] list = dir.listFiles();
    // File.listFiles returns null when dir is not a directory or cannot be read; the error is
    // logged and that subtree adds nothing.
    if (list == null) {
      logger.error("Can't list directory [" + dir.getPath() + "].");
      return;
    }
    // Sorting by pathname gives a repeatable order instead of whatever order the file system
    // lists.
    Arrays.sort(list);
    for (int i = 0; i < list.length; ++i) {
      if (list[i].isDirectory()) {
        if (recursive) {
          listFiles(list[i], entries);
        }
      } else {
        entries.add(list[i]);
      }
    }
  }

  private OCAFile createOCAFile(File entry, int hdu, String[] keywords)
      throws FileHandlerException, TypedHeaderCardException, IOException {
    // Links are resolved first. FILENAME therefore names the target while LINKNAME keeps the
    // entry's path, and both the .hdr test and DP.ID use the target's name.
    File target = entry.getCanonicalFile();
    DataTransportFormatHandler handler;
    // The test ignores case, so X.HDR is also read as a header file; every other name is handed to
    // the FITS reader.
    if (target.getName().toLowerCase().endsWith(".hdr")) {
      handler = new HDRHandler(target.getPath());
    } else {
      handler = new FITSHandler(target.getPath());
    }
    TypedHeaderCard[] cards = handler.getFITSCards(hdu, keywords);
    Hashtable values = new Hashtable();
    for (int i = 0; i < keywords.length; ++i) {
      // cards[i] is taken as the answer to keywords[i], so the handler must return one card per
      // keyword, in the same order.
      values.put(keywords[i], cards[i].getValueObject());
    }
    // These are put after the header values, so they replace any header keyword of the same name.
    values.put(OCAFile.FILENAME, target.getPath());
    values.put(LINKNAME, entry.getAbsolutePath());
    values.put(OCAFile.DP_ID, dpId(target.getName()));
    return new OCAFile(values);
  }

  /**
   * Example: frame01.fits.gz gives frame01, and notes.txt comes back unchanged. The match is
   * case-sensitive, so X.FITS keeps its extension.
   */
  private static String dpId(String name) {
    for (int i = 0; i < EXTENSIONS.length; ++i) {
      if (name.endsWith(EXTENSIONS[i])) {
        return name.substring(0, name.length() - EXTENSIONS[i].length());
      }
    }
    return name;
  }
}
