/*
 * Mails a templated letter to each user selected in the view. actionPerformedImpl validates the
 * selection, builds a MailManagement from the phrs.mailConfig settings, loads every selected user
 * through the Login column and parses the Email column; any bad address cancels the batch with one
 * combined report. It then shows sendDataDialog for CC, subject and body, and for each user runs
 * the execOperationOnUser hook, fills the placeholders, posts the mail and resets that user's
 * accessed-letter flag for the cycle. The confirmed body is written back to the template file.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.javamail.MailManagement;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.phrs.common.LettersContainer;

/**
 * this action sends an email to the users selected in the view; it has an
 * additional hook method that can be overridden to perform specific
 * operations of subclasses
 */
public class SendLetterToUsers extends ActionSuperclass {

	private Cycle cycle_ = null;

	private JFrame parentComponent_ = null;

	protected DbbView view_ = null;

	private String templateKey_ = null;

	/**
	 * These three fields are built once in the constructor and reused by every run, so CC, subject
	 * and body edits persist between invocations of the action.
	 */
	JTextField email_ = null;

	JTextField subj_ = null;

	JTextArea body_ = null;

	private final static String rcsid = "$Id: SendLetterToUsers.java,v 1.15 2004/05/26 09:07:26 jdoe Exp $";

	protected static Logger stdlog_ = Logger
			.getLogger(SendLetterToUsers.class.getName());

	/**
	 * Placeholders replaced in the body for each user: %user% by the surname, %login% by the table
	 * id, %passwd% by the password.
	 */
	private static final String PASSWORD_WILD_CARD = "%passwd%";

	private static final String LOGIN_WILD_CARD = "%login%";

	private static final String USER_WILD_CARD = "%user%";

	public SendLetterToUsers(Cycle cycle, JFrame parent, DbbView view,
			String name, String template) {

		super(parent, name);

		setCycle(cycle);

		parentComponent_ = parent;

		templateKey_ = template;

		// Init email template
		email_ = new JTextField(OHSConfig.getInstance().getValue(
				"phrs.mailConfig.mail.recipientCC"));

		subj_ = new JTextField(OHSConfig.getInstance().getValue(
				"phrs.mailConfig.mail.subject"));

		// Initial body is the template file content, or null when that file cannot be read.
		String tempBody = getBody(template);

		body_ = new JTextArea(tempBody);

		view_ = view;

	}

	/**
	 * The template file name is looked up under templateKey in OHSConfig and resolved against the
	 * user config directory; a read error is logged and null returned.
	 */
	private String getBody(String templateKey) {

		String body = null;

		try {

			body = FileIOUtils
					.fileToString(OHSApplication.getOhsUserConfigDirPath()
							+ File.separator
							+ OHSConfig.getInstance().getValue(templateKey));

		} catch (IOException ioe) {
			stdlog_.error("Error reading File", ioe);
		}

		return body;

	}

	/**
	 * Overwrites the same file getBody reads, so the confirmed body becomes the starting text the
	 * next time the action is constructed; write errors are only logged.
	 */
	private void saveBody(String content) {

		try {

			FileIOUtils.stringToFile(content, OHSApplication
					.getOhsUserConfigDirPath()
					+ File.separator
					+ OHSConfig.getInstance().getValue(templateKey_));

		} catch (IOException ioe) {

			stdlog_.error("Error writing File", ioe);
		}

	} // end saveBody

	/**
	 * Returns null after showing a message when nothing is selected or the first index is greater
	 * than the row count; otherwise returns the selected row indices.
	 */
	protected int[] getValidRows() {

		int[] selrows = view_.getSelectedRows();

		if (selrows == null || selrows.length == 0
				|| selrows[0] > view_.getRows()) {
			JOptionPane.showMessageDialog(parentComponent_,
					"No rows selected");
			selrows = null;
			return selrows;
		}

		return selrows;
	}

