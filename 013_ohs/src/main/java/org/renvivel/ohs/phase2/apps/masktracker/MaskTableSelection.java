package org.renvivel.ohs.phase2.apps.masktracker;

/**
 * Implemented by browsers that can report the masks selected in their table.
 */
public interface MaskTableSelection {
	
	/**
	 * Return the list of the selected Table Ids.
	 * @return the list of the selected Table Ids
	 */
	public Long[] getSelectedMaskIds();
}
