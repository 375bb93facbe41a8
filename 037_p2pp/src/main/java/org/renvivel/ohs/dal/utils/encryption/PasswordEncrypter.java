/*
 * Both directions build a new AES Cipher from KEY through cipher(). encrypt turns the password's
 * UTF-8 bytes into cipher bytes and then into hex digits, two per byte, and decrypt undoes each
 * step in reverse. The methods are static and the constructor is private, so the class is never
 * instantiated.
 */
package org.renvivel.ohs.dal.utils.encryption;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

/**
 * Two-way encryption of passwords kept on disk (the remembered logins, encrypted values
 * in property files). The result is a single word of hex digits.
 */
public class PasswordEncrypter {

    private static final String ALGORITHM = "AES";

    /**
     * Sixteen bytes, an AES-128 key; a value encrypted earlier can be decrypted only with these
     * same bytes.
     */
    private static final byte[] KEY = {
        0x6d, 0x6E, 0x64, 0x6b, 0x38, 0x1B, 0x41, 0x5A, 0x01, 0x22, 0x16, 0x55, 0x3e, 0x31, 0x73, 0x08 };

    private PasswordEncrypter() {
    }

    public static String encrypt(String password) {
        try {
            return new String(Hex.encodeHex(cipher(Cipher.ENCRYPT_MODE).doFinal(password.getBytes("UTF-8"))));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("cannot encrypt password", e);
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch is not reached.
            throw new IllegalStateException(e);
        }
    }

    /**
     * @throws IllegalArgumentException if the text was not made by {@link #encrypt(String)}.
     */
    public static String decrypt(String encrypted) {
        try {
            byte[] bytes = Hex.decodeHex(encrypted.toCharArray());
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(bytes), "UTF-8");
        } catch (Exception e) {
            // Bad hex, a wrong length or padding, and every other failure all end here, with the
            // given text in the message.
            throw new IllegalArgumentException("\"" + encrypted + "\" is no encrypted password", e);
        }
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        // A new Cipher on each call, because a Cipher holds state between init and doFinal; this
        // lets several threads call the static methods at once.
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(mode, new SecretKeySpec(KEY, ALGORITHM));
        return cipher;
    }
}
