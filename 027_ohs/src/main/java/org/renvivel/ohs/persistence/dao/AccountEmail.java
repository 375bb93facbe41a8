/*
 * Sends an email built from an account; failures surface as MailException.
 */
package org.renvivel.ohs.persistence.dao;

import org.renvivel.ohs.dfs.account.Account;
import org.springframework.mail.MailException;

public interface AccountEmail
{
	public void sendAccountEmail(Account account) throws MailException;

}
