/*
 * Wraps one phase 1 Target so scripts can read it, with every value returned as a String. Right
 * ascension and declination go through the RA and Dec adaptors that each instance creates. The
 * other getters read the target directly and turn ids and counts into text with String.valueOf.
 */
package org.renvivel.ohs.dal.phase2.verification.scripting.adapters;

import org.renvivel.ohs.dfs.docviewdatatrans.DecAdaptor;
import org.renvivel.ohs.dfs.docviewdatatrans.RaAdaptor;
import org.renvivel.ohs.domain.phase1.Target;

/**
 * This class adapts the Target class to a read-only script model
 *  
 */
public class Phase1TargetAdapter implements Phase1TargetAPI {

    private Target target;

    private RaAdaptor raAdap = new RaAdaptor();

    private DecAdaptor decAdap = new DecAdaptor();

    public Phase1TargetAdapter(Target target) {
        this.target = target;
    }

    public String getRightAscension() {
        String ra = "";

        // A null target gives an empty string and the adaptor is never called; getDeclination
        // follows the same rule.
        if (target != null) {
            ra = raAdap.fromMetaLevelObject(target.getrA());
        }
        return ra;
    }

    public String getDeclination() {
        String decl = "";

        if (target != null) {
            decl = decAdap.fromMetaLevelObject(target.getDec());
        }
        return decl;
    }

    public String getName() {
        return target.getItemName();
    }

    public String getTimeTargets() {
        return String.valueOf(target.getTimeTargets());
    }

    public String getRunReferences() {
        return String.valueOf(target.getRunReferences());
    }

    public String getProgrammeId() {
        // The programme id is reached through the target's id object, then its proposal.
        return String.valueOf(target.getId().getProposal().getProposalId());
    }

    public String getVltiBaseline() {
        return target.getVltiTarget() != null ? target.getVltiTarget()
            .getBaseline() : "";
    }

    public String getId() {
        return String.valueOf(target.getId());
    }

}
