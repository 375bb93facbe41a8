/*
 * Carries the result of a static-association lookup: the association found for each dp_id and,
 * sorted, the requested dp_ids that no association covers.
 */
package org.renvivel.calselector.domain;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class AssociationResult {

    /**
     * Keyed by dp_id; several keys can map to one association.
     */
    private Map<String,AssociationInformation> infos = new HashMap<String,AssociationInformation>();

    private SortedSet<String> filesNotAssociated = new TreeSet<String>();

    public Map<String,AssociationInformation> getInfos() {
        return infos;
    }

    public void setInfos(Map<String,AssociationInformation> infos) {
        this.infos = infos;
    }

    public SortedSet<String> getFilesNotAssociated() {
        return filesNotAssociated;
    }

    public void setFilesNotAssociated(SortedSet<String> filesNotAssociated) {
        this.filesNotAssociated = filesNotAssociated;
    }
}
