/*
 * Decides where a request's product files go. The shared getProductFile uses the base name each
 * scheme supplies: null keeps the recipe's own name, otherwise a number is added. The constructor
 * is private, so the three constants are the only schemes, and STANDARD_SCHEMES lists them for
 * selection and for forName.
 */
package org.renvivel.cpl;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * How the product files of a request are named in its product root directory.
 */
public abstract class NamingScheme
{
    /** Products named after the recipe, numbered on from the highest number already there. */
    public static final NamingScheme NUMERIC = new NamingScheme( "NUMERIC", "Numeric" )
    {
        protected String getBaseName( Request request, Frame product )
        {
            return request.getRecipe().getName();
        }
    };

    /** Products named after their tag (classification), numbered. */
    public static final NamingScheme TAG = new NamingScheme( "TAG", "Classification" )
    {
        protected String getBaseName( Request request, Frame product )
        {
            String tag = product.getTag();
            // Tags are lowercased, e.g. MASTER_BIAS gives master_bias; an untagged product falls
            // back to the recipe name.
            return tag == null ? request.getRecipe().getName() : tag.toLowerCase();
        }
    };

    /** Products keep the names the recipe gave them. */
    public static final NamingScheme ORIGINAL = new NamingScheme( "ORIGINAL", "Recipe's own" )
    {
        protected String getBaseName( Request request, Frame product )
        {
            // Null makes getProductFile keep the file's own name.
            return null;
        }
    };

    /** The schemes the user chooses from, the default first. */
    public static final List<NamingScheme> STANDARD_SCHEMES =
        Collections.unmodifiableList( Arrays.asList( NUMERIC, TAG, ORIGINAL ) );

    private final String name_;
    private final String label_;

    /**
     * Private, so no scheme can exist besides the constants above.
     */
    private NamingScheme( String name, String label )
    {
        name_ = name;
        label_ = label;
    }

    /**
     * @return the name the scheme is saved under
     */
    public String getName()
    {
        return name_;
    }

    /**
     * @param name a scheme's saved name
     * @return the standard scheme of that name, or null
     */
    public static NamingScheme forName( String name )
    {
        // Matches case-sensitively on the saved name, not the label; an unknown name or null gives
        // null.
        for ( NamingScheme ns : STANDARD_SCHEMES ) {
            if ( ns.name_.equals( name ) ) {
                return ns;
            }
        }
        return null;
    }

    /**
     * @return the start of the product's new name, or null to keep its own name
     */
    protected abstract String getBaseName( Request request, Frame product );

    /**
     * Gives the file a product of a request is to have: in the request's product root, named
     * BASE_NNNN.EXT, NNNN one more than the highest number of that base found there.
     *
     * @param request the request
     * @param product a product frame
     * @return the file the product is to be moved to
     */
    public File getProductFile( Request request, Frame product )
    {
        File root = request.getProductRoot();
        String own = product.getFile().getName();
        String base = getBaseName( request, product );
        // The own name is kept as is, in the product root, even if a file of that name is already
        // there.
        if ( base == null ) {
            return new File( root, own );
        }
        int dot = own.lastIndexOf( '.' );
        // The extension runs from the last dot and includes it, e.g. .fits; a name without a dot
        // gives none.
        String ext = dot < 0 ? "" : own.substring( dot );
        int next = 1;
        // File.list gives null when the root is not a readable directory, so numbering then starts
        // at 1.
        String[] names = root.list();
        if ( names != null ) {
            for ( String n : names ) {
                // Example: base bias, extension .fits, with bias_0001.fits and bias_0007.fits
                // present: the number 7 is the highest, so next becomes 8. Names are matched
                // case-sensitively.
                if ( n.startsWith( base + "_" ) && n.endsWith( ext ) ) {
                    String num = n.substring( base.length() + 1, n.length() - ext.length() );
                    // Names whose middle is not all digits, such as bias_x.fits, are ignored.
                    if ( num.matches( "[0-9]+" ) ) {
                        next = Math.max( next, Integer.parseInt( num ) + 1 );
                    }
                }
            }
        }
        // Pads to four digits; larger numbers simply print wider. The file is only named here, not
        // created, so each product must be moved before the next is named or two of them get the
        // same number.
        return new File( root, base + "_" + String.format( "%04d", next ) + ext );
    }

    public String toString()
    {
        return label_;
    }
}
