/*
 * Wraps a dragged object in a Transferable for drag and drop inside the program, offering only the
 * string flavour.
 */
package org.renvivel.ohs.gui.treetable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Carries one object (the dragged tree path) within this program; it answers to the string
 * flavor.
 */
public class GenericTransferable implements Transferable {

	private final Object data;

	public GenericTransferable(Object data) {
		this.data = data;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { DataFlavor.stringFlavor };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return DataFlavor.stringFlavor.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		// Returns the wrapped object itself, whatever its type, so a receiver must cast it rather
		// than expect a String.
		return data;
	}
}
