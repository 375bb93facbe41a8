package org.renvivel.ohs.dfs.docviewdatatrans;

import org.renvivel.ohs.core.docview.datatrans.MappingAdaptor;
import org.renvivel.ohs.dfs.phase2.Mask;

    /**
     * Extends MappingAdaptor to define a list of mask status labels
     * and values
     */
	public class MaskStatusAdaptor extends MappingAdaptor
	{
        /**
         * Internal values and display labels are both read once at class load from the same status
         * table, and they are passed on in this order.
         */
        final static String[] internal_ = Mask.getStatusValues().valuesAsStrings();
        final static String[] displayed_ = Mask.getStatusValues().keys();
		// --------------------------------------------------------------------
		
		public MaskStatusAdaptor()
		{
			super(internal_, displayed_);
		}
	}
