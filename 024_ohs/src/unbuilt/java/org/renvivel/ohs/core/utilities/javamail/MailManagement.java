/*
 * Builds and sends plain-text e-mails and e-mails with a file attached, using JavaMail. Session
 * settings are kept in one Properties object, either given directly or read from an OHSConfig.
 * Each send creates a fresh Session from those settings, so setMailProperties or a constructor
 * must run first. The methods that take address strings parse them and delegate to the
 * InternetAddress[] forms. Those set the recipients and pass to sendTextMsg, which adds the
 * subject and body before Transport.send. The OHSConfig constructor also stores the first FROM
 * address for the overload that takes only a subject and a body.
 */
package org.renvivel.ohs.core.utilities.javamail;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.OHSConfig;

/**
 * wrapper around javamail API to send emails
 */
public class MailManagement {

	/**
	 * Property: address taken from the FROM property, used as recipient by
	 * postTextPlainMail(subject, msg)
	 */
	private InternetAddress recipientFROM_;

	/**
	 * RCS revision identifier
	 */
	private static final String rcsid = "$Id: MailManagement.java,v 1.6 2004/11/17 18:54:27 jdoe Exp $";

	/**
	 * Logger for this class
	 */
	protected static Logger stdlog_ = Logger.getLogger(MailManagement.class);

	/**
	 * the properties used to create a mail session
	 */
	private Properties props_;

	/**
	 * Default constructor
	 * 
	 */
	public MailManagement() {

	}

	/**
	 * constructor to create mail properties to be used get a session to send
	 * emails
	 */
	public MailManagement(String smtpHost, String transport, String host,
			String user, String from, String debug) {
		// Only stores the session properties; no connection is made until a message is sent.
		setMailProperties(smtpHost, transport, host, user, from, debug);

	}

	/**
	 * set the Mail properties to be used get a session
	 * 
	 * @param smtpHost
	 *            smtp host you want to send email messages to
	 */
	public void setMailProperties(String smtpHost, String transport,
			String host, String user, String from, String debug) {
		// get props to configure default mail session
		props_ = new Properties();

		// A string representing the name of the outgoing mail (SMTP)
		// server.
		stdlog_.debug("smtpHost " + smtpHost);
		// Properties is a Hashtable, so put throws NullPointerException for a null value; every
		// argument must therefore be non-null.
		props_.put("mail.smtp.host", smtpHost);

		// A string representing the transport protocol to use
		props_.put("mail.transport.protocol", transport);

		// No send method here sets a From header, so the sender comes only from these session
		// properties.
		props_.put("mail.host", host);
		props_.put("mail.user", user);
		props_.put("mail.from", from);
		props_.put("mail.debug", debug);
		
		stdlog_.debug("mail props  " + props_);
	}

	/**
	 * set SmtpHost
	 * 
	 * @param smtpHost
	 *            smtp host you want to send email messages to
	 */
	public void setSmtpHost(String smtpHost) {
		// get props to configure default mail session
		props_ = new Properties();
		// Replaces the whole property set, so any transport, host, user, from or debug value set
		// earlier is lost.
		props_.put("mail.smtp.host", smtpHost);
	}

	/**
	 * constructor to create mail properties from the configuration object
	 */
	public MailManagement(OHSConfig env) throws Exception {

		// Fails before any parsing when no configuration object is given.
		if (env == null)
			throw new Exception("The OHSConfig obj  is null");

		// InternetAddresses from Strings
		InternetAddress[] iadressesFROM = null;

		iadressesFROM = InternetAddress.parse(env.getValue("mail.from"));
		if (iadressesFROM.length > 0) {
			recipientFROM_ = iadressesFROM[0];
		} // if

		// The same mail.from value is also placed in the session properties.
		setMailProperties(env.getValue("mail.smtp.host"), env
				.getValue("mail.transport.protocol"), env
				.getValue("mail.host"), env.getValue("mail.user"), env
				.getValue("mail.from"), env.getValue("mail.debug"));

	}

	/**
	 * Post an email for a plain text.
	 * 
	 * @param to
	 *            - the recipient of the email in the form:
	 * 
	 * <em>user1@host1.example</em> or <em>User &lt;user1@host1.example&gt;</em>
	 *  
	 */

	public Message postTextPlainMail(String to, String cc, String subject,
			String msg) throws MessagingException {
		//create the InternetAddress array
		InternetAddress[] recipientTO = InternetAddress.parse(to);
		// A malformed TO or CC list throws AddressException before any message is built.
		InternetAddress[] recipientCC = InternetAddress.parse(cc);
		return postTextPlainMail(recipientTO, recipientCC, subject, msg);
	}

	/**
	 * send the message.
	 * 
	 * @param message
	 *            The message to send
	 *  
	 */
	protected void sendMsg(Message message) throws MessagingException {
		// send the thing off
		stdlog_.debug(message);
		// Transport.send connects using the message's own session, so the mail.smtp.host set
		// earlier decides which server is used.
		Transport.send(message);
	}

	/**
	 * posts a plain text message only adressed to the FROM property
	 * 
	 * @param subject
	 *            - the subject of the message
	 * @param msg
	 *            - the body of the email.
	 *  
	 */

