/*
 * Wraps one object together with the DataFlavor it was placed under, so it can go onto a
 * clipboard. The constructor fixes both values, getTransferData hands the object back only for
 * that flavor, and lostOwnership drops the reference.
 */
package org.renvivel.ohs.p2pp;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 *   This class is used to transfer Business Objects
 *   via the LocalClipboard.
 *
 */
public class BOSelection implements Transferable, ClipboardOwner
{
  protected Object       selection_;
  protected DataFlavor   flavor_;

  /**
   * Every instance shares this array and returns it as is, so a caller that alters it changes it
   * for all instances.
   */
  public static final DataFlavor[] dataFlavors_ = {LocalClipboard.BO_FLAVOR, LocalClipboard.TEMPLATE_FLAVOR};


//-----------------------------------------------------------------
  public BOSelection(Object s, DataFlavor f) 
  {
	  selection_ = s;
	  flavor_    = f;
  }

//-----------------------------------------------------------------
	  public DataFlavor[] getTransferDataFlavors() 
  {
    return dataFlavors_;
  }

//-----------------------------------------------------------------
  public boolean isDataFlavorSupported(DataFlavor flavor) 
  {
	  // Only the flavor given at construction is accepted, even though the advertised list holds
	  // two flavors.
	  return flavor.equals(flavor_);
  }

//-----------------------------------------------------------------
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException 
    {
	  if( flavor.equals(flavor_) ) 
		  return selection_;
	  throw new UnsupportedFlavorException(flavor);
  }

//-----------------------------------------------------------------
  public void lostOwnership(Clipboard clip, Transferable trans) 
  {
	  // Once another transferable takes ownership, getTransferData for the matching flavor returns
	  // null instead of throwing.
	  selection_ = null;
  }
  
//-----------------------------------------------------------------
  public DataFlavor getSelectedFlavor()
  {
	  return flavor_;
  }
}
