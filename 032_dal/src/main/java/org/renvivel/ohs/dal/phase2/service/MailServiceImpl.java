/*
 * Builds a plain-text mail from the recipient, title and body plus the configured sender address,
 * logs it and passes it to the injected Spring MailSender. Both the mail sender and the sender
 * address come from setters, which must run before send is called.
 */
package org.renvivel.ohs.dal.phase2.service;

import org.apache.log4j.Logger;
import org.springframework.mail.MailSender;
import org.springframework.mail.SimpleMailMessage;

public class MailServiceImpl implements MailService {
	/** log for this class */
	private static final Logger LOG = Logger.getLogger(MailServiceImpl.class);

	private MailSender mailSender;
	private String from;

	public void send(String recipient, String title, String body) {
		SimpleMailMessage message = new SimpleMailMessage();
		message.setTo(recipient);
		message.setFrom(this.from);
		message.setSubject(title);
		message.setText(body);
		// The guard skips building the long log string when info logging is off; when on, the
		// whole body is written to the log.
		if (LOG.isInfoEnabled()) {
			LOG.info("sending mail to: " + recipient + ", from: " + this.from
					+ ", subject: " + title + ", body: " + body);
		}
		mailSender.send(message);
	}

	public void setMailSender(MailSender mailSender) {
		this.mailSender = mailSender;
	}

	public void setFrom(String from) {
		this.from = from;
	}

}
