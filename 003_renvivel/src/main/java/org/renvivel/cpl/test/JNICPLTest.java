/*
 * Exercises the recipe library interface end to end. getMasterBiasInputFrames writes three small
 * bias images to a new temporary folder, and getMasterBiasRequest wraps them with the "mbias"
 * recipe of TestLibrary into a Request. The tests execute that request and check the product's
 * tag, group, numbered file name and combined pixel values. RequestTest shares the static helpers,
 * so each call makes a fresh folder and fresh frames. The giraffe test needs a plug-in of that
 * name that LibraryLoader can load.
 */
package org.renvivel.cpl.test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.renvivel.cpl.CPLException;
import org.renvivel.cpl.Frame;
import org.renvivel.cpl.FrameGroup;
import org.renvivel.cpl.FrameList;
import org.renvivel.cpl.FrameType;
import org.renvivel.cpl.MarkedFrameList;
import org.renvivel.cpl.NamingScheme;
import org.renvivel.cpl.Parameter;
import org.renvivel.cpl.Recipe;
import org.renvivel.cpl.Request;
import org.renvivel.cpl.jni.LTDLException;
import org.renvivel.cpl.jni.LibraryLoader;
import org.renvivel.cpl.jni.PluginLibrary;
import org.renvivel.cpl.jni.StreamMessageListener;

/**
 * Runs recipes through the recipe library interface: the plug-in library "giraffe", and the
 * master bias recipe on three bias frames it writes.
 */
public class JNICPLTest extends TestCase
{
    public JNICPLTest(String name)
    {
        super(name);
    }

    /** @return the plug-in library "giraffe" */
    public static PluginLibrary getGiraffeLibrary() throws LTDLException
    {
        // Each call makes a new loader, so no loader state is shared between tests.
        return new PluginLibrary("giraffe", new LibraryLoader());
    }

    /**
     * Writes three 4x4 bias frames, pixel (x, y) of frame i being 100 + x + y + 10 * i * i
     * (so their mean is 100 + x + y + 50/3, their median 100 + x + y + 10), into a new folder.
     *
     * @return the frames, tagged BIAS
     */
    public static FrameList getMasterBiasInputFrames() throws CPLException
    {
        try {
            File dir = Files.createTempDirectory("cplbias").toFile();
            // deleteOnExit removes paths in reverse order of registration, so registering the
            // folder before its files lets the files go first and the then empty folder be
            // removed.
            dir.deleteOnExit();
            FrameList frames = new FrameList();
            for (int i = 0; i < 3; i++) {
                float[][] image = new float[4][4];
                for (int y = 0; y < 4; y++) {
                    for (int x = 0; x < 4; x++) {
                        // Frame i adds 0, 10 and 40. At (x, y) = (3, 2) the values are 105, 115
                        // and 145, with median 115 and mean 105 + 50/3.
                        image[y][x] = 100 + x + y + 10 * i * i;
                    }
                }
                // The files are named bias1.fits to bias3.fits; the folder is new, so files from
                // an earlier run cannot clash with them.
                File file = new File(dir, "bias" + (i + 1) + ".fits");
                file.deleteOnExit();
                TestLibrary.writeImage(file, image);
                Frame frame = new Frame(file);
                // The mbias recipe selects its inputs by this tag; frames with any other tag are
                // not combined.
                frame.setTag("BIAS");
                frame.setGroup(FrameGroup.RAW);
                frame.setType(FrameType.IMAGE);
                frames.add(frame);
            }
            return frames;
        }
        catch (IOException e) {
            // An IOException from the folder or the FITS writer is rewrapped, so callers handle
            // CPLException only.
            throw new CPLException("Cannot write the bias frames: " + e.getMessage(), e);
        }
    }