	public void actionPerformedImpl(ActionEvent ev) {
		int[] selrows = getValidRows();

		if (selrows == null) {
			return;
		}

		// Show Busy Cursor
		Cursor old = parentComponent_.getCursor();
		parentComponent_.setCursor(Cursor
				.getPredefinedCursor(Cursor.WAIT_CURSOR));
		long id = -1;
		String failedProps = null;

		int numSuccess = 1;

		MailManagement mailin = null;

		try {

			// Mail settings must load before any user is looked up; on failure the action stops
			// with a message.
			mailin = new MailManagement(OHSConfig.getInstance().getSubConfig("phrs.mailConfig"));

		} catch (Exception e) {

			JOptionPane.showMessageDialog(parentComponent_,
					"Wrong email configuration phrs.mailConfig");
			stdlog_.error("Error: ", e);
			return;
		} finally {
			// Reverted here, so the wait cursor covers only the mail setup, not the lookups or the
			// sending.
			parentComponent_.setCursor(old);
		}

		Set usereMailCC = new HashSet();

		StringBuffer allErrors = new StringBuffer();

		for (int i = 0; i < selrows.length; i++) {
			EsoUser user = null;
			id = 0;

			// The Login column is read as an Integer and used as the table id for the user lookup.
			long dbid = ((Integer) view_.getValueAt(selrows[i], "Login"))
					.longValue();

			stdlog_.debug(" DB id " + dbid);

			try {

				user = (EsoUser) OpcDbaseMgr.getInstance().getObj(
						Config.getCfg().tableToUniqueId(dbid,
								EsoUser.class),
						EsoUser.class);

			} catch (Exception e) {

				// A missing user ends the whole action before any mail is sent.
				JOptionPane.showMessageDialog(parentComponent_,
						"user having id " + dbid + " not found ");
				stdlog_.error("Error: ", e);
				return;

			} finally {
				parentComponent_.setCursor(old);
			}

			String emailString = (String) (view_.getValueAt(selrows[i], "Email"));

			InternetAddress newEmail = null;

			try {
				newEmail = new InternetAddress(emailString);
			} catch (AddressException ae) {

				// Bad addresses are collected instead of shown one by one, so they all appear in a
				// single message.
				allErrors.append("User '" + user.getSurnameDL()
						+ "' with id " + dbid + ":wrong format for email '"
						+ emailString + "'\n");

				stdlog_.error(" Error : ", ae);

			} finally {
				parentComponent_.setCursor(old);
			}

			// Added even when parsing failed; such a batch is rejected just below, before anything
			// is sent.
			usereMailCC.add(new LettersContainer(newEmail, user));

		} // end for

		// Any address error cancels the send for every selected user.
		if (allErrors.length() > 0) {

			JOptionPane.showMessageDialog(parentComponent_, allErrors
					.toString()
					+ " Please fix it from ViewPro. ");
			return;

		}

		// The dialog must be confirmed; confirming also saves the body to the template file.
		if (sendDataDialog(parentComponent_) && mailin != null) {

			Iterator emailIt = usereMailCC.iterator();

			InternetAddress[] emailCC = null;

			try {

				// The CC text is a comma separated list; one malformed address cancels the whole
				// send.
				emailCC = InternetAddress.parse(email_.getText());

			} catch (AddressException ae) {

				JOptionPane.showMessageDialog(parentComponent_,
						"CC address wrong: " + email_.getText());
				stdlog_.error("Error: ", ae);
				return;

			} finally {
				parentComponent_.setCursor(old);
			}

			// HashSet iteration order is unspecified, so users are not mailed in selection order.
			while (emailIt.hasNext()) {

				LettersContainer lc = (LettersContainer) emailIt.next();

				EsoUser user = lc.getUser();

				// The hook runs before the mail is posted and whether or not posting succeeds.
				execOperationOnUser(user);

				InternetAddress[] emailAddress = new InternetAddress[1];

				emailAddress[0] = lc.getEmail();

				// Example: a body of Dear %user%, login %login% for a user with surname Ray and
				// table id 42 becomes Dear Ray, login 42.
				String bodyStr = StringUtils.replace(body_.getText(),
						USER_WILD_CARD, user.getSurnameDL());

				String bodyStr2 = StringUtils.replace(bodyStr, LOGIN_WILD_CARD,
						String.valueOf(user.getTableId()));

				String bodyStr3 = StringUtils.replace(bodyStr2,
						PASSWORD_WILD_CARD, user.getPassword());

				// log the body without the password filled in
				stdlog_.debug(bodyStr2);

				try {

					// Each mail has a single To address plus the shared CC list.
					mailin.postTextPlainMail(emailAddress, emailCC, subj_
							.getText(), bodyStr3);

					// reset accessed_letter flag

					user.getAffiliation(getCycle().getCycleId())
							.setAccessedLetter(0L);

					// The flag reset is stored only after a successful send; a storage failure is
					// shown without stopping the loop.
					try {

						OpcDbaseMgr.getInstance()
								.updateObj(
										user,
										EsoUser.class);

					} catch (Exception e) {
						stdlog_.error(e);
						JOptionPane
								.showMessageDialog(parentComponent_,
										"Error resetting accessed_letter flag. "
												+ e.getMessage());
					}

				} catch (MessagingException me) {
					// A send failure skips the flag reset for this user, and the loop goes on with
					// the next one.
					stdlog_.error(me);
					JOptionPane.showMessageDialog(parentComponent_,
							"Error Sending email. " + me.getMessage());
				}

			} // end while

		}

	}

	/**
	 * Empty hook for subclasses, called once per user inside the send loop.
	 */
	protected void execOperationOnUser(EsoUser user) {
	}

	/**
	 * Lays out CC and subject fields in a two by two grid above the scrolled body, shows them in a
	 * SimpleInputDialog, and treats user choice 0 as confirmation: the body is saved and true
	 * returned, any other choice returns false.
	 */
	protected boolean sendDataDialog(JFrame parent) {

		JPanel cp = new JPanel();
		cp.setBorder(new EtchedBorder());
		cp.setLayout(new BoxLayout(cp, BoxLayout.Y_AXIS));
		JPanel panel1 = new JPanel();
		panel1.setLayout(new GridLayout(2, 2));
		panel1.add(new JLabel(" Enter CC  (comma separated adresses)"));

		panel1.add(email_);

		panel1.add(new JLabel(" Enter Subject     "));

		panel1.add(subj_);

		JPanel panelBody = new JPanel();
		panelBody.setLayout(new BoxLayout(panelBody, BoxLayout.X_AXIS));

		JScrollPane scrollPane = new JScrollPane(body_);

		scrollPane
				.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setPreferredSize(new Dimension(500, 250));
		scrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createCompoundBorder(BorderFactory.createTitledBorder("Body"),
						BorderFactory.createEmptyBorder(5, 5, 5, 5)),
				scrollPane.getBorder()));

		panelBody.add(scrollPane);

		cp.add(panel1);

		cp.add(panelBody);

		SimpleInputDialog sid = new SimpleInputDialog(parentComponent_,
				"Enter email", getName(), null, new Component[] { cp });
		sid.show();

		stdlog_.debug("SimpleInputDialog show");

		if (sid.getUserChoice() == 0) {

			// save Body
			saveBody(body_.getText());

			return true;
		} else {

			return false;
		}

	}

	private void setCycle(Cycle cycle) {
		cycle_ = cycle;
	}

	private Cycle getCycle() {
		return cycle_;
	}
}
