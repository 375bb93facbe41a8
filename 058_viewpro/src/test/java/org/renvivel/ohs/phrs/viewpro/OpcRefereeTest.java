package org.renvivel.ohs.phrs.viewpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * OpcReferee (its main prints the referees of panel A, OPC subpanel 1): the referees of an OPC
 * subpanel, read from the stand-in's opc63 rows of 015 with the settings of config/phrs-db.cf.
 */
public class OpcRefereeTest {

    @Test(timeout = 30000)
    public void theRefereesOfAnOpcSubpanelAreReadWithTheirRoles() {
        String[] params = ProgDistributionManagerImpl.readDbConfiguration(
            "015_ohs/src/main/resources/phrs/config/phrs-db.cf");
        PhrsBusinessObjectSql.setConnectionParams(params[0], params[1], params[2], params[3]);

        OpcReferee[] first = OpcReferee.getByOpcPanel('A', 1);
        assertEquals(1, first.length);
        assertEquals(105, first[0].getId());
        assertEquals("Rossi", first[0].getSurname());
        assertEquals("MR", first[0].getRefereeAcronym());
        assertEquals("I", first[0].getCountryCode());
        assertTrue("the chair of subpanel 1", first[0].getChair());

        OpcReferee[] second = OpcReferee.getByOpcPanel('A', 2);
        assertEquals(1, second.length);
        assertEquals("HS", second[0].getRefereeAcronym());
        assertEquals(2, second[0].getOpcSubpanel());
        assertTrue(!second[0].getChair());
    }

    @Test(timeout = 30000)
    public void updatingAUserKeepsEachOfItsAffiliations() {
        String[] params = ProgDistributionManagerImpl.readDbConfiguration(
            "015_ohs/src/main/resources/phrs/config/phrs-db.cf");
        PhrsBusinessObjectSql.setConnectionParams(params[0], params[1], params[2], params[3]);

        // Schmidt (106) has two affiliations of period 66: D and ESO.
        EsoUser.getByID(new int[] {106})[0].update();

        EsoUserSql sql = EsoUserSql.getEsoUserSql();
        assertEquals(1, sql.getByClause("AND id = 106 AND country_code = 'D'").length);
        assertEquals(1, sql.getByClause("AND id = 106 AND country_code = 'ESO'").length);
    }
}
