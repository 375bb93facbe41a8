/*
 * Spring placeholder configurer that decrypts property values before they are substituted into
 * bean definitions.
 */
package org.renvivel.ohs.dal.utils;

import org.renvivel.ohs.core.utilities.Encrypt;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

/**
 * Property placeholder configurer that hands on encrypted property values
 * (those written with the "ENCRYPTED-" prefix of {@link Encrypt}) decrypted;
 * other values pass unchanged.
 */
public class DecryptingPlaceholderConfigurer extends PropertyPlaceholderConfigurer {

    /**
     * @param value a property value, encrypted or plain
     * @return the value decrypted if it carries the encryption prefix, else unchanged
     */
    public static String convertEncripted(String value) {
        // Null is returned at once, so Encrypt is only ever called with a real string.
        if (value == null) {
            return null;
        }
        return Encrypt.deCryptOnlyEncrypted(value);
    }

    /**
     * Spring calls this for every loaded property value, so each one passes through the same
     * decryption check.
     */
    @Override
    protected String convertPropertyValue(String originalValue) {
        return convertEncripted(originalValue);
    }
}
