package org.renvivel.ohs.dal.user;

/**
 * The Constants for the LDAP Service.
 */
public class LdapConstants {

    /**
     * CN
     */
    final static String CN = "cn";

    /**
     * UId
     */
    final static String UID = "uid";

    /**
     * E-mail
     */
    final static String EMAIL = "mail";

    /**
     * Mobile
     */
    final static String MOBILE = "mobile";

    /**
     * Street Address
     */
    final static String STREET_ADDRESS = "streetAddress";

    /**
     * Post Code
     */
    final static String POST_CODE = "postalCode";

    /**
     * Country
     */
    final static String C = "c";

    /**
     * Surname
     */
    final static String SN = "sn";

    /**
     * Phone Number
     */
    final static String TELEPHONE_NUMBER = "telephoneNumber";

    /**
     * ALMA Address
     */
    final static String ALMA_ADDRESS = "almaAddress";

    /**
     * City
     */
    final static String CITY = "l";

    /**
     * Home Directory
     */
    final static String HOME_DIRECTORY = "homeDirectory";

    /**
     * Group Id
     */
    final static String GID_NUMBER = "gidNumber";

    /**
     * User or Unique id
     */
    final static String UID_NUMBER = "uidNumber";

}
