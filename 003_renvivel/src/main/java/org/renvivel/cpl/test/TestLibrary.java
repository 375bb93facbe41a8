/*
 * A recipe library written in Java, so the tests can run without a plug-in. It holds one recipe,
 * MasterBias, which is looked up by name. readImage and writeImage move 2-d float images to and
 * from FITS files through nom.tam.fits; JNICPLTest also uses them to make inputs and check
 * products. MasterBias.execute reads every frame tagged BIAS and checks that each has the first
 * frame's size. It then combines each pixel by mean or median, following its "method" parameter,
 * and writes one MASTER_BIAS product to a temporary file.
 */
package org.renvivel.cpl.test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.FitsFactory;
import nom.tam.util.BufferedDataOutputStream;

import org.renvivel.cpl.CPLException;
import org.renvivel.cpl.EnumConstraint;
import org.renvivel.cpl.Frame;
import org.renvivel.cpl.FrameGroup;
import org.renvivel.cpl.FrameLevel;
import org.renvivel.cpl.FrameList;
import org.renvivel.cpl.FrameType;
import org.renvivel.cpl.Parameter;
import org.renvivel.cpl.ParameterType;
import org.renvivel.cpl.Recipe;
import org.renvivel.cpl.RecipeLibrary;
import org.renvivel.cpl.jni.MessageListener;
import org.renvivel.cpl.jni.StreamMessageListener;

/**
 * A recipe library written in Java for the tests: its recipe "mbias" combines the BIAS frames
 * (FITS images of one size) given to it, pixel by pixel, by their mean or median, into a
 * MASTER_BIAS product.
 */
public class TestLibrary implements RecipeLibrary
{
    /**
     * The recipe is built once per library, with this library as its owner; the array is never
     * reassigned or changed.
     */
    private final Recipe[] recipes_ = new Recipe[] { new MasterBias( this ) };

    public String getName()
    {
        // The name is the class name, the same name NativeTest hands to LibraryLoader.
        return getClass().getName();
    }

    public Recipe[] getRecipes()
    {
        // This returns a clone, so callers cannot replace the library's own entries.
        return recipes_.clone();
    }

    public Recipe getRecipe( String name )
    {
        // The match is exact and case-sensitive, and the method returns null when no recipe has
        // the name.
        for ( Recipe r : recipes_ ) {
            if ( r.getName().equals( name ) ) {
                return r;
            }
        }
        return null;
    }

    /**
     * Writes an image as a FITS file.
     *
     * @param file the file
     * @param image the pixels, by row
     * @throws IOException if it cannot be written
     */
    public static void writeImage( File file, float[][] image ) throws IOException
    {
        try {
            Fits fits = new Fits();
            // The HDU is built from the array as given, with rows as the outer index.
            fits.addHDU( FitsFactory.HDUFactory( image ) );
            BufferedDataOutputStream out =
                new BufferedDataOutputStream( new FileOutputStream( file ) );
            try {
                fits.write( out );
            }
            finally {
                // The stream is closed in finally, so the file handle is released even if writing
                // fails.
                out.close();
            }
        }
        catch ( FitsException e ) {
            // A FitsException becomes an IOException, so callers deal with one checked exception.
            throw new IOException( e.getMessage(), e );
        }
    }

    /**
     * @param file a FITS file
     * @return the pixels of its first image, by row
     * @throws IOException if it cannot be read or holds no 2-d float image
     */
    public static float[][] readImage( File file ) throws IOException
    {
        try {
            // Only the first HDU is read; a file whose first image is not a 2-d float array is
            // rejected below.
            BasicHDU hdu = new Fits( file ).readHDU();
            Object kernel = hdu == null ? null : hdu.getKernel();
            // instanceof is false for null, so a missing HDU or an empty kernel also gives this
            // IOException.
            if ( !( kernel instanceof float[][] ) ) {
                throw new IOException( file + " holds no 2-d float image" );
            }
            return (float[][]) kernel;
        }
        catch ( FitsException e ) {
            throw new IOException( e.getMessage(), e );
        }
    }

    private static class MasterBias extends Recipe
    {
        MasterBias( RecipeLibrary library )
        {
            super( library, "mbias", "1.0",
                   "Combines the BIAS frames into a master bias, pixel by pixel." );
        }

