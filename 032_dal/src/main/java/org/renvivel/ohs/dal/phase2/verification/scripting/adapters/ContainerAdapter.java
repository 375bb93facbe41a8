/*
 * Exposes an ObsBlockContainer to scripts, wrapping each child block in a new ObsBlockAdapter that
 * shares this adapter's report and the container's SchedRep. Edges are looked up by index and read
 * according to their runtime type. A TimeLinkEdge yields time-link constraints, a GroupEdge yields
 * a contribution, and every other edge yields null from both methods. A missing user priority
 * falls back to the default in SchedNode.
 */
package org.renvivel.ohs.dal.phase2.verification.scripting.adapters;

import org.renvivel.ohs.dal.phase2.verification.ObsBlockContainer;
import org.renvivel.ohs.dal.phase2.verification.VerificationReport;
import org.renvivel.ohs.domain.phase2.GroupEdge;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.TimeLinkEdge;

/**
 * Adapter for the ObsBlockContainer class
 *
 */
public class ContainerAdapter implements ContainerAPI {
    private ObsBlockContainer container;
    private VerificationReport report;

    public ContainerAdapter(ObsBlockContainer container, VerificationReport report) {
        this.report = report;
        this.container = container;
    }

    public Integer getId() {
        return container.getId();
    }

    public String getName() {
        return container.getName();
    }

    public Integer getNumObsBlocks() {
        return container.getNumObsBlocks();
    }

    public String getType() {
        // name() gives the declared constant name; a null type throws NullPointerException.
        return container.getType().name();
    }

    public ObservationBlockAPI getObsBlock(int index) {
        // A new adapter is built on each call, with this container passed as parent so the block
        // can navigate back to it.
        return new ObsBlockAdapter(container.getChild(index), container, report, container.getSchedRep());
    }

    public TimeLinkConstraintsAPI getTimeLinkConstraints(int index) {
        TimeLinkConstraintsAdapter constraints = null;
        SchedEdge edge = container.getEdge(index);
        // Only a TimeLinkEdge carries constraints; a GroupEdge or any other edge at this index
        // returns null.
        if (edge instanceof TimeLinkEdge)  {
            constraints = new TimeLinkConstraintsAdapter((TimeLinkEdge)edge);
        }
        return constraints;
    }

    public Integer getContributionToGroup(int index) {
        Integer contribution = null;
        SchedEdge edge = container.getEdge(index);
        // The reverse check of getTimeLinkConstraints: only a GroupEdge gives a contribution,
        // anything else gives null.
        if (edge instanceof GroupEdge) {
            contribution = ((GroupEdge)edge).getContribution();
        }
        return contribution;
    }

    public Integer getUserPriority() {
        Integer priority = container.getUserPriority();
        // A null priority is replaced by the value of SchedNode.USER_PRIORITY_DEF, so scripts
        // never see null here.
        if (priority == null)
            priority = new Integer(SchedNode.USER_PRIORITY_DEF.intValue());
        return priority;
    }

    public String toString() {
        return new StringBuilder().append("ContainerAdapter[")
                .append(container.getId())
                .append(", ").append(container.getName())
                .append("]")
                .toString();
    }


}
