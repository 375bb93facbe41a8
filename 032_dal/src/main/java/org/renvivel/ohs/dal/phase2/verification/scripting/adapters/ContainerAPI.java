/*
 * Declares what verification scripts can read from an observation block container: identity, type,
 * user priority, and per-index blocks, time-link constraints and group contributions.
 */
package org.renvivel.ohs.dal.phase2.verification.scripting.adapters;

/**
 * Adapter for the ObsBlockContainer class
 *
 */
public interface ContainerAPI {

    String getName() ;

    Integer getId() ;

    String getType() ;

    Integer getNumObsBlocks() ;

    ObservationBlockAPI getObsBlock(int index);

    TimeLinkConstraintsAPI getTimeLinkConstraints(int index);

    Integer getContributionToGroup(int index);

    Integer getUserPriority() ;
}
