/*
 * Contract for sending one plain-text mail to a single recipient.
 */
package org.renvivel.ohs.dal.phase2.service;

public interface MailService {
	public void send(String recipient, String title, String body);
}
