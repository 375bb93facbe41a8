package org.renvivel.ohs.dbase.phase2;

/**
 * The mask reports of an instrument, under the name the older dbase package uses:
 * the same type as the persistence one.
 */
public interface MaskReport extends org.renvivel.ohs.persistence.dbase.phase2.MaskReport {
}
