/*
 * Declares recording calls in two forms, a push/pull log call, and a date-range report returned as
 * rows of strings. The nested enum supplies the category titles that callers pass as the title
 * argument.
 */
package org.renvivel.ohs.phase2.apps.ot.configreport;

import java.util.Date;

/**
 * Where the OT records what happens in a session (start, execution sequence changes, OB and BOB
 * events, push/pull factor changes, failures) and reads the records back by date.
 */
public interface AuditInterface {

    /** The categories of the audit records, kept in the record's title. */
    public enum AuditCategory {
        /**
         * A constant's name is its title, so renaming a constant changes the title written into
         * new records.
         */
        START_CATEGORY,
        EXEC_SEQ_CATEGORY,
        OB_EVENTS_CATEGORY,
        NOTIFY_OB_UPDATE_CATEGORY,
        BOB_EVENT_CATEGORY,
        PUSH_PULL_FACTOR_CATEGORY,
        FAILURE_EVENT;

        /** The title the records of this category carry. */
        public String getName() {
            // Returns the constant's name unchanged, e.g. "START_CATEGORY".
            return name();
        }

        /** The titles of all categories, in declaration order. */
        public static String[] names() {
            // Holds one string per constant, so adding a constant lengthens the returned array.
            AuditCategory[] all = values();
            String[] names = new String[all.length];
            for (int i = 0; i < all.length; i++) {
                names[i] = all[i].getName();
            }
            return names;
        }
    }

    /** Records an event of the application appname run by username. */
    void record(String title, String appname, String username, String description);

    /** Records an event of the application and user of the last four-argument record. */
    void record(String title, String description);

    /** Records a change of the push/pull factor. */
    void logPushPull(String description);

    /** The records between start and end: date, title, application, user, description. */
    String[][] reportByDate(Date start, Date end);
}
