/*
 * Checks a Request apart from its execution. Writing it as XML and reading it back must keep the
 * recipe, parameter values, frames with their marks, product root and naming scheme. The copy
 * constructor must share no parameters or frames with its source. Bad or inconsistent XML must
 * raise CPLException or ParameterValueException. appendToScript must put the recipe's command line
 * into a shell or Perl script. Every request comes from JNICPLTest.getMasterBiasRequest, so each
 * test writes its own bias frames.
 */
package org.renvivel.cpl.test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.renvivel.cpl.BourneSyntax;
import org.renvivel.cpl.CPLException;
import org.renvivel.cpl.CommandSequence;
import org.renvivel.cpl.Frame;
import org.renvivel.cpl.NamingScheme;
import org.renvivel.cpl.ParameterValueException;
import org.renvivel.cpl.PerlSyntax;
import org.renvivel.cpl.Request;
import org.renvivel.cpl.jni.LibraryLoader;

/**
 * Saves, loads and copies requests, and writes their commands into scripts.
 */
public class RequestTest extends TestCase
{
    public RequestTest(String name)
    {
        super(name);
    }

    private static Request read(String xml) throws Exception
    {
        // The test XML names its library by the TestLibrary class name, which the LibraryLoader
        // passed here resolves.
        return new Request(new ByteArrayInputStream(xml.getBytes("UTF-8")), new LibraryLoader());
    }

    public void testWriteAndRead() throws Exception
    {
        Request request = JNICPLTest.getMasterBiasRequest();
        // The parameter, the mark and the naming scheme are each changed from their defaults, so
        // the round trip has to carry every change.
        request.getParameters()[0].setValue("mean");
        Frame second = request.getInputFrames().getFrame(1);
        request.getInputFrames().setMarked(second, false);
        request.setNamingScheme(NamingScheme.TAG);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        request.write(out);

        // This reads the request back without a loader, unlike read, yet the recipe must still
        // match.
        Request back = new Request(new ByteArrayInputStream(out.toByteArray()), null);
        Assert.assertEquals(request.getRecipe(), back.getRecipe());
        Assert.assertEquals("mean", back.getParameters()[0].getValue());
        Assert.assertEquals(request.getInputFrames(), back.getInputFrames());
        // Frame 1 was unmarked before writing and frame 0 must stay marked, so marks have to be
        // kept per frame.
        Assert.assertFalse(back.getInputFrames().isMarked(back.getInputFrames().getFrame(1)));
        Assert.assertTrue(back.getInputFrames().isMarked(back.getInputFrames().getFrame(0)));
        Assert.assertEquals(request.getProductRoot(), back.getProductRoot());
        Assert.assertSame(NamingScheme.TAG, back.getNamingScheme());
        // The report string covers the whole request, as a final check that nothing else differs.
        Assert.assertEquals(request.toReportString(), back.toReportString());
    }

    public void testCopyIsIndependent() throws Exception
    {
        Request request = JNICPLTest.getMasterBiasRequest();
        // The changes below go to the copy's parameter, to a frame object inside it and to its
        // frame list, to show that none of them is shared with the source.
        Request copy = new Request(request);
        copy.getParameters()[0].setValue("mean");
        copy.getInputFrames().getFrame(0).setTag("DARK");
        copy.getInputFrames().clear();
        Assert.assertEquals("median", request.getParameters()[0].getValue());
        Assert.assertEquals(3, request.getInputFrames().size());
        Assert.assertEquals("BIAS", request.getInputFrames().getFrame(0).getTag());
    }

    public void testBadFiles() throws Exception
    {
        String lib = TestLibrary.class.getName();
        try {
            // This XML is truncated, and the reader must report it as a CPLException.
            read("<request><recipe");
            Assert.fail("malformed XML read");
        }
        catch (CPLException e) {
            // expected
        }
        try {
            // mbias exists only in version 1.0, so 9.9 must be rejected with a message that names
            // the recipe and version.
            read("<request><recipe library='" + lib + "' name='mbias' version='9.9'/></request>");
            Assert.fail("a recipe version the library lacks was found");
        }
        catch (CPLException e) {
            Assert.assertTrue(e.getMessage(), e.getMessage().startsWith("No recipe mbias v9.9"));
        }
        try {
            // "mode" is not one of the method parameter's options, mean and median, so setting it
            // must fail.
            read("<request><recipe library='" + lib + "' name='mbias' version='1.0'/>"
                 + "<parameter name='method' value='mode'/></request>");
            Assert.fail("a value outside the parameter's options was set");
        }
        catch (ParameterValueException e) {
            // expected
        }
    }

    public void testScript() throws Exception
    {
        CommandSequence sh = new CommandSequence(new BourneSyntax());
        sh.addCommand(Arrays.asList("mbias", "it's"));
        // Each word is single-quoted. A quote inside a word closes the quoting, adds an escaped
        // quote and reopens it, so it's becomes 'it'\''s'.
        Assert.assertEquals("#!/bin/sh\n'mbias' 'it'\\''s'\n", sh.getBuffer().toString());

        CommandSequence pl = new CommandSequence(new PerlSyntax());
        Request request = JNICPLTest.getMasterBiasRequest();
        request.appendToScript(pl);
        String script = pl.getBuffer().toString();
        // The Perl form calls system with the recipe name, each parameter as --name=value and each
        // input file path, all single-quoted.
        Assert.assertTrue(script, script.contains("system('mbias', '--method=median', '"
            + request.getInputFrames().getFrame(0).getFile().getPath() + "'"));
    }

    public static TestSuite suite()
    {
        return new TestSuite(RequestTest.class);
    }

    /** Allows this class to be run as an application. */
    public static void main (String[] args)
    {
        TestRunner.run (suite ());
    }
}
