/*
 * Reads Phase 1 user data through ViewPro's object manager and actions, after the storage setup
 * that ViewPro uses is made once for the class. One test reads user 2 and their referee roles.
 * Another compares the id that Add user gives with a figure taken straight from eso_users. A third
 * checks the column class of the user dialog's table model when a cell is null.
 */
package org.renvivel.ohs.phrs.actions;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.PhrsPersistCfg;
import org.renvivel.ohs.utilities.OHSConfig;

/**
 * ViewPro's User menu, "Edit user": the user whose id is typed is read from the Phase 1 database
 * (the stand-in, with ViewPro's settings) with its affiliations, and its referee roles are read to
 * fill the dialog's Referee table.
 */
public class EditUserActionTest {

    @BeforeClass
    public static void viewProStorage() throws Exception {
        OHSConfig config = OHSConfig.getInstance();
        config.addParamfile("029_ohs/src/main/resources/phrs/config/viewpro.cf");
        Config.setCfg(new PhrsPersistCfg());
        PhrsObjectManager.getObjectManager().setStorageManager(Media.PHASE1_DB, new OpcDbaseMgr());
        ObjectFactory.setFactory(new ObjectFactory());
        Phase1SelectStmt.defineTableDb(config.getValue("phrs.phase1.database"),
                                       config.getValue("phrs.phase1.owner"));
    }

    @Test(timeout = 30000)
    public void aUserIsReadWithAffiliationsAndRefereeRoles() throws Exception {
        // User 2 is read without following linked objects, yet the test expects the affiliation to
        // come with it: exactly one, with country code IT.
        EsoUser user = (EsoUser) PhrsObjectManager.getObjectManager().getBusObjNoRecursive(2, EsoUser.class);
        assertEquals("Rossi", user.getSurname());
        assertEquals(1, user.getAffiliationArray().length);
        assertEquals("IT", user.getAffiliationArray()[0].getCountryCode());

        // The action is made without a parent, and only its lookup of referee roles is used; user
        // 2 holds a single role.
        OpcReferee[] roles = new EditUserAction(null, "Edit user").getRefereesfromUserId(2);
        assertEquals(1, roles.length);
        assertEquals("A", roles[0].getPanel());
        assertEquals("MR", roles[0].getRefereeAcronym());
        assertEquals("P67", roles[0].getCycleLabel());
    }

    /** "Add user" on ids from 100 up with no gap (here Adams, 101): the new user's id is the first guess past them. */
    @Test(timeout = 30000)
    public void addUserGivesTheIdPastContiguousIds() throws Exception {
        Connection c = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/phase1", "sa", "");
        ResultSet rs = c.createStatement().executeQuery("SELECT MIN(id), COUNT(*) FROM phase1..eso_users WHERE id >= 100");
        rs.next();
        // With ids 100 and 101 present, the query gives MIN 100 and COUNT 2, so expected is 100 +
        // 2 + 1 = 103.
        long expected = rs.getLong(1) + rs.getLong(2) + 1;
        c.close();
        EsoUser user = new AddUserAction(null, "Add user").getUser();
        // The new user's id is turned back into the table's id before the comparison.
        assertEquals(expected, Config.getCfg().uniqueToTableId(user.getId()));
    }

    /** The user dialog's Referee table draws a first row whose email is missing. */
    @Test
    public void aTableColumnWithAMissingFirstValueHasAClass() {
        AddUserAction.MySimpleTableModel model = new AddUserAction.MySimpleTableModel(
            null, new String[] { "Cycle", "Email" }, 0, false);
        model.addRow(new Object[] { "P67", null });
        // A null in the first row still yields Object.class for that column rather than an error.
        assertEquals(Object.class, model.getColumnClass(1));
    }
}
