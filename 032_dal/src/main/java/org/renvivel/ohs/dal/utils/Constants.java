package org.renvivel.ohs.dal.utils;

/**
 * This class exposes constants that are used throughout the system. Each constant is related to a
 * specific Java Class and is exposed as public static.
 *
 */
public final class Constants {

    /**
     * Generic value accounting for no selection.
     */
    public static final String NO_SELECTION = new Integer(-1).toString();

    /**
     * String used to display none selected.
     */
    public static final String NO_SELECTION_STRING = "-";

    /**
     * Format used to display email date.
     */
    public static final String EMAIL_DATE_FORMAT = "MMMMM dd, yyyy 'at' hh:mm a '(local time)'";

    /**
     * Constants related to the Session.
     */
    public static final class Session {

        /**
         * Session attribute keys; readers and writers of the session must use the same strings.
         */
        public static final String ACCOUNT = "userAccount";
        public static final String COUNTRIES = "countries";
        public static final String INSTITUTES = "institutes";
        public static final String STATES = "states";
        public static final String MIGRATED_FLAG = "isMigrated";
        public static final String PROFILE_FORM = "Profile";
        public static final String DEFAULT_PROFILE = "defaultProfile";
        public static final String DISPLAY_NAME = "name";
        public static final String PI_ACCOUNT = "piAccount";
        public static final String PI_PROFILE = "piProfile";
        public static final String MEDIA = "mediaTypes";
        public static final String USER_ROLES = "userRoles";
    }

    /**
     * Constant related to the HttpRequest
     */
    public static final class Request {
        /**
         * Request parameter names read from incoming requests.
         */
        public static final String PROFILE = "profile";
        public static final String NAME = "name";
        public static final String SENT_TIME = "sentAtTime";
    }

    /**
     * Constants related to the {@link org.renvivel.ohs.domain.user.Country} domain object.
     */
    public static final class Country {
        /**
         * This identifier indicates ESA in OHS data model.
         */
        public static final String ESA = "1232";

        /**
         * This identifier indicates ESO in OHS data model.
         */
        public static final String ESO = "1231";
    }

    /**
     * Constants related to institutes.
     */
    public static final class Institute {
        /**
         * This identifier indicates for OHS none institution.
         */
        public static final String NONE = new Integer(-2).toString();

        /**
         * This identifier indicates for OHS other institution.
         */
        public static final String OTHER = new Integer(-3).toString();
    }

    /**
     * Constants related to the resources.
     */
    public static final class Resources {
        /**
         * This identifier indicates the resource bundle applicable to the application.
         */
        public static final String APPLICATION = "ApplicationResources";
    }

    /**
     * Constants related to user media.
     */
    public static final class Media {

        /**
         * Compared as Integer objects, so use equals(): == only matches cached values from -128 to
         * 127, and 1000 is outside that range.
         */
        public static final Integer AUTO = 1000;
    }

    /**
     * Constants related to user roles.
     */
   public static final class Roles {
       /**
        * Integer object above the cached range; compare with equals(), not ==.
        */
       public static final Integer QC = 1012;
   }

    /**
     * Constants related to profile categories.
     */
   public static final class ProfileCategory {

       public static final Integer OTHER = 14;
   }

}