	public Message postTextPlainMail(String subject, String msg)
			throws MessagingException {

		// creates a mail session
		Session session = Session.getInstance(props_, null);
		Message message = new MimeMessage(session);
		// recipientFROM_ is set only by the OHSConfig constructor.
		message.setRecipient(Message.RecipientType.TO, recipientFROM_);

		sendTextMsg(subject, msg, message);

		return message;
	}

	/**
	 * posts a plain text message
	 * 
	 * @param toRecipients
	 *            - the recipients of the email in the form:
	 * <em>user1@host1.example</em> or <em>User &lt;user1@host1.example&gt;</em>
	 * @param ccRecipients
	 *            - the cc recipients of the email
	 *  
	 */

	public Message postTextPlainMail(InternetAddress[] toRecipients,
			InternetAddress[] ccRecipients, String subject, String msg)
			throws MessagingException {

		Session session = Session.getInstance(props_, null);
		Message message = new MimeMessage(session);

		// Null arrays are rejected before any header is set; an empty array is accepted.
		if (toRecipients == null || ccRecipients == null)
			throw new MessagingException("The recipient or the cc is null");

		// set the TO field list
		message.setRecipients(Message.RecipientType.TO, toRecipients);
		// set the CC field
		message.setRecipients(Message.RecipientType.CC, ccRecipients);

		sendTextMsg(subject, msg, message);

		return message;
	}

	/**
	 * Works like the four-argument overload and adds BCC recipients; only the TO and CC arrays are
	 * checked for null.
	 */
	public Message postTextPlainMail(InternetAddress[] toRecipients,
			InternetAddress[] ccRecipients, InternetAddress[] bccRecipients,
			String subject, String msg) throws MessagingException {

		// creates a mail session
		Session session = Session.getInstance(props_, null);
		Message message = new MimeMessage(session);

		if (toRecipients == null || ccRecipients == null)
			throw new MessagingException("The recipient or the cc is null");

		// set the TO field list
		message.setRecipients(Message.RecipientType.TO, toRecipients);
		// set the CC field
		message.setRecipients(Message.RecipientType.CC, ccRecipients);
		// set the BCC field
		message.setRecipients(Message.RecipientType.BCC, bccRecipients);

		sendTextMsg(subject, msg, message);

		return message;
	}

	/**
	 * private methods to set the body of the text mail and send
	 * 
	 * @param subject
	 * @param msg
	 * @param message
	 * @exception MessagingException
	 */
	private void sendTextMsg(String subject, String msg, Message message)
			throws MessagingException {

		// Shared tail of the plain-text overloads, so callers must set the recipients first.
		message.setSubject(subject);

		// set body message
		if (msg == null)
			msg = "";
		// A null body is turned into an empty string, so setContent always receives a String as
		// text/plain.
		message.setContent(msg, "text/plain");

		// send the message
		sendMsg(message);

	}

	/**
	 * post an email with an attachement file
	 * 
	 * @param to
	 *            The recipient of the email in the form:
	 * <em>user1@host1.example</em> or <em>User &lt;user1@host1.example&gt;</em>
	 * @param subject -
	 *            the subject of the email.
	 * @param msg -
	 *            The text of the message
	 * @param file -
	 *            the file to attach
	 * @exception MessagingException
	 *  
	 */
	public void sendFile(String to, String subject, String msg, File file)
			throws MessagingException {
		// Logs the recipient, subject and file path at info level before anything can fail.
		stdlog_.info("\n *** recipient *** \n" + to
				+ "\n *** subject *** \n" + subject
				+ "\n *** fileName *** \n" + file);

		// creates a mail session
		Session session = Session.getInstance(props_, null);
		MimeMessage message = new MimeMessage(session);

		InternetAddress[] toRecipients = null;

		// create the InternetAddress array
		try {
			// A parse failure is logged and then rethrown, so the caller still receives the
			// AddressException.
			toRecipients = InternetAddress.parse(to);
		} catch (AddressException e) {
			stdlog_.error("cannot parse address list " + to);
			stdlog_.error("", e);
			throw e;
		}

		// set the TO field list
		message.setRecipients(Message.RecipientType.TO, toRecipients);
		message.setSubject(subject);

		// create the message part
		MimeBodyPart messageBodyPart = new MimeBodyPart();
		// fill message
		messageBodyPart.setText(msg);

		// messageTextPart carries the attached file, while messageBodyPart carries the text.
		MimeBodyPart messageTextPart = new MimeBodyPart();

		// set attachment file
		FileDataSource fileSource = new FileDataSource(file);
		// FileDataSource reads the file only when the message is written out, so a missing file
		// shows up at send time.
		messageTextPart.setDataHandler(new DataHandler(fileSource));
		// The attachment is named with the file's base name, without its directory.
		messageTextPart.setFileName(fileSource.getName());

		// create multipart object and add messages
		Multipart multipart = new MimeMultipart();
		// The order of these calls fixes the MIME part order: the text comes first, then the file.
		multipart.addBodyPart(messageBodyPart);
		multipart.addBodyPart(messageTextPart);
		// add multipart to message
		message.setContent(multipart);
		// Only this method sets the sent date.
		message.setSentDate(new Date());

		// send the thing off
		Transport.send(message);
	}

}// MailManagement