    /**
     * @return a request of the master bias recipe on the frames of
     *         {@link #getMasterBiasInputFrames}, products numbered in a new folder
     */
    public static Request getMasterBiasRequest() throws CPLException
    {
        // The TestLibrary is made directly here, not through LibraryLoader.
        Recipe recipe = new TestLibrary().getRecipe("mbias");
        FrameList frames = getMasterBiasInputFrames();
        // The products folder sits beside the input frames, so it shares their temporary folder
        // and its clean-up.
        File root = new File(frames.getFrame(0).getFile().getParentFile(), "products");
        root.mkdir();
        root.deleteOnExit();
        // The request starts with the recipe's default parameters (method median) and all three
        // frames as input.
        return new Request(recipe, recipe.getParameters(),
                           new MarkedFrameList(frames.toArray(new Frame[0])), root,
                           NamingScheme.NUMERIC);
    }

    public void testGiraffeLibrary() throws LTDLException
    {
        PluginLibrary lib = getGiraffeLibrary();
        Assert.assertEquals("giraffe", lib.getName());
        // An unknown recipe name yields null rather than an exception.
        Assert.assertNull(lib.getRecipe("no-such-recipe"));
    }

    public void testMasterBias() throws Exception
    {
        Request request = getMasterBiasRequest();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The recipe's messages are caught in a buffer so the test can look for its report of the
        // method; autoflush keeps the buffer current after each line.
        PrintStream ps = new PrintStream(out, true);
        FrameList products = request.execute(new StreamMessageListener(ps, ps));
        Assert.assertEquals(1, products.size());
        Frame product = products.getFrame(0);
        // The run writes the product, so it is registered here for clean-up.
        product.getFile().deleteOnExit();
        Assert.assertEquals("MASTER_BIAS", product.getTag());
        Assert.assertEquals(FrameGroup.PRODUCT, product.getGroup());
        // Under the numeric scheme, the first product of the request is mbias_0001.fits under the
        // product root.
        Assert.assertEquals(new File(request.getProductRoot(), "mbias_0001.fits"), product.getFile());
        float[][] master = TestLibrary.readImage(product.getFile());
        // master[2][3] is row y = 2, column x = 3; the median of 105, 115 and 145 is 115.
        Assert.assertEquals(100 + 3 + 2 + 10, master[2][3], 1e-4);
        // The recipe reports "Wrote master bias (median of 3 frames)", which contains the text
        // checked here.
        Assert.assertTrue(out.toString(), out.toString().contains("median of 3 frames"));

        // the mean, and a second product numbered on
        Parameter[] params = request.getParameters();
        // The test relies on the array from getParameters being the request's own, so this value
        // reaches the next execute.
        params[0].setValue("mean");
        products = request.execute(null);
        products.getFrame(0).getFile().deleteOnExit();
        // A second run of the same request numbers on to 0002 instead of overwriting the first
        // product.
        Assert.assertEquals("mbias_0002.fits", products.getFrame(0).getFile().getName());
        master = TestLibrary.readImage(products.getFrame(0).getFile());
        // At (x, y) = (1, 0) the values are 101, 111 and 141, whose mean is 101 + 50/3.
        Assert.assertEquals(100 + 1 + 0 + 50f / 3, master[0][1], 1e-4);
    }

    public void testUnmarkedFramesAreNotGiven() throws Exception
    {
        Request request = getMasterBiasRequest();
        MarkedFrameList frames = request.getInputFrames();
        for (Frame f : frames) {
            // Every frame stays in the list but is unmarked, which should leave the recipe no
            // input.
            frames.setMarked(f, false);
        }
        try {
            request.execute(new StreamMessageListener());
            Assert.fail("no frames given, yet the recipe ran");
        }
        catch (CPLException e) {
            // This message comes from mbias finding no BIAS-tagged frames among those it was
            // given.
            Assert.assertTrue(e.getMessage(), e.getMessage().startsWith("No BIAS frames"));
        }
    }

    public static TestSuite suite()
    {
        return new TestSuite(JNICPLTest.class);
    }

    /** Allows this class to be run as an application. */
    public static void main (String[] args)
    {
        TestRunner.run (suite ());
    }
}
