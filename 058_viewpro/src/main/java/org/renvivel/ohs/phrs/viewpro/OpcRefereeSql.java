/*
 * Extends the user handler and reuses its user and affiliation tables and its update statement, to
 * which it adds the referee columns. Both selects return the same columns in the same order; the
 * rated one adds pr_flag at the end, so one mapping reads either. getReferees adds the programme
 * filter and the ordering to the rated select.
 */
package org.renvivel.ohs.phrs.viewpro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Singleton SQL handler for the OPC referees: users with a referee acronym and a panel, and the
 * referees rated on the runs of a programme (primary first), as ObsProgrammeSql stores them.
 */
public class OpcRefereeSql extends EsoUserSql {

    private static OpcRefereeSql singleton_ = new OpcRefereeSql();

    protected static final String dbTableRated = "opc63.dbo.rated";

    protected static final String dbTableRuns = "opc63.dbo.obs_runs";

    protected static final String ref_columns =
        "item_name, surname, surname_dl, item_password, ignored, period, country_code, "
        + "affiliation, referee_acronym, email, panel, chair, opc_subpanel";

    /**
     * Only users with an acronym and a panel are returned. The panel filter is what the mapping
     * relies on when it takes charAt(0) of column 12.
     */
    protected static final String get_ref_sql = "SELECT DISTINCT id, " + ref_columns + " \n"
        + "FROM " + dbTable + ", " + dbTableAff
        + " WHERE id = user_id AND referee_acronym != '' AND panel != ''\n";

    protected static final String rated_sql = "SELECT DISTINCT " + dbTable + ".id, " + ref_columns + ", pr_flag \n"
        + "FROM " + dbTable + ", " + dbTableAff + ", " + dbTableRated + ", " + dbTableRuns
        + " WHERE " + dbTable + ".id = " + dbTableAff + ".user_id AND " + dbTable + ".id = " + dbTableRated + ".user_id"
        + " AND " + dbTableRated + ".run_id = " + dbTableRuns + ".id"
        + " AND referee_acronym != '' AND panel != ''\n";

    private OpcRefereeSql() {
    }

    protected String defineSelectStatement() {
        return get_ref_sql;
    }

    protected String defineUpdateStatement(PhrsBusinessObject pbo) {
        OpcReferee referee = (OpcReferee) pbo;
        // replaceFirst puts the referee columns just before the "', ignored = " of the user
        // statement. If that text is absent, the user statement is returned without them.
        return super.defineUpdateStatement(pbo).replaceFirst("', ignored = ",
            "', referee_acronym = '" + quoteSqlString(referee.getRefereeAcronym())
            + "', email = '" + quoteSqlString(referee.getEmail())
            + "', panel = '" + quoteSqlString(String.valueOf(referee.getPanel()))
            + "', chair = " + (referee.getChair() ? 1 : 0)
            + ", opc_subpanel = " + referee.getOpcSubpanel()
            + ", ignored = ");
    }

    protected PhrsBusinessObject[] getObjectsFromResultSet(ResultSet rs) {
        OpcReferee[] referees = null;
        try {
            Vector v = new Vector();
            while (rs.next()) {
                OpcReferee referee = new OpcReferee(rs.getInt(1));
                // The joins can give several rows for one referee, so a referee already seen (by
                // OpcReferee.equals) is reused. Only the fields set below the if are then
                // overwritten, so the last row's period, country and affiliation win.
                int i = v.indexOf(referee);
                if (i != -1) {
                    referee = (OpcReferee) v.elementAt(i);
                } else {
                    v.addElement(referee);
                    referee.setInitials(rs.getString(2));
                    referee.setSurname(rs.getString(3));
                    referee.setSurnameDL(rs.getString(4));
                    referee.setPassword(rs.getString(5));
                    referee.setIgnored(rs.getBoolean(6));
                    referee.setRefereeAcronym(rs.getString(10));
                    referee.setEmail(rs.getString(11));
                    referee.setPanel(rs.getString(12).charAt(0));
                    referee.setChair(rs.getBoolean(13));
                    // Column 15, pr_flag, is never read; it affects only the order of the rows.
                    referee.setOpcSubpanel(rs.getInt(14));
                }
                referee.setPeriod(rs.getInt(7));
                referee.setCountryCode(rs.getString(8));
                referee.setAffiliation(rs.getString(9));
            }
            referees = new OpcReferee[v.size()];
            v.copyInto(referees);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return referees;
    }

    /** The referees rated on the runs of the programme, the primary one first. */
    public OpcReferee[] getReferees(ObsProgramme programme) {
        // ORDER BY pr_flag desc makes the first row belong to a referee who is primary on some run
        // of the programme. The vector keeps the order in which referees are first seen, so that
        // referee stays first; a referee with both a 0 row and a 1 row is placed by its 1 row.
        return (OpcReferee[]) getObjects(rated_sql + "AND " + dbTableRuns + ".programme_id = "
            + programme.getId() + " ORDER BY pr_flag desc\n\n");
    }

    public static OpcRefereeSql getOpcRefereeSql() {
        return singleton_;
    }
}
