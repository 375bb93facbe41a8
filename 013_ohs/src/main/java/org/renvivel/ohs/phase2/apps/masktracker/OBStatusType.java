package org.renvivel.ohs.phase2.apps.masktracker;

/**
 * The OB status codes (database values and display keys) the mask browsers list, under the
 * name this package uses: the same type as the older MaskTracker's.
 */
public class OBStatusType extends org.renvivel.ohs.masktracker.OBStatusType {
}
