/*
 * Checks that validatePassword accepts the clear password against the hash PasswordUtils makes for
 * it, and rejects that stored hash when it is offered as the password.
 */
package org.renvivel.ohs.dal.phase2.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.renvivel.ohs.dal.utils.encryption.PasswordUtils;

public class AuthServiceImplTest {

    @Test
    public void theStoredHashIsNoPassword() throws Exception {
        String stored = PasswordUtils.hash("demo");
        AuthServiceImpl service = new AuthServiceImpl();
        assertTrue(service.validatePassword("demo", stored));
        assertFalse(service.validatePassword(stored, stored));
    }
}
