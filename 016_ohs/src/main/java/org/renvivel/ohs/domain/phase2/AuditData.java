/*
 * Serializable audit row whose identity is an AuditDataId and whose body is two description
 * strings. The nested AuditCategory enum lists the titles a record can be filed under.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;

/**
 * An audit record of the repository: its key (time, category title, application, user), a
 * short description and a long one.
 */
public class AuditData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The categories an audit record is filed under; the name is the title it is stored with.
     */
    public enum AuditCategory {
        EXEC_SEQ_CATEGORY("Execution sequence"),
        PUSH_PULL_FACTOR_CATEGORY("Push pull factor"),
        FAILURE_EVENT("Failure");

        private final String name;

        AuditCategory(String name) {
            this.name = name;
        }

        /**
         * Returns the display title such as "Failure", not the constant name that the built-in
         * name() gives ("FAILURE_EVENT"), so use this one when matching a stored title.
         */
        public String getName() {
            return name;
        }
    }

    private AuditDataId id;
    private String description;
    private String descriptionLong;

    public AuditDataId getId() {
        return id;
    }

    public void setId(AuditDataId id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptionLong() {
        return descriptionLong;
    }

    public void setDescriptionLong(String descriptionLong) {
        this.descriptionLong = descriptionLong;
    }
}
