/*
 * Runs FitsClassifier.main on a data folder and a rule file with System.out captured, and compares
 * the whole printed text. Each FITS file gives one line: its canonical path, then each meta
 * keyword with its value, then a trailing space. The expected strings also fix the order of the
 * lines.
 */
package org.renvivel.createab;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.oca.parser.FitsFiles;

public class FitsClassifierTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** Files in subdirectories too are listed with the meta keywords the rules give them. */
  @Test
  public void printsClassification() throws Exception {
    File data = folder.newFolder("data");
    // Placed in subfolder a, so the file is found only if the data folder is walked into
    // subfolders.
    FitsFiles.write(new File(data, "a/BIAS.fits"), "HIERARCH ESO DPR TYPE = 'BIAS'");
    FitsFiles.write(new File(data, "FLAT.fits"), "HIERARCH ESO DPR TYPE = 'FLAT,LAMP'");
    File rules = folder.newFile("rules.oca");
    // The like pattern with % matches the FLAT,LAMP value by its prefix.
    FileUtils.writeStringToFile(rules,
        "if DPR.TYPE == \"BIAS\" then { DO.CATG = \"BIAS\"; }\n"
      + "if DPR.TYPE like \"FLAT%\" then { DO.CATG = \"FLAT\"; }\n");

    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      FitsClassifier.main(new String[] { "-d", data.getPath(), "-r", rules.getPath() });
    } finally {
      System.setOut(old);
    }
    // Expected paths use the canonical form of the data folder, which may differ from the path
    // passed with -d.
    String dir = data.getCanonicalPath();
    assertEquals(dir + "/FLAT.fits DO.CATG=FLAT \n" + dir + "/a/BIAS.fits DO.CATG=BIAS \n", out.toString());
  }

  /** A frame the rules leave unclassified is listed too, its meta keyword undefined. */
  @Test
  public void listsUnclassifiedFrame() throws Exception {
    File data = folder.newFolder("data");
    FitsFiles.write(new File(data, "BIAS.fits"), "HIERARCH ESO DPR TYPE = 'BIAS'");
    FitsFiles.write(new File(data, "DARK.fits"), "HIERARCH ESO DPR TYPE = 'DARK'");
    File rules = folder.newFile("rules.oca");
    // Only BIAS is classified, so DARK must print as DO.CATG=UNDEFINED.
    FileUtils.writeStringToFile(rules, "if DPR.TYPE == \"BIAS\" then { DO.CATG = \"BIAS\"; }\n");

    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      FitsClassifier.main(new String[] { "-d", data.getPath(), "-r", rules.getPath() });
    } finally {
      System.setOut(old);
    }
    String dir = data.getCanonicalPath();
    assertEquals(dir + "/BIAS.fits DO.CATG=BIAS \n" + dir + "/DARK.fits DO.CATG=UNDEFINED \n", out.toString());
  }
}
