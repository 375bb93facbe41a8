package org.renvivel.ohs.phase2.apps.p2pp;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * A transferable object for BO Interchange
 */
public class BOSelection implements Transferable, ClipboardOwner
{
    /** The selected object */
    protected Object selection_;

    /** The flavour as a DataFlavor */
    protected DataFlavor flavor_;

    /** All supported data flavors. */
    public static final DataFlavor[] dataFlavors_ =
    { LocalClipboard.BO_FLAVOR, LocalClipboard.TEMPLATE_FLAVOR,
     LocalClipboard.OB_COMMENT_FLAVOR, LocalClipboard.OB_COMMENT_INST_FLAVOR,
     LocalClipboard.FCS_FLAVOR, LocalClipboard.TIS_FLAVOR,
     LocalClipboard.ST_TIS_FLAVOR };

    /**
     * Creates a new BOSelection object.
     */
    public BOSelection(Object selection, DataFlavor flavor)
    {
        selection_ = selection;
        flavor_ = flavor;
    }

    /**
     * Returns the flavors that this Transferable supports
     */
    public DataFlavor[] getTransferDataFlavors()
    {
        // All seven flavors are advertised, but only the one given at construction is accepted by
        // the two methods below.
        return dataFlavors_;
    }

    /**
     * Tests the data flavors supported
     */
    public boolean isDataFlavorSupported(DataFlavor f)
    {
        // Support is decided only by the flavor this selection was built with, not by the
        // advertised list.
        return f.equals(flavor_);
    }

    /**
     * Get the selected object if the flavor matches
     */
    public Object getTransferData(DataFlavor f)
        throws UnsupportedFlavorException
    {
        if (f.equals(flavor_))
        {

            return selection_;
        }
        else
        {
            throw new UnsupportedFlavorException(f);
        }
    }

    /**
     * Lose ownership of this
     */
    public void lostOwnership(Clipboard c, Transferable t)
    {
        // The reference is dropped once another owner takes the clipboard, so getTransferData then
        // returns null.
        selection_ = null;
    }

    /**
     * getSelectedFlavor
     * 
     * @return DataFlavor
     */
    public DataFlavor getSelectedFlavor()
    {
        return flavor_;
    }
}
