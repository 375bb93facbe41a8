/*
 * Hands MappingAdaptor two string arrays, both taken from the OBStatus status values: the values
 * as strings for the stored side and the keys for display.
 */
package org.renvivel.ohs.dfs.docviewdatatrans;

import org.renvivel.ohs.core.docview.datatrans.MappingAdaptor;
import org.renvivel.ohs.core.utilities.OBStatus;

    /**
     * Extends MappingAdaptor to define a list of status labels
     * and values
     */
	public class StatusAdaptor extends MappingAdaptor
	{
        /**
         * Both arrays are filled once, when the class loads.
         */
        final static String[] internal_ = OBStatus.getStatusValues().valuesAsStrings();
        final static String[] displayed_ = OBStatus.getStatusValues().keys();
		// --------------------------------------------------------------------
		
		public StatusAdaptor()
		{
			super(internal_, displayed_);
		}
	}
