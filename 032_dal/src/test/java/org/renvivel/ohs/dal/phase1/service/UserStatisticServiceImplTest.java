/*
 * Checks rearrangePiCoi, which takes a proposal's investigators in any order. It returns a
 * container with the PI picked out by its flag, the CoIs in their input order, and the institute
 * names reduced to a normalized set.
 */
package org.renvivel.ohs.dal.phase1.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.renvivel.ohs.dal.phase1.service.UserStatisticService.ProposalInvestigatorContainer;
import org.renvivel.ohs.domain.phase1.UserStatistic;

/**
 * The investigators of a proposal split into the PI and the CoIs, with their institutes.
 */
public class UserStatisticServiceImplTest {

    /**
     * Builds an investigator with only the PI flag and the institution set.
     */
    private static UserStatistic investigator(boolean pi, String institution) {
        UserStatistic user = new UserStatistic();
        user.setPi(pi);
        user.setInstitution(institution);
        return user;
    }

    @Test
    public void piIsTakenOutOfTheCoisAndInstitutesAreCountedOnce() {
        UserStatistic coi1 = investigator(false, "Univ. of Leiden");
        UserStatistic pi = investigator(true, "ESO");
        // This institute differs from coi1's in case, the dot and a double space, yet both must
        // count as one normalized institute.
        UserStatistic coi2 = investigator(false, "univ of  leiden");
        ProposalInvestigatorContainer container = new UserStatisticServiceImpl()
                .rearrangePiCoi(Arrays.asList(coi1, pi, coi2));

        assertSame(pi, container.getPi());
        assertEquals(Arrays.asList(coi1, coi2), container.getCoiList());
        // The full list puts the CoIs first and the PI last, not in input order.
        assertEquals(Arrays.asList(coi1, coi2, pi), container.getInvestigators());
        assertEquals("ESO", container.getPiSimplifyInstitution());
        assertEquals("[UNIV OF LEIDEN]", container.getSimplifyCoiInstitutes().toString());
        assertEquals("[ESO, UNIV OF LEIDEN]", container.getSimplifyInstitutes().toString());
    }

    @Test
    public void proposalWithoutPiGetsABlankPi() {
        List<UserStatistic> none = new ArrayList<UserStatistic>();
        ProposalInvestigatorContainer container = new UserStatisticServiceImpl().rearrangePiCoi(none);
        // With no PI in the input, a new blank investigator takes its place, so getPi is not null
        // and the investigator list holds that one entry.
        assertNull(container.getPi().getInstitution());
        assertEquals(0, container.getCoiList().size());
        assertEquals(1, container.getInvestigators().size());
        assertEquals("[]", container.getSimplifyCoiInstitutes().toString());
    }
}
