/*
 * Checks that findByCountryCode returns the same Country object that the named query yields. A
 * HibernateTemplate subclass answers named queries from one in-memory country.
 */
package org.renvivel.ohs.dal.user;

import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.renvivel.ohs.domain.user.Country;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Looking a country up by its ISO code.
 */
public class CountryDAOImplTest {

    @Test
    public void aCountryIsFoundByItsCode() throws Exception {
        final Country germany = new Country();
        germany.setCountry("Germany");
        germany.setCountryCode("DE");
        CountryDAOImpl countries = new CountryDAOImpl();
        countries.setHibernateTemplate(new HibernateTemplate() {
            @Override
            public List findByNamedQuery(String queryName, Object[] values) {
                List<Country> found = new ArrayList<Country>();
                // Only the query named findByCountryCode is matched against the code; any other
                // name is matched against the country name. So DE finds Germany only if the DAO
                // runs that query with the code as its first argument.
                if (values[0].equals(queryName.equals("findByCountryCode") ? germany.getCountryCode() : germany.getCountry())) {
                    found.add(germany);
                }
                return found;
            }
        });
        // assertSame requires the very object the query returned, not an equal copy.
        assertSame(germany, countries.findByCountryCode("DE"));
    }
}
