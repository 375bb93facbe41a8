/*
 * Runs the RB Scheduler as a separate Java process against a temporary setup, then checks the
 * files it leaves behind. setUp writes the scheduler properties, one instrument file whose main
 * job command is its argument, and one reduction block, so each test must call it first; the File
 * fields stay null until then. runScheduler builds a command line from the running JVM's java
 * binary and class path, drains the process's merged output and returns the exit code. Each test
 * then asserts on the renamed block in rb, the products in pro, the job logs under work and the
 * links in olas.
 */
package org.renvivel.rbscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RBSchedulerTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Set by setUp. The TemporaryFolder rule gives every test fresh, empty folders, so results never
   * carry over between tests.
   */
  private File rb, work, olas, pro, config;

  /** A scheduler configuration, one instrument whose main job is the given command, one reduction block. */
  private void setUp(String mainJobCommand) throws Exception {
    rb = folder.newFolder("rb");
    work = folder.newFolder("work");
    olas = folder.newFolder("olas");
    pro = folder.newFolder("pro");
    File instruments = folder.newFolder("instruments");
    config = folder.newFile("rbs.properties");
    // Points every scheduler directory at the temporary folders and makes testcam the default
    // instrument.
    FileUtils.writeStringToFile(config, "rbs.rb.directory=" + rb + "\n"
        + "rbs.instrument.directory=" + instruments + "\n"
        + "rbs.default.instrument.name=testcam\n"
        + "rbs.rb.root.working.directory=" + work + "\n"
        + "rbs.olas.directory=" + olas + "\n");
    // The main job command is written verbatim, including shell-style variables such as $SOF_PATH;
    // the first test shows that the scheduler expands them before the job runs.
    FileUtils.writeStringToFile(new File(instruments, "testcam.properties"), "rbs.instrument.name=testcam\n"
        + "rbs.instrument.main.job.command=" + mainJobCommand + "\n");
    // Block layout: recipe, instrument, product path prefix pro/2009-06-18/r.BIAS1-A01, two braced
    // frame groups and a recipe option. The first test expects the two frame lines of the groups,
    // in order, as the set of frames.
    FileUtils.writeStringToFile(new File(rb, "BIAS1-A01.rb"), "recipe: stack\n\ninstrument: testcam\n\n"
        + pro + "/2009-06-18/r.BIAS1-A01\n\n{\n/data/BIAS1.fits BIAS\n}\n\n{\n/cal/MB.fits MASTER_BIAS\n}\n\n--median\n");
  }

  /** Runs the RB Scheduler in a JVM of its own (it ends with System.exit). */
  private int runScheduler(String... args) throws Exception {
    List<String> cmd = new ArrayList<String>();
    cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
    cmd.add("-cp");
    cmd.add(System.getProperty("java.class.path"));
    cmd.add(RBScheduler.class.getName());
    cmd.addAll(Arrays.asList(args));
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    InputStream in = p.getInputStream();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    // Reads to the end of the stream so the child cannot stall on a full output pipe before
    // waitFor; the collected output itself is never used.
    for (int n; (n = in.read(buf)) > 0;) {
      out.write(buf, 0, n);
    }
    // Only the exit code is returned. Single-pass runs are expected to exit 0 even when a job
    // fails.
    return p.waitFor();
  }

  /**
   * Single pass: the block's main job (a program of this machine) runs in the block's working
   * directory with the set of frames, the block is marked successful and linked for OLAS.
   */
  @Test
  public void runsTheJobsOfAReductionBlock() throws Exception {
    setUp("cp $SOF_PATH $PRODUCT_DIRECTORY/$PRODUCT_NAME_PREFIX.sof");

    // -c names the configuration and -s asks for a single pass, after which the process exits by
    // itself.
    assertEquals(0, runScheduler("-c", config.getPath(), "-s"));

    // The block file is renamed, not copied, so rb holds only the file with the outcome suffix.
    assertEquals(Arrays.asList("BIAS1-A01.rb_successful"), Arrays.asList(rb.list()));
    // The job copied the frame set to <product directory>/<prefix>.sof, so this file holds exactly
    // the frame lines of both groups.
    assertEquals("/data/BIAS1.fits BIAS\n/cal/MB.fits MASTER_BIAS\n",
        FileUtils.readFileToString(new File(pro, "2009-06-18/r.BIAS1-A01.sof")));
    // Job logs go to work/<block name>/RB_MAIN_JOB-1.stdout.
    assertTrue(new File(work, "BIAS1-A01/RB_MAIN_JOB-1.stdout").exists());
    // Comparing canonical files checks that the olas entry resolves to the renamed block in rb.
    assertEquals(new File(rb, "BIAS1-A01.rb_successful").getCanonicalFile(),
        new File(olas, "BIAS1-A01.rb_successful").getCanonicalFile());
  }

  /** A job that fails marks its block as an external error. */
  @Test
  public void failingJobMarksTheBlock() throws Exception {
    // ls of a missing path exits non-zero and writes an error naming the path to stderr.
    setUp("ls $PRODUCT_DIRECTORY/missing");

    // A failed job does not change the scheduler's exit code; the failure shows only in the
    // block's new suffix and in the job's stderr log.
    assertEquals(0, runScheduler("-c", config.getPath(), "-s"));

    assertEquals(Arrays.asList("BIAS1-A01.rb_external_error"), Arrays.asList(rb.list()));
    assertTrue(FileUtils.readFileToString(new File(work, "BIAS1-A01/RB_MAIN_JOB-1.stderr")).contains("missing"));
  }

  /** Without a configuration file the scheduler does not start. */
  @Test
  public void refusesToStartWithoutConfiguration() throws Exception {
    setUp("true");
    // The exit code is not checked; the untouched .rb file shows that nothing was processed.
    runScheduler("-s");
    assertEquals(Arrays.asList("BIAS1-A01.rb"), Arrays.asList(rb.list()));
  }

  /**
   * Two instruments share the one active block (no parallel blocks, the default) and their blocks
   * alternate: each job is counted in its own block's instrument queue, so all blocks run.
   */
  @Test
  public void runsTheBlocksOfTwoInstruments() throws Exception {
    setUp("true");
    File instruments = new File(folder.getRoot(), "instruments");
    FileUtils.writeStringToFile(new File(instruments, "othercam.properties"),
        "rbs.instrument.name=othercam\nrbs.instrument.main.job.command=true\n");
    String block = FileUtils.readFileToString(new File(rb, "BIAS1-A01.rb"));
    // With i from 1 to 6 this writes A01 to A06, odd i for othercam and even i for testcam. i = 1
    // overwrites setUp's block, so each instrument gets three blocks. The product path changes
    // along with the name.
    for (int i = 1; i <= 6; i++) {
      FileUtils.writeStringToFile(new File(rb, "BIAS1-A0" + i + ".rb"), block.replace("A01", "A0" + i)
          .replace("testcam", i % 2 == 1 ? "othercam" : "testcam"));
    }
    // Same command as runScheduler, but the output goes to a file instead of being read, so the
    // wait can be bounded.
    List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + File.separator + "bin"
        + File.separator + "java", "-cp",
        System.getProperty("java.class.path"), RBScheduler.class.getName(), "-c", config.getPath(), "-s"));
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(folder.newFile("out")).start();
    // waitFor returns false if the process is still running after 60 seconds, so a scheduler that
    // stalls on one instrument's queue fails the test instead of hanging it.
    boolean ended = p.waitFor(60, TimeUnit.SECONDS);
    // Kills a process that is still running. It has no effect once the process has ended.
    p.destroyForcibly();
    assertTrue(ended);
    // Every one of the six blocks must have finished successfully.
    for (String name : rb.list()) {
      assertTrue(name, name.endsWith(".rb_successful"));
    }
  }
}
