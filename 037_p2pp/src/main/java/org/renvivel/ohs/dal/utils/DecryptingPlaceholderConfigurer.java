package org.renvivel.ohs.dal.utils;

import org.renvivel.ohs.dal.utils.encryption.PasswordEncrypter;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

/**
 * Replaces ${...} placeholders from property files, decrypting the values written as
 * {@code ENCRYPTED-<hex>} (made by {@link PasswordEncrypter}); other values are used as they are.
 */
public class DecryptingPlaceholderConfigurer extends PropertyPlaceholderConfigurer {

    public static final String ENCRYPTED_PREFIX = "ENCRYPTED-";

    public static String convertEncripted(String value) {
        if (value != null && value.startsWith(ENCRYPTED_PREFIX)) {
            return PasswordEncrypter.decrypt(value.substring(ENCRYPTED_PREFIX.length()));
        }
        return value;
    }

    protected String convertPropertyValue(String originalValue) {
        return convertEncripted(originalValue);
    }
}
