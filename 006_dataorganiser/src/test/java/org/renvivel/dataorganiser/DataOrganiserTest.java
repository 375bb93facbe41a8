/*
 * Runs the Data Organiser in a separate JVM against the raw, calibration, reduction block and
 * product folders built by setUp. It checks the reduction block files (.rb) written to rb, the
 * process output and the exit status. setUp writes two bias frames, a master bias under the
 * instrument's folder and the rule text at cal/testcam/rules/testcam.oca, where runs with -i
 * testcam find it. Each run gets a log4j configuration that lets only ERROR messages through, to
 * the console, so they join the output the tests search.
 */
package org.renvivel.dataorganiser;

import static org.junit.Assert.assertEquals;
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

public class DataOrganiserTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private File raw, cal, rb, pro;

  /**
   * The rule text is passed in so each test can supply a valid or an unparsable one. MB at MJD
   * 54999.0 precedes the biases at 55000.1 and 55000.2.
   */
  private void setUp(String rules) throws Exception {
    raw = folder.newFolder("raw");
    cal = folder.newFolder("cal");
    rb = folder.newFolder("rb");
    pro = folder.newFolder("pro");
    for (int i = 1; i <= 2; i++) {
      FitsFiles.write(new File(raw, "BIAS" + i + ".fits"), "OLAS-ID = 'TESTCAM'", "MJD-OBS = 55000." + i,
          "HIERARCH ESO DPR TYPE = 'BIAS'");
    }
    FitsFiles.write(new File(cal, "testcam/MB.fits"), "MJD-OBS = 54999.0", "HIERARCH ESO PRO CATG = 'MASTER_BIAS'");
    File ruleFile = new File(cal, "testcam/rules/testcam.oca");
    FileUtils.writeStringToFile(ruleFile, rules);
  }

  /**
   * Options shared by every run, for instrument testcam.
   */
  private String[] args() {
    return new String[] { "-d", "-i", "testcam", "-r", raw.getPath(), "-c", cal.getPath(), "-b", rb.getPath(), "-p",
        pro.getPath() };
  }

  private String output;

  /** Runs the Data Organiser in a JVM of its own (it ends with System.exit). */
  private int runDataOrganiser(String... args) throws Exception {
    List<String> cmd = new ArrayList<String>();
    cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
    cmd.add("-cp");
    cmd.add(System.getProperty("java.class.path"));
    File log4j = new File(folder.getRoot(), "log4j.properties");
    // Root logger at ERROR with a console appender, so only error lines from log4j reach the
    // captured output.
    FileUtils.writeStringToFile(log4j, "log4j.rootLogger=ERROR, C\n"
        + "log4j.appender.C=org.apache.log4j.ConsoleAppender\n"
        + "log4j.appender.C.layout=org.apache.log4j.SimpleLayout\n");
    // Given as a file URI, a form the log4j.configuration property accepts.
    cmd.add("-Dlog4j.configuration=" + log4j.toURI());
    cmd.add(DataOrganiser.class.getName());
    cmd.addAll(Arrays.asList(args));
    // Standard error is merged into standard output, and the whole stream is read before waitFor
    // so a full pipe cannot stall the child.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    InputStream in = p.getInputStream();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = in.read(buf)) > 0;) {
      out.write(buf, 0, n);
    }
    int status = p.waitFor();
    output = out.toString();
    return status;
  }

  /**
   * Daytime mode: the frames present are classified by the instrument's rules, grouped into one
   * reduction block with the master bias, and the program ends normally.
   */
  @Test
  public void organisesDaytimeFrames() throws Exception {
    setUp("if OLAS-ID == \"TESTCAM\" and DPR.TYPE == \"BIAS\" then { DO.CATG = \"BIAS\"; }\n"
        + "if PRO.CATG == \"MASTER_BIAS\" then { DO.CATG = \"MASTER_BIAS\"; }\n"
        + "select execute(NIGHT) from inputFiles where DO.CATG == \"BIAS\" and SIG.DAYTIME == 1;\n"
        + "action NIGHT { select file as MB from calibFiles where DO.CATG == \"MASTER_BIAS\"; recipe stack \"--median\"; }\n");

    // Status 0 means a normal end.
    assertEquals(0, runDataOrganiser(args()));

    // A single block file named after the first bias with the suffix -A01.
    assertEquals(Arrays.asList("BIAS1-A01.rb"), Arrays.asList(rb.list()));
    String block = FileUtils.readFileToString(new File(rb, "BIAS1-A01.rb"));
    String rawDir = raw.getCanonicalPath();
    // The expected file holds recipe, instrument, product path, raw frames, calibration frames and
    // recipe parameters in sections separated by blank lines. The product path uses pro exactly as
    // passed, while the frame paths are canonical.
    assertEquals("recipe: stack\n\ninstrument: testcam\n\n" + pro.getPath() + "/2009-06-18/r.BIAS1-A01\n\n"
        + "{\n" + rawDir + "/BIAS1.fits BIAS\n" + rawDir + "/BIAS2.fits BIAS\n}\n\n"
        + "{\n" + cal.getCanonicalPath() + "/testcam/MB.fits MASTER_BIAS\n}\n\n--median\n", block);
  }

  /** The configuration fails, and nothing is organised, where the instrument's rule file does not parse. */
  @Test
  public void unparsableRulesFailConfiguration() throws Exception {
    setUp("if OLAS-ID == \"TESTCAM\" then { DO.CATG = \"BIAS\" }\n");
    // The status is not checked here; the next test checks it.
    runDataOrganiser(args());
    assertEquals(0, rb.list().length);
    assertTrue(output, output.contains("could not be parsed [Rule file (Line 1, Column 49): ';' expected"));
    assertTrue(output, output.contains("Data Organiser: error during configuration."));
  }

  /** A failed configuration ends the program with an error status, not with success. */
  @Test
  public void failedConfigurationEndsWithErrorStatus() throws Exception {
    setUp("if OLAS-ID == \"TESTCAM\" then { DO.CATG = \"BIAS\" }\n");
    // 255 is the exit status as the parent process reads it.
    assertEquals(255, runDataOrganiser(args()));
  }

  /** Each block a shared writer task handles gets a file of its own. */
  @Test
  public void everyBlockHasItsOwnFile() throws Exception {
    // group by MJD-OBS splits the biases, each with its own MJD-OBS, into two blocks handled by
    // one action.
    setUp("if OLAS-ID == \"TESTCAM\" and DPR.TYPE == \"BIAS\" then { DO.CATG = \"BIAS\"; }\n"
        + "select execute(NIGHT) from inputFiles where DO.CATG == \"BIAS\" and SIG.DAYTIME == 1 group by MJD-OBS;\n"
        + "action NIGHT { recipe check; }\n");

    assertEquals(0, runDataOrganiser(args()));

    String[] written = rb.list();
    Arrays.sort(written);
    assertEquals(Arrays.asList("BIAS1-A01.rb", "BIAS2-A01.rb"), Arrays.asList(written));
    // BIAS2's block ends its raw list with BIAS2, so it was not given BIAS1's content.
    assertTrue(FileUtils.readFileToString(new File(rb, "BIAS2-A01.rb")).contains("BIAS2.fits BIAS\n}"));
  }
}
