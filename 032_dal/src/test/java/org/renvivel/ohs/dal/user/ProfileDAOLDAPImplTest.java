/*
 * Checks that a profile written through create comes back from find with its address and country
 * intact. The LdapTemplate subclass keeps whatever object bind receives, and lookup passes that
 * object to the DAO's ContextMapper. The test therefore covers the DAO's own write and read
 * mapping, with no directory server involved.
 */
package org.renvivel.ohs.dal.user;

import static org.junit.Assert.assertEquals;

import javax.naming.Name;
import javax.naming.directory.Attributes;

import net.sf.ldaptemplate.ContextMapper;
import net.sf.ldaptemplate.LdapTemplate;

import org.junit.Test;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.domain.user.Address;
import org.renvivel.ohs.domain.user.AddressDetail;
import org.renvivel.ohs.domain.user.Country;
import org.renvivel.ohs.domain.user.Profile;

/**
 * A profile stored in the directory and read back.
 */
public class ProfileDAOLDAPImplTest {

    @Test
    public void aStoredProfileIsReadBackWithItsAddress() throws Exception {
        ProfileDAOLDAPImpl profiles = new ProfileDAOLDAPImpl();
        profiles.setUserNode("ou=people,dc=example");
        profiles.setLdapTemplate(new LdapTemplate() {
            // Holds the last bound object; lookup ignores the distinguished name, so find reads
            // back whatever create bound last.
            private Object stored;

            @Override
            public void bind(Name dn, Object obj, Attributes attributes) {
                stored = obj;
            }

            @Override
            public Object lookup(Name dn, ContextMapper mapper) {
                return mapper.mapFromContext(stored);
            }
        });
        Country country = new Country();
        country.setCountry("Germany");
        Address address = new Address();
        address.setCountry(country);
        address.setCity("Garching");
        AddressDetail detail = new AddressDetail();
        detail.setAddress(address);
        Profile profile = new Profile();
        profile.setProfileName("work");
        profile.setFirstName("Ann");
        profile.setLastName("Lee");
        profile.setAddressDetail(detail);
        Account account = new Account();
        account.setUsername("alee");
        profiles.create(account, profile);

        // find gets the same username and profile name that create was given, although the fake
        // lookup ignores them.
        Profile read = profiles.find("alee", "work");
        // Both the city and the nested country name have to survive the mapping from the bound
        // object back to a Profile.
        assertEquals("Garching", read.getAddressDetail().getAddress().getCity());
        assertEquals("Germany", read.getAddressDetail().getAddress().getCountry().getCountry());
    }
}
