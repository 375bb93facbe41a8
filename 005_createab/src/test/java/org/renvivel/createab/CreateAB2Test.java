/*
 * Runs CreateAB2 over FITS frames and an OCA rule text written into a temporary folder. It checks
 * the association block (.ab) and log (.alog) files written to the ab folder and the virtual
 * calibration headers written to vcal. frames builds the folders and data, args builds the command
 * line plus any extra options, and run calls main in this JVM. runInOwnJvm starts a separate java
 * process on the same class path. Every test calls frames first, since args and written read the
 * fields it sets.
 */
package org.renvivel.createab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.oca.parser.FitsFiles;

public class CreateAB2Test {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Bias frames become DO.CATG BIAS and need at least two to form a group. The science action asks
   * for exactly one master bias and one flat from the calibration files. No frame written here is
   * a flat, so the science block cannot find one.
   */
  private static final String RULES =
      "if DPR.CATG == \"CALIB\" and DPR.TYPE == \"BIAS\" then { DO.CATG = \"BIAS\"; }\n"
    + "if DPR.CATG == \"SCIENCE\" then { DO.CATG = \"SCI\"; }\n"
    + "if PRO.CATG == \"MASTER_BIAS\" then { DO.CATG = \"MASTER_BIAS\"; }\n"
    + "select execute(BIASES) from inputFiles where DO.CATG == \"BIAS\" minRet = 2;\n"
    + "select execute(SCIENCE) from inputFiles where DO.CATG == \"SCI\";\n"
    + "action BIASES { recipe mbias \"--stack=median\";"
    + " product MB { PRO.CATG = \"MASTER_BIAS\"; PIPEFILE = \"mb_new.fits\"; DO.CATG = \"MASTER_BIAS\"; } }\n"
    + "action SCIENCE { minRet = 1; maxRet = 1;"
    + " select file as MB from calibFiles where DO.CATG == \"MASTER_BIAS\";"
    + " select file as FLAT from calibFiles where DO.CATG == \"FLAT\"; recipe sci; }\n";

  /**
   * Set by frames; read by args and written.
   */
  private File raw, cal, vcal, ab, rules;

  private void frames(String rulesText) throws Exception {
    raw = folder.newFolder("raw");
    cal = folder.newFolder("cal");
    vcal = folder.newFolder("vcal");
    ab = folder.newFolder("ab");
    for (int i = 1; i <= 2; i++) {
      FitsFiles.write(new File(raw, "BIAS" + i + ".fits"), "INSTRUME= 'TESTCAM'", "MJD-OBS = 55000." + i,
          "HIERARCH ESO DPR CATG = 'CALIB'", "HIERARCH ESO DPR TYPE = 'BIAS'");
    }
    FitsFiles.write(new File(raw, "SCI1.fits"), "INSTRUME= 'TESTCAM'", "MJD-OBS = 55000.5",
        "HIERARCH ESO DPR CATG = 'SCIENCE'", "HIERARCH ESO DPR TYPE = 'OBJECT'");
    // The real master bias is at MJD 54000.0, much older than the science frame at 55000.5. The
    // biases at 55000.1 and 55000.2 lie nearer, which is why the virtual master bias wins.
    FitsFiles.write(new File(cal, "MB.fits"), "MJD-OBS = 54000.0", "HIERARCH ESO PRO CATG = 'MASTER_BIAS'",
        "PIPEFILE= 'mb.fits'");
    rules = folder.newFile("rules.oca");
    FileUtils.writeStringToFile(rules, rulesText);
  }

  /**
   * The fixed options come first and the extras are appended after them. For example, args("-m",
   * "CALIB") gives the fourteen fixed items followed by -m and CALIB.
   */
  private String[] args(String... more) {
    String[] args = { "-r", raw.getPath(), "-c", cal.getPath(), "-v", vcal.getPath(), "-p", "/pro", "-a",
        ab.getPath(), "-o", rules.getPath(), "-i", "TESTCAM" };
    String[] all = Arrays.copyOf(args, args.length + more.length);
    System.arraycopy(more, 0, all, args.length, more.length);
    return all;
  }

  private void run(String... more) {
    CreateAB2.main(args(more));
  }

  private String output;

