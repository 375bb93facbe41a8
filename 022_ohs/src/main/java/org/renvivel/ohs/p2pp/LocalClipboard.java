package org.renvivel.ohs.p2pp;

import java.awt.datatransfer.DataFlavor;

/**
 * Class representing a local Clipboard used for the transfer of data
 * between objects within the application.
 */

public abstract class LocalClipboard
{

    //---------------------------------------------------------------------------
    // METHODS
    //---------------------------------------------------------------------------

    /**
     * @param className the String representation of the class
     * @return <CODE>Class</CODE> the class corresponding to the String representation
     * @see Class
     */
    static Class classForName( String className )
    {
        try
        {
            return Class.forName( className ) ;
        }
        catch ( ClassNotFoundException e )
        {
            // A missing class is turned into an Error so that the static DataFlavor fields below
            // can be built in their initialisers, which cannot throw checked exceptions. Failure
            // then surfaces when the class is first initialised.
            throw new NoClassDefFoundError( e.getMessage() ) ;
        }
    }


    //---------------------------------------------------------------------------
    // FIELDS
    //---------------------------------------------------------------------------
    /**
     * Clipboard containing the data for transfer within one application.
     */
    public static PropertyClipboard CLIPBOARD = new PropertyClipboard(
                                                                "LocalClipboard") ;

    /**
     * Object information DataFlavor for the copy and paste operations of a
     * Business Object into the local clipboard.
     */
    public static final DataFlavor BO_FLAVOR =
        new DataFlavor( classForName( "org.renvivel.ohs.dfs.BusinessObject" )
                                              , "BusinessObject") ;

    /**
     * DataFlavor for copy and paste of TemplateSignature objects through the local clipboard.
     */
    public static final DataFlavor TEMPLATE_FLAVOR =
        new DataFlavor( classForName( "org.renvivel.ohs.instruments.TemplateSignature" )
                                                      ,"TemplateSignature") ;

}
