/*
 * Mails one error report whose subject carries the environment and ticket number and whose body
 * lists the time, the ticket, each extra info entry and the stack trace. Any failure while
 * building or sending is caught and logged, so handle never throws back into ErrorHandler.
 */
package org.renvivel.ohs.core.error;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.mail.MailSender;
import org.springframework.mail.SimpleMailMessage;

public class MailNotificationAction implements ErrorHandlerAction {

	private static final Logger LOG = Logger.getLogger(MailNotificationAction.class);
	
	// injected dependencies
	private MailSender mailSender;
	private String environment;
	private String from;
	private String to;
	
	public void handle(Throwable exception, String ticketNumber, String timestamp, Map<String, String> additionalInfo) {
		try {
			SimpleMailMessage message = new SimpleMailMessage();
			message.setTo(to);
			message.setFrom(from);
			message.setSubject(environment + ": error " + ticketNumber);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Text is encoded with the platform charset and decoded again by baos.toString with
			// the same charset.
			baos.write(("time:          " + timestamp + "\n").getBytes());
			baos.write(("ticket number: " + ticketNumber + "\n").getBytes());
			if (additionalInfo != null) {
				for (String nextKey : additionalInfo.keySet()) {
					String nextValue = additionalInfo.get(nextKey);
					baos.write(nextKey.getBytes());
					baos.write(": ".getBytes());
					baos.write(nextValue.getBytes());
					baos.write("\n".getBytes());
				}
			}
			baos.write("stack trace: \n".getBytes());
			// Writes into the same buffer, so the trace follows the header lines.
			PrintStream printStream = new PrintStream(baos);
			exception.printStackTrace(printStream);
			message.setText(baos.toString());
			mailSender.send(message);
		}
		catch (Throwable ex) {
			// Caught here so that a mail failure cannot stop the remaining actions.
			LOG.error("failed to handle exception", ex);
		}
	}

	// dependency injection
	
	public void setMailSender(MailSender mailSender) {
		this.mailSender = mailSender;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

}
