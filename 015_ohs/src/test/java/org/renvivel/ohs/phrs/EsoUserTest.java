/*
 * Sets the business objects' connection parameters for a local database server and reads the users
 * of period 66. It expects eight users, and one user found by surname with country UK and period
 * 66.
 */
package org.renvivel.ohs.phrs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * EsoUser (022's): the users of a period with their country (the stand-in's opc63 users of 012,
 * their affiliations of period 66 as 015 gives them).
 */
public class EsoUserTest {

    @Test(timeout = 30000)
    public void theUsersOfAPeriodAreRead() {
        PhrsBusinessObjectSql.setConnectionParams("localhost", "4100", "phrs", "phrs");
        EsoUser[] users = EsoUser.getByPeriod(66);
        assertEquals(8, users.length);
        EsoUser adams = null;
        for (int i = 0; i < users.length; i++)
            if ("Adams".equals(users[i].getSurname())) adams = users[i];
        // If no user with that surname is found, this fails with a NullPointerException rather
        // than an assertion error.
        assertEquals("UK", adams.getCountryCode());
        assertEquals(66, adams.getPeriod());
    }
}