  /** Runs CreateAB2 in a JVM of its own (it ends with System.exit on failure). */
  private int runInOwnJvm() throws Exception {
    // Builds "java -cp <current class path> CreateAB2 <args>" using the java binary of the running
    // JVM.
    List<String> cmd = new ArrayList<String>();
    cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
    cmd.add("-cp");
    cmd.add(System.getProperty("java.class.path"));
    cmd.add(CreateAB2.class.getName());
    cmd.addAll(Arrays.asList(args()));
    // Standard error is merged into the output so exception text can be asserted on. The stream is
    // read to its end before waitFor, so a child that fills the pipe does not block.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    InputStream in = p.getInputStream();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = in.read(buf)) > 0;) {
      out.write(buf, 0, n);
    }
    int status = p.waitFor();
    // Kept in a field so a test can add it to its assertion messages.
    output = out.toString();
    return status;
  }

  private String[] written() {
    // Sorted because File.list returns names in no fixed order.
    String[] names = ab.list();
    Arrays.sort(names);
    return names;
  }

  /**
   * The bias group's block makes a virtual master bias; the science block picks it (nearer in time
   * than the real one) and misses its flat, so it is incomplete and gets a log.
   */
  @Test
  public void writesAssociationBlocksAndVirtualProducts() throws Exception {
    frames(RULES);
    run();

    // The two biases form one block, BIAS1.ab. The science frame gives a block and a log.
    assertEquals(Arrays.asList("BIAS1.ab", "SCI1.ab", "SCI1.alog"), Arrays.asList(written()));
    String bias = FileUtils.readFileToString(new File(ab, "BIAS1.ab"));
    // The instrument is written in lower case, although the frame header says TESTCAM.
    assertTrue(bias, bias.startsWith("RECIPE\tmbias\nINSTRUMENT\ttestcam\nPROD_PATH\t/pro/2009-06-18\n"));
    assertTrue(bias, bias.contains("RAWFILE\t" + new File(raw, "BIAS1.fits").getCanonicalPath() + "\tBIAS\n"));
    assertTrue(bias, bias.contains("RAWFILE\t" + new File(raw, "BIAS2.fits").getCanonicalPath() + "\tBIAS\n"));
    assertTrue(bias, bias.contains("PARAM\t--stack=median\nPRODUCT\tmb_new.fits\tMASTER_BIAS\nCOMPLETENESS\tCOMPLETE\n"));

    String sci = FileUtils.readFileToString(new File(ab, "SCI1.ab"));
    // The master bias chosen is the virtual one, and the line ends with the name of the block that
    // makes it.
    assertTrue(sci, sci.contains("MCALIB\tVIRTUAL\t/pro/2009-06-18/mb_new.fits\tMASTER_BIAS\tBIAS1.ab\n"));
    assertTrue(sci, sci.endsWith("COMPLETENESS\tINCOMPLETE\n"));
    assertEquals("\tFLAT\tRequested: 1. Found: 0.\n", FileUtils.readFileToString(new File(ab, "SCI1.alog")));

    // The virtual product's header is a text file named after its PIPEFILE with .hdr added.
    String hdr = FileUtils.readFileToString(new File(vcal, "mb_new.fits.hdr"));
    assertTrue(hdr, hdr.startsWith("SIMPLE  = T\n") && hdr.endsWith("END\n"));
    assertTrue(hdr, hdr.contains("HIERARCH ESO AB NAME= 'BIAS1.ab'\n"));
  }

  /** A real calibration no block makes is a static one (GEN). */
  @Test
  public void realCalibrationIsStatic() throws Exception {
    // Three biases are now required and both bias frames are deleted, so no block makes a master
    // bias and only the real MB.fits can be chosen.
    frames(RULES.replace("minRet = 2", "minRet = 3"));
    FileUtils.deleteQuietly(new File(raw, "BIAS1.fits"));
    FileUtils.deleteQuietly(new File(raw, "BIAS2.fits"));
    run();

    String sci = FileUtils.readFileToString(new File(ab, "SCI1.ab"));
    assertTrue(sci, sci.contains("MCALIB\tREAL\t" + new File(cal, "MB.fits").getCanonicalPath() + "\tMASTER_BIAS\tGEN\n"));
  }

  /**
   * In CALIB mode only the frames whose DPR.CATG is CALIB start blocks; a frame without the
   * keyword the rule reads (DPR.TYPE) is not selected.
   */
  @Test
  public void calibModeAndMissingKeyword() throws Exception {
    frames(RULES);
    // Overwrites BIAS2 without DPR.TYPE, so the BIAS rule cannot match it.
    FitsFiles.write(new File(raw, "BIAS2.fits"), "INSTRUME= 'TESTCAM'", "MJD-OBS = 55000.2",
        "HIERARCH ESO DPR CATG = 'CALIB'");
    // A third bias stands in for BIAS2, so the group still reaches the two frames it needs.
    FitsFiles.write(new File(raw, "BIAS3.fits"), "INSTRUME= 'TESTCAM'", "MJD-OBS = 55000.3",
        "HIERARCH ESO DPR CATG = 'CALIB'", "HIERARCH ESO DPR TYPE = 'BIAS'");
    run("-m", "CALIB");

    // SCI1 is left out by the mode; BIAS1 and BIAS3 make the group, BIAS2 lacks DPR.TYPE.
    assertEquals(Arrays.asList("BIAS1.ab"), Arrays.asList(written()));
    String bias = FileUtils.readFileToString(new File(ab, "BIAS1.ab"));
    assertTrue(bias, bias.contains("BIAS3.fits\tBIAS\n"));
    assertFalse(bias, bias.contains("BIAS2.fits"));
  }

  /** A rule file that does not parse stops the run before any block is written, with status 1. */
  @Test
  public void unparsableRulesWriteNothing() throws Exception {
    frames("if DPR.CATG == \"CALIB\" then {\n  DO.CATG = ;\n}\n");
    // Run in its own JVM because the program calls System.exit on this failure. It must exit with
    // status 1 and leave the ab folder empty.
    assertEquals(1, runInOwnJvm());
    assertEquals(0, written().length);
    assertTrue(output, output.contains("ParseException: Rule file (Line 2"));
  }
}
