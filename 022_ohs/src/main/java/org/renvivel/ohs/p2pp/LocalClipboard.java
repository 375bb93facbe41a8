package org.renvivel.ohs.p2pp;

import java.awt.datatransfer.DataFlavor;

/**
 * Class representing a local Clipboard used for the transfer of data
 * between objects within the application.
 */

public abstract class LocalClipboard
{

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
        new DataFlavor( org.renvivel.ohs.dfs.BusinessObject.class
                                              , "BusinessObject") ;

    /**
     * DataFlavor for copy and paste of TemplateSignature objects through the local clipboard.
     */
    public static final DataFlavor TEMPLATE_FLAVOR =
        new DataFlavor( org.renvivel.ohs.instruments.TemplateSignature.class
                                                      ,"TemplateSignature") ;

}
