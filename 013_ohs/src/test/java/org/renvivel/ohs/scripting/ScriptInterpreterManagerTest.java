/*
 * runMain writes a script to a temporary file, redirects System.out to a buffer while
 * ScriptInterpreterManager.main runs that file, and returns what was printed. The tests check a
 * script's effect on disk and that a failing command is printed rather than thrown. They also
 * check that the manager finds the Jacl interpreter by language name and by file extension, but
 * not by an unknown language.
 */
package org.renvivel.ohs.scripting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The script interpreter manager loads the Jacl interpreter, which registers itself, picks it by
 * language or file extension, and runs a Tcl script file with it.
 */
public class ScriptInterpreterManagerTest {

    /**
     * Created before and removed after each test; it holds the script and the file the script
     * writes.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String runMain(String script) throws Exception {
        // The .tcl name gives the file the extension that the Tcl interpreter is picked by.
        File f = tmp.newFile("script.tcl");
        FileWriter w = new FileWriter(f);
        w.write(script);
        w.close();
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush is on, so the script's output reaches the buffer before it is read.
        System.setOut(new PrintStream(out, true));
        try {
            ScriptInterpreterManager.main(new String[] {f.getAbsolutePath()});
        } finally {
            // Restored in finally so that a throwing main cannot leave System.out redirected for
            // later tests.
            System.setOut(old);
        }
        return out.toString();
    }

    @Test
    public void mainRunsATclScriptFile() throws Exception {
        File result = new File(tmp.getRoot(), "result.txt");
        // The path is handed to Tcl in forward-slash form on every platform.
        String path = result.getAbsolutePath().replace('\\', '/');
        // The script computes 6*7 and writes the sentence to result.txt. Braces keep the path free
        // of Tcl substitution.
        runMain("set x [expr 6*7]\nset f [open {" + path + "} w]\nputs $f \"six times seven is $x\"\nclose $f\n");
        BufferedReader r = new BufferedReader(new FileReader(result));
        try {
            assertEquals("six times seven is 42", r.readLine());
        } finally {
            r.close();
        }
    }

    @Test
    public void scriptErrorIsReportedNotThrown() throws Exception {
        String out = runMain("puts [no_such_command]\n");
        // The text is searched for in the captured output, and the whole output serves as the
        // failure message.
        assertTrue(out, out.contains("Error in script"));
    }

    @Test
    public void interpreterIsFoundByLanguageAndExtensionOnly() {
        ScriptInterpreterManager man = ScriptInterpreterManager.getInstance();
        // The interpreter is added by class name, and the call is expected to report success.
        assertTrue(man.addScriptInterpreter("org.renvivel.ohs.scripting.JaclScriptInterpreter"));
        // Upper-case "TCL" finds the same interpreter that the lower-case "tcl" extension does
        // below.
        ScriptInterpreter tcl = man.selectInterpreterByLanguage("TCL");
        assertNotNull(tcl);
        // The extension lookup must return the very same instance as the language lookup.
        assertSame(tcl, man.selectInterpreterByFileExt("tcl"));
        assertNull(man.selectInterpreterByLanguage("cobol"));
    }
}
