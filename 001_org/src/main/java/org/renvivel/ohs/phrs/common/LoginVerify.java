/*
 * Lets a user into a desktop tool by showing a login and password dialog, checking the pair
 * against the user and role tables of a configured database, and keeping the accepted login name
 * in a file in the user's home. stdLoginCheck drives the loop: it prefills the login from
 * readLoginFile, calls verify for each try, and on success calls saveLoginFile and returns the
 * instance. isUserInRole then answers from the roles that instance holds. verify builds a pooled
 * connection from configuration values on every call and keeps no state between calls.
 */
package org.renvivel.ohs.phrs.common;

import java.awt.Component;
import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.Encrypt;
import org.renvivel.ohs.core.utilities.OHSConfig;

/**
 * The login of the Phase 1 tools (ViewPRO, PanelTool, CycleTool, ViewSchedule).
 * A user is let in when the Phase 1 database knows the login with that password
 * (users_view) and grants it at least one of the roles the tool asks for
 * (eso_users_roles). The login name that was let in is kept in the user's
 * login file, so the next start offers it; resetLoginFile forgets it. The
 * password is asked each time and never kept.
 */
public class LoginVerify {

    private static Logger stdlog_ = Logger.getLogger(LoginVerify.class);

    /** The file, in the user's home, that keeps the last login name let in. */
    static final String LOGIN_FILE = ".phrs.login";

    /**
     * Both %s are replaced by the database name before the statement is prepared, so the tables
     * are named as database..table, and login and password go in as bound parameters. A row comes
     * back for each distinct role of a user whose login and password both match. A wrong password,
     * an unknown login and a user without roles therefore all give no rows.
     */
    private static final String ROLES_SQL =
        "SELECT DISTINCT r.letters_role FROM %s..eso_users_roles r, %s..users_view u"
        + " WHERE u.login = ? AND u.password = ? AND r.login = u.login";

    private final String login_;
    /**
     * Holds only roles that the database granted and the caller asked for, never the user's other
     * roles.
     */
    private final Set roles_;

    private LoginVerify(String login, Set roles) {
        login_ = login;
        roles_ = roles;
    }

    /**
     * Lets the user in: asks login (the saved one offered) and password until
     * the database accepts them. Cancel ends the program.
     */
    public static LoginVerify stdLoginCheck(String title, Component parent, String[] roles) {
        JTextField loginField = new JTextField(readLoginFile(), 15);
        JPasswordField passwordField = new JPasswordField(15);
        JPanel panel = new JPanel(new GridLayout(2, 2));
        panel.add(new JLabel("Login:"));
        panel.add(loginField);
        panel.add(new JLabel("Password:"));
        panel.add(passwordField);
        for (;;) {
            // The password is cleared before every round, so a refused one is not shown again,
            // while the login text stays as typed.
            passwordField.setText("");
            int answer = JOptionPane.showConfirmDialog(parent, panel, title,
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
            // Any answer other than OK, including closing the dialog, ends the whole JVM with
            // status 0 instead of returning.
            if (answer != JOptionPane.OK_OPTION) {
                System.exit(0);
            }
            String login = loginField.getText().trim();
            String password = new String(passwordField.getPassword());
            try {
                // A null result means refused; the loop then shows the reason and asks again.
                LoginVerify lv = verify(login, password, roles);
                if (lv != null) {
                    // The name is saved only after the database accepted it.
                    saveLoginFile(login);
                    return lv;
                }
                JOptionPane.showMessageDialog(parent,
                        "Login refused: wrong login or password, or none of the roles "
                        + join(roles) + ".", title, JOptionPane.ERROR_MESSAGE);
            } catch (SQLException ex) {
                // A database failure does not end the loop: it is logged and shown, and the dialog
                // is offered again.
                stdlog_.error("Login check failed", ex);
                JOptionPane.showMessageDialog(parent, "Cannot check the login: "
                        + ex.getMessage(), title, JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Asks the Phase 1 database for the roles of login with password; returns
     * null when the password is wrong or the user holds none of roles.
     */
    static LoginVerify verify(String login, String password, String[] roles) throws SQLException {
        OHSConfig config = OHSConfig.getInstance();
        String db = config.getValue("phrs.phase1.database");
        // With driver D, server S and database B the URL is D:S/B; B is also the prefix of the
        // table names in the query.
        String url = config.getValue("phrs.database.driver") + ":"
            + config.getValue("phrs.database.server") + "/" + db;
        ConnectionPool pool = ConnectionPool.getPool();
        // The configured password is kept encrypted and is decrypted just for this call.
        Connection con = pool.acquireConnection(url, config.getValue("phrs.database.userid"),
                Encrypt.deCrypt(config.getValue("phrs.database.password")));
        try {
            PreparedStatement stmt = con.prepareStatement(ROLES_SQL.replaceAll("%s", db));
            try {
                stmt.setString(1, login);
                stmt.setString(2, password);
                ResultSet rs = stmt.executeQuery();
                Set granted = new HashSet();
                while (rs.next()) {
                    String role = rs.getString(1);
                    for (int i = 0; i < roles.length; i++) {
                        // The database value is trimmed first so trailing blanks do not stop a
                        // match, and a null role matches nothing. For asked roles visas and
                        // visasReadOnly and granted rows visas and editComment, only visas is
                        // kept.
                        if (roles[i].equals(role == null ? null : role.trim())) {
                            granted.add(roles[i]);
                        }
                    }
                }
                // An empty set becomes null, so callers need only test for null.
                return granted.isEmpty() ? null : new LoginVerify(login, granted);
            } finally {
                stmt.close();
            }
        } finally {
            // The connection goes back to the pool even when the query throws, after the statement
            // has been closed.
            pool.releaseConnection(con);
        }
    }

    /**
     * Exact, case-sensitive test against the roles kept by verify.
     */
    public boolean isUserInRole(String role) {
        return roles_.contains(role);
    }

    /** Forgets the saved login: the next start asks again. */
    public static void resetLoginFile() {
        File f = loginFile();
        // A file that does not exist is no error, and a failed delete is only logged.
        if (f.exists() && !f.delete()) {
            stdlog_.warn("Cannot delete " + f);
        }
    }

    static File loginFile() {
        // user.home is read on every call, so changing that property moves the file.
        return new File(System.getProperty("user.home"), LOGIN_FILE);
    }

    /**
     * Gives the trimmed first line of the file, or an empty string when the file cannot be read,
     * is empty or fails while reading; the dialog then starts with an empty login field.
     */
    private static String readLoginFile() {
        File f = loginFile();
        if (!f.canRead()) {
            return "";
        }
        try {
            BufferedReader in = new BufferedReader(new FileReader(f));
            try {
                String login = in.readLine();
                return login == null ? "" : login.trim();
            } finally {
                in.close();
            }
        } catch (IOException ex) {
            stdlog_.warn("Saved login not read: " + ex.getMessage());
            return "";
        }
    }

    private static void saveLoginFile(String login) {
        try {
            // The file is overwritten with a single line; a failure is only logged and does not
            // undo the login.
            PrintWriter out = new PrintWriter(new FileWriter(loginFile()));
            out.println(login);
            out.close();
        } catch (IOException ex) {
            stdlog_.warn("Cannot save the login: " + ex.getMessage());
        }
    }

    private static String join(String[] roles) {
        // Puts ", " before every item but the first: {"a", "b"} gives "a, b", and an empty array
        // gives "".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < roles.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(roles[i]);
        }
        return sb.toString();
    }
}
