/*
 * Implements the same mail contract but sends every message to the configured test recipient,
 * keeping the intended address only in the subject. The mail sender, sender address and test
 * recipient all come from setters, which must run before send is called.
 */
package org.renvivel.ohs.dal.phase2.service;

import org.springframework.mail.MailSender;
import org.springframework.mail.SimpleMailMessage;

/**
 * all emails are sent to a single test email address
 */
public class MailServiceTestImpl implements MailService {

	private MailSender mailSender;
	private String from;
	private String testRecipient;

	public void send(String recipient, String title, String body) {
		SimpleMailMessage message = new SimpleMailMessage();
		message.setTo(this.testRecipient);
		message.setFrom(this.from);
		// For example, recipient "a" with title "Hi" gives the subject "[originally to: a] Hi".
		message.setSubject("[originally to: " + recipient + "] " + title);
		message.setText(body);
		mailSender.send(message);
	}

	public void setMailSender(MailSender mailSender) {
		this.mailSender = mailSender;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setTestRecipient(String testRecipient) {
		this.testRecipient = testRecipient;
	}

}
