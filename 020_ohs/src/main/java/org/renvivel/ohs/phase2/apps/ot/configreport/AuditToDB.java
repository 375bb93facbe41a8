/*
 * Writes audit events as SQL insert rows built by string concatenation, and reads them back for a
 * time window. The four-argument record stores the application name and user name and looks up the
 * local host name, then delegates to the two-argument record, which logPushPull also uses. Those
 * two shorter calls reuse whatever values the last four-argument call left in the fields. Times
 * are stored as epoch milliseconds, and database failures are printed rather than thrown.
 */
package org.renvivel.ohs.phase2.apps.ot.configreport;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.dbase.phase2.Phase2SelectStmt;

public class AuditToDB implements AuditInterface {
    private String appname;
    private String username;
    /**
     * Stays "unknown" until a host lookup succeeds; a failed lookup leaves the previous value in
     * place.
     */
    private String hostname = "unknown";


    public void record(String title, String appname, String username, String description){
        this.appname = appname;
        this.username = username;
        try {
            this.hostname = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException exc){
            // empty
        }
        record(title, description);
    }

    public void logPushPull(String description) {
        record(AuditCategory.PUSH_PULL_FACTOR_CATEGORY.getName(), description);
    }

    /**
     * The date column gets the current epoch milliseconds, and description_long puts the host name
     * in front of the escaped description. A null appname or username is appended by StringBuilder
     * as the text null inside the quotes.
     */
    public void record(String title, String description){
        long currTime = System.currentTimeMillis();

        StringBuilder builder = new StringBuilder();
        builder.append(" insert into ").append(Phase2SelectStmt.auditTable).append(" (date, title, appname, username, description, description_long)\n values (");
        builder.append(currTime);
        builder.append(",'");
        builder.append(quoteSql(title));
        builder.append("','");
        builder.append(quoteSql(appname));
        builder.append("','");
        builder.append(quoteSql(username));
        builder.append("','");
        builder.append(TextUtils.quoteSqlString(description));
        builder.append("','");
        builder.append("Hostname:"+hostname+"\n Description: "+TextUtils.quoteSqlString(description));
        builder.append("')");
        try {
            DBdataHelper.getInstance().execUpdate(builder.toString());
        } catch (Exception theException){
            theException.printStackTrace();
        }
    }

    // Escapes a value for the SQL literal, leaving null as it is
    private static String quoteSql(String value) {
        return value == null ? null : TextUtils.quoteSqlString(value);
    }

    /**
     * Both bounds are inclusive and compared as epoch milliseconds, the same form record stores.
     * Each row has five columns, and the result is null if the read throws.
     */
    public String[][] reportByDate(Date start, Date end) {
        StringBuilder builder = new StringBuilder();
        builder.append(" select date, title, appname, username, description from auditData\n where date >= ");
        builder.append(start.getTime());
        builder.append("\n and date <= ");
        builder.append(end.getTime());

        String[][] recordEventArray = null;
        try {
            recordEventArray = DBdataHelper.getInstance().readMultipleStringArray(builder.toString(), 5);
        } catch (Exception theException){
            theException.printStackTrace();
        }
        return recordEventArray;
    }

}