        public Parameter[] getParameters()
        {
            // Each call returns fresh Parameter objects with default median, and the constraint
            // admits only mean and median.
            return new Parameter[] {
                new Parameter( "method", ParameterType.STRING, "How the pixels are combined",
                               "median", new EnumConstraint( new Object[] { "mean", "median" } ) )
            };
        }

        public FrameList execute( Parameter[] params, FrameList frames, MessageListener listener )
            throws CPLException
        {
            // A null listener is replaced by a default one, so the messages below need no null
            // check.
            if ( listener == null ) {
                listener = new StreamMessageListener();
            }
            String method = "median";
            // With no parameters given, the defaults apply. If several parameters are named
            // "method", the last one wins; with none, the method stays median.
            for ( Parameter p : params == null ? getParameters() : params ) {
                if ( p.getName().equals( "method" ) ) {
                    method = (String) p.getValue();
                }
            }
            // Only frames tagged BIAS are combined; any other frames given are ignored.
            FrameList biases = frames.selectByTag( "BIAS" );
            if ( biases.isEmpty() ) {
                // The count in the message covers all input frames, so it shows how many were
                // given without the BIAS tag.
                throw new CPLException( "No BIAS frames among the " + frames.size() + " input frames" );
            }
            float[][][] images = new float[ biases.size() ][][];
            try {
                for ( int i = 0; i < images.length; i++ ) {
                    images[ i ] = readImage( biases.getFrame( i ).getFile() );
                    listener.outMessage( "Read " + biases.getFrame( i ).getFile() );
                    // Every image is compared with the first, but only the row count and the first
                    // row's length are checked.
                    if ( images[ i ].length != images[ 0 ].length
                         || images[ i ][ 0 ].length != images[ 0 ][ 0 ].length ) {
                        throw new CPLException( biases.getFrame( i ).getFile()
                            + " is not of the size of " + biases.getFrame( 0 ).getFile() );
                    }
                }
                float[][] master = new float[ images[ 0 ].length ][ images[ 0 ][ 0 ].length ];
                // One scratch array is reused for every pixel and refilled before each sort.
                float[] pixel = new float[ images.length ];
                for ( int y = 0; y < master.length; y++ ) {
                    for ( int x = 0; x < master[ y ].length; x++ ) {
                        float sum = 0;
                        for ( int i = 0; i < images.length; i++ ) {
                            pixel[ i ] = images[ i ][ y ][ x ];
                            // The sum is taken while filling, before the sort reorders the values;
                            // the mean needs only this sum.
                            sum += pixel[ i ];
                        }
                        if ( method.equals( "mean" ) ) {
                            master[ y ][ x ] = sum / pixel.length;
                        }
                        else {
                            Arrays.sort( pixel );
                            int n = pixel.length;
                            // For an odd count this takes the middle value, so 105, 115 and 145
                            // give 115. For an even count it takes the mean of the two middle
                            // values, so 1, 2, 4 and 8 give 3.
                            master[ y ][ x ] = n % 2 == 1 ? pixel[ n / 2 ]
                                                          : ( pixel[ n / 2 - 1 ] + pixel[ n / 2 ] ) / 2;
                        }
                    }
                }
                // The product goes to a new file in the system temporary folder, not to any
                // product root.
                File out = File.createTempFile( "master_bias", ".fits" );
                writeImage( out, master );
                // With three frames by median, this reads "median of 3 frames", the text
                // JNICPLTest looks for.
                listener.outMessage( "Wrote master bias (" + method + " of " + images.length
                    + " frames)" );
                Frame product = new Frame( out );
                product.setTag( "MASTER_BIAS" );
                product.setGroup( FrameGroup.PRODUCT );
                product.setLevel( FrameLevel.FINAL );
                product.setType( FrameType.IMAGE );
                FrameList products = new FrameList();
                products.add( product );
                return products;
            }
            catch ( IOException e ) {
                // Read and write failures, including a file without a 2-d float image, surface as
                // a CPLException.
                throw new CPLException( "Cannot combine the bias frames: " + e.getMessage(), e );
            }
        }
    }
}
