package org.renvivel.ohs.dal.utils;

import java.io.Serializable;
import java.util.Comparator;

import org.renvivel.ohs.domain.user.Country;

/**
 * Comparator to sort {@link Country} considering the following rules:<br>
 * <li> ESO member states are the priority
 * <li> Institutions to follow institutions from ESO and ESA
 * <li> Withing Institutions order is alphabetical
 */
public class CountryComparator implements Comparator<Country>, Serializable {

    /**
     * Generated serial id.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Equals indicator.
     */
    private static final int EQUALS = 0;

    /**
     * C1 first indicator.
     */
    private static final int C1_THEN_C2 = -1;

    /**
     * C2 first indicator.
     */
    private static final int C2_THEN_C1 = 1;

    /**
     * Compares its two {@link Country} arguments for order. Returns a negative integer, zero, or a
     * positive integer as the first argument is less than, equal to, or greater than the second.
     * In the following manner:<br>
     * <li> ESO member states are the priority
     * <li> Within members states, order is alphabetical
     * <li> After that Institutions will follow:
     *     <li>Firstly Institutions from  ESA/ESO
     *     <li>Within Institutions order will be alphabetical.
     * @param country1 The Country to be compared.
     * @param country2 The Country to be compared with.
     * @return int negative integer, zero, or a positive integer as the first argument is
     *             less than, equal to, or greater than the second
     */
    @Override
    public int compare(Country country1, Country country2) {

        // A null member-state flag matches neither TRUE nor FALSE, so such pairs fall through to
        // the alphabetical comparison.
        int result = EQUALS;
        // (C1.ES == true) && (C2.ES == false) => C1 < C2
        if (Boolean.TRUE.equals(country1.getMemberState())
                && Boolean.FALSE.equals(country2.getMemberState())) {
            result = C1_THEN_C2;
        } else {

            // (C1.ES == false) && (C2.ES == true) => C1 > C2
            if (Boolean.FALSE.equals(country1.getMemberState())
                    && Boolean.TRUE.equals(country2.getMemberState())) {
                result = C2_THEN_C1;
            } else {

                // (C1.ES == true) && (C2.ES == true)
                if (Boolean.TRUE.equals(country1.getMemberState())
                        && Boolean.TRUE.equals(country2.getMemberState())) {

                    // Among member states, the ESO and ESA institution entries sort after the real
                    // countries.
                    if (isInstitution(country1) && !isInstitution(country2)) {
                        result = C2_THEN_C1;
                    } else {
                        if (isInstitution(country2) && !isInstitution(country1)) {
                            result = C1_THEN_C2;
                        } else {
                            // C1.ES == C2.ES
                            result = country1.getCountry().compareTo(country2.getCountry());
                        }
                    }
                } else {
                    // C1.ES == C2.ES
                    result = country1.getCountry().compareTo(country2.getCountry());
                }
            }
        }
        return result;
    }

    /**
     * Verifies if a {@link Country} flagged as ES represents in fact an Institution from ESO/ESA.
     * @param country The country to compare
     * @return boolean indicating that country is an institution from ESA or ESO
     */
    private boolean isInstitution(Country country) {

        // getId() must be non-null; the ids are compared as strings with the Country constants,
        // for example "1231".
        String countryId = country.getId().toString();
        if (Constants.Country.ESA.equals(countryId) || Constants.Country.ESO.equals(countryId)) {
            return true;
        }
        return false;

    }

}
