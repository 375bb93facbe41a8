/*
 * Runs the version programs both as separate java processes and inside this JVM, and compares
 * their output with the expected version text. run starts a child JVM using this one's java binary
 * and class path. runHere captures System.out around a main called in place. InOwnLoader is the
 * child program that loads the OT class through a URL class loader.
 */
package org.renvivel.ohs.config;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The version programs, started as from the README. The p2pp and OT ones read their
 * version from a resource through the system class loader and keep the first version
 * read for the whole run, so each runs in its own JVM on this build's class path.
 */
public class VersionProgramsTest {

  static String run(String... args) throws Exception {
    List<String> cmd = new ArrayList<String>();
    cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
    cmd.add("-cp");
    // The child gets the same class path as the test, so it finds this build's version resources.
    cmd.add(System.getProperty("java.class.path"));
    cmd.addAll(Arrays.asList(args));
    // Errors are merged into the output, so log lines and stack traces are part of what is
    // compared.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    InputStream in = p.getInputStream();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    // The output is read to its end before waitFor, so a child that fills the pipe cannot block;
    // the exit status must be 0.
    for (int n; (n = in.read(buf)) > 0; ) {
      out.write(buf, 0, n);
    }
    assertEquals(0, p.waitFor());
    return out.toString().trim();
  }

  static String runHere(Runnable main) {
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Autoflush makes each println land in the buffer, and the old stream is put back in finally
    // even when main throws.
    System.setOut(new PrintStream(out, true));
    try {
      main.run();
    } finally {
      System.setOut(old);
    }
    return out.toString().trim();
  }

  @Test
  public void p2ppVersionReadsItsResource() throws Exception {
    assertEquals("P2PP version: '2.2.2'", run("org.renvivel.ohs.p2pp.P2PPVersion"));
  }

  @Test
  public void otVersionLogsItsResource() throws Exception {
    assertEquals("OT version: '2.2'",
        run("-Dlog4j.configuration=ot-debug-log4j.properties", "org.renvivel.ohs.ot.OTVersion"));
  }

  /** Starts the OT's version lookup in a class loader of its own, as exec:java does. */
  public static class InOwnLoader {
    public static void main(String[] args) throws Exception {
      String[] path = args[0].split(File.pathSeparator);
      java.net.URL[] urls = new java.net.URL[path.length];
      for (int i = 0; i < path.length; i++) {
        urls[i] = new File(path[i]).toURI().toURL();
      }
      // The parent is the system loader's parent, so the application classes are reachable only
      // through the given URLs; getVersion is static, hence invoke(null).
      ClassLoader loader = new java.net.URLClassLoader(urls, ClassLoader.getSystemClassLoader().getParent());
      System.out.println(loader.loadClass("org.renvivel.ohs.ot.OTVersion").getMethod("getVersion").invoke(null));
    }
  }

  @Test
  public void otVersionIsFoundWhereTheSystemClassLoaderLacksIt() throws Exception {
    // the OT's window titles read it so: under exec:java they showed "V.???"
    String here = new File(InOwnLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    List<String> cmd = Arrays.asList(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
        "-cp", here, InOwnLoader.class.getName(), System.getProperty("java.class.path"));
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // The \\A delimiter makes next() return the whole output at once.
    String out = new java.util.Scanner(p.getInputStream()).useDelimiter("\\A").next();
    assertEquals(0, p.waitFor());
    assertEquals("2.2", out.trim());
  }

  @Test
  public void configVersionPrograms() {
    assertEquals("P2PP version: '2.2.2'", runHere(new Runnable() {
      public void run() { P2PPVersion.main(new String[0]); }
    }));
    assertEquals("ViePro version: 'test'", runHere(new Runnable() {
      public void run() { ViewProVersion.main(new String[0]); }
    }));
  }
}
