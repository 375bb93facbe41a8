/*
 * Runs MailManagement against a minimal SMTP listener on a loopback port and checks the subject,
 * body and envelope addresses that arrive. A second test checks that a null configuration is
 * refused. The listener thread starts in its own constructor and records a single conversation.
 * The test joins that thread before reading what it stored.
 */
package org.renvivel.ohs.core.utilities.javamail;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import javax.mail.Session;

import org.junit.Test;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.Paramfile;
import org.renvivel.ohs.core.utilities.ObjectIOException;

public class MailManagementTest {

    /** Accepts one SMTP conversation on a loopback port and keeps what the client sent. */
    static class OneMailListener extends Thread {
        /**
         * Bound to port 0 with a backlog of 1, so the system picks a free port; the test hands
         * that port to JavaMail.
         */
        final ServerSocket server;
        /**
         * Holds the message lines between DATA and the lone dot. If the listener fails, the
         * exception text is appended here, so it shows up in the assertion message.
         */
        final StringBuffer data = new StringBuffer();
        /**
         * Holds every other command line, such as MAIL FROM and RCPT TO, which carry the addresses
         * in angle brackets.
         */
        final StringBuffer envelope = new StringBuffer();

        OneMailListener() throws Exception {
            server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            // As a daemon thread it does not keep the JVM alive if no client ever connects.
            setDaemon(true);
            start();
        }

        public void run() {
            try (Socket s = server.accept()) {
                // SMTP commands are ASCII, and readLine strips the CRLF the client sends.
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
                PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "US-ASCII"));
                reply(out, "220 localhost");
                String line;
                while ((line = in.readLine()) != null) {
                    String cmd = line.toUpperCase();
                    if (cmd.startsWith("DATA")) {
                        reply(out, "354 go on");
                        // The lone dot ends the message. If the stream closes first, readLine
                        // gives null, and the exception that follows is recorded in data.
                        while (!(line = in.readLine()).equals(".")) {
                            data.append(line).append('\n');
                        }
                        reply(out, "250 ok");
                    } else if (cmd.startsWith("QUIT")) {
                        reply(out, "221 bye");
                        break;
                    } else {
                        envelope.append(line).append('\n');
                        reply(out, "250 ok");
                    }
                }
            } catch (Exception e) {
                data.append("listener failed: ").append(e);
            }
        }

        private static void reply(PrintWriter out, String s) {
            // Each reply ends in CRLF as SMTP requires. It is flushed at once because the client
            // waits for it before sending more.
            out.print(s + "\r\n");
            out.flush();
        }
    }

    /**
     * Gives the mail settings as parameter entries. The port is not among them; it comes from the
     * default session the test creates first.
     */
    private static OHSConfig mailConfig(String host) throws Exception {
        OHSConfig config = new OHSConfig();
        config.addParamData(new Paramfile(new StringReader(
                "mail.smtp.host \"" + host + "\";\n"
                + "mail.transport.protocol \"smtp\";\n"
                + "mail.host \"" + host + "\";\n"
                + "mail.user \"ohs\";\n"
                + "mail.from \"ohs@localhost\";\n"
                + "mail.debug \"false\";\n")));
        return config;
    }

    @Test
    public void reminderMailReachesTheSmtpServer() throws Exception {
        OneMailListener listener = new OneMailListener();
        // The mailer takes JavaMail's default session: made here first, it carries the port.
        Properties p = new Properties();
        p.put("mail.smtp.host", "127.0.0.1");
        p.put("mail.smtp.port", String.valueOf(listener.server.getLocalPort()));
        Session.getDefaultInstance(p, null);

        MailManagement mailer = new MailManagement(mailConfig("127.0.0.1"));
        mailer.postTextPlainMail("jdoe@localhost", "archive@localhost", "Reminder", "Dear jdoe,\nyour material is due.");
        // Waits up to ten seconds for the QUIT exchange to end the listener. The socket is then
        // closed in case no client ever connected.
        listener.join(10000);
        listener.server.close();

        String mail = listener.data.toString();
        assertTrue(mail, mail.contains("Subject: Reminder"));
        assertTrue(mail, mail.contains("Dear jdoe,"));
        String env = listener.envelope.toString();
        assertTrue(env, env.contains("<jdoe@localhost>"));
        assertTrue(env, env.contains("<archive@localhost>"));
    }

    @Test
    public void configWithoutMailSettingsIsRefused() throws Exception {
        try {
            // The cast selects the OHSConfig constructor for the null argument.
            new MailManagement((OHSConfig) null);
            fail("a null configuration must be refused");
        } catch (ObjectIOException expected) {
        }
    }
}
