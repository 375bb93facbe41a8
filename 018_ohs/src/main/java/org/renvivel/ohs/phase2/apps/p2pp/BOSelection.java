package org.renvivel.ohs.phase2.apps.p2pp;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Maintains clipboard actions for BO's including drag and drop and cut,
 * copy and paste
 *
 */
public class BOSelection
        implements Transferable, ClipboardOwner
{

    /**
     * The selected object being transferred
     *
     */
    protected Object selection_;


    /**
     * The flavor of the selection
     *
     */
    protected DataFlavor flavor_;

    /**
     * All flavors offered by this selection
     *
     */

    public static final DataFlavor[] dataFlavors_ =
            {
                    LocalClipboard.BO_FLAVOR,
                    LocalClipboard.TEMPLATE_FLAVOR,
                    LocalClipboard.OB_COMMENT_FLAVOR
            };


    /**
     * Constructor for the BOSelection
     *
     * @param selection BO selected
     * @param flavor    DataFlavor supported
     */
    public BOSelection(Object selection,
                       DataFlavor flavor)
    {
        selection_ = selection;
        flavor_ = flavor;
    }


    /**
     * getter method for datasets
     *
     * @return DataFlavor[]
     */
    public DataFlavor[] getTransferDataFlavors()
    {
        // Every selection advertises all three flavors, although only the flavor given at
        // construction is actually served by getTransferData.
        return dataFlavors_;
    }

    /**
     * Return whether the DataFlavors supplied are supported.
     *
     * @param flavor DataFlavor to check
     * @return Are DataFlavor supported
     */
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        // Only the single flavor chosen at construction matches, so this can be false for flavors
        // listed by getTransferDataFlavors.
        return flavor.equals(flavor_);
    }

    /**
     * Method to retrive the transfer data
     *
     * @param flavor DataFlavor to check
     * @return the selected object
     * @throws UnsupportedFlavorException ONly one flavor
     */
    public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException
    {
        if (flavor.equals(flavor_))
        {
            return selection_;
        }
        else
        {
            // Any flavor other than the constructed one is refused, even one that appears in
            // dataFlavors_.
            throw new UnsupportedFlavorException(flavor);
        }
    }

    /**
     * lostownership of Clipboard
     *
     * @param clipboard (Clipboard)
     * @param contents  (Transferable)
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents)
    {
        // Dropping the reference once another owner takes the clipboard means a later
        // getTransferData with the matching flavor returns null.
        selection_ = null;
    }

    /**
     * Return the flavor selected
     *
     * @return DataFlavor the Data Flavor
     */
    public DataFlavor getSelectedFlavor()
    {
        return flavor_;
    }
}
