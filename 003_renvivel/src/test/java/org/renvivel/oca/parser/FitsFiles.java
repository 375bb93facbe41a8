/*
 * Builds a FITS primary header from fixed 80-character cards, pads it to 2880-character blocks and
 * writes it as ASCII.
 */
package org.renvivel.oca.parser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes minimal FITS files (a primary header without data) for the tests.
 */
public class FitsFiles {

  /**
   * @param cards header cards after SIMPLE/BITPIX/NAXIS, e.g.
   *          "HIERARCH ESO DPR CATG = 'CALIB'".
   */
  public static File write(File file, String... cards) throws IOException {
    StringBuilder header = new StringBuilder();
    card(header, "SIMPLE  =                    T");
    card(header, "BITPIX  =                    8");
    card(header, "NAXIS   =                    0");
    for (String c : cards) {
      card(header, c);
    }
    card(header, "END");
    // Pads to a whole block: three fixed cards, four extra cards and END make 8 cards, or 640
    // characters, so 2240 spaces follow.
    while (header.length() % 2880 != 0) {
      header.append(' ');
    }
    // Creates missing parent folders, such as raw or cal below a temporary root.
    file.getParentFile().mkdirs();
    OutputStream out = new FileOutputStream(file);
    try {
      out.write(header.toString().getBytes("US-ASCII"));
    } finally {
      out.close();
    }
    return file;
  }

  private static void card(StringBuilder header, String card) {
    header.append(String.format("%-80s", card));
  }
}
