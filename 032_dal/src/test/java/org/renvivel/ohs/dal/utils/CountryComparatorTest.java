/*
 * Builds countries from an id, a name and a Boolean member-state flag. Each test then sorts them
 * with CountryComparator, or compares a single pair, and checks the order or the sign of the
 * result.
 */
package org.renvivel.ohs.dal.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.renvivel.ohs.domain.user.Country;

/**
 * The order the country lists are shown in: member states first, alphabetically, with the ESO and
 * ESA entries after the real member states; then the other countries, alphabetically.
 */
public class CountryComparatorTest {

    private static Country country(int id, String name, Boolean memberState) {
        Country c = new Country();
        c.setId(id);
        c.setCountry(name);
        c.setMemberState(memberState);
        return c;
    }

    @Test
    public void memberStatesFirstThenInstitutionsThenOthers() {
        Country chile = country(1, "Chile", Boolean.FALSE);
        Country eso = country(1231, "ESO", Boolean.TRUE);
        Country esa = country(1232, "ESA", Boolean.TRUE);
        Country germany = country(2, "Germany", Boolean.TRUE);
        Country austria = country(3, "Austria", Boolean.TRUE);
        Country brazil = country(4, "Brazil", Boolean.FALSE);
        List<Country> list = new ArrayList<Country>(
                Arrays.asList(chile, eso, esa, germany, austria, brazil));
        Collections.sort(list, new CountryComparator());
        // By name alone the two institution entries would come before Germany; instead they follow
        // it, ESA before ESO, and the non-members come last by name.
        assertEquals(Arrays.asList(austria, germany, esa, eso, brazil, chile), list);
    }

    @Test
    public void unknownMemberStateSortsByNameOnly() {
        Country unknown = country(5, "Aruba", null);
        Country member = country(2, "Germany", Boolean.TRUE);
        // With a null flag only the names count, so Aruba sorts before the member Germany both
        // ways round; signum is taken because compare need not return exactly 1 or -1.
        assertEquals(-1, Integer.signum(new CountryComparator().compare(unknown, member)));
        assertEquals(1, Integer.signum(new CountryComparator().compare(member, unknown)));
    }
}
