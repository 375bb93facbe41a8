/*
 * Keeps a username-to-password map that is loaded from a text file in the folder named by the
 * CACHE.DIRECTORY setting, and rewrites the whole file on every change. The map's order matters:
 * each update rebuilds it with the updated user first, so the first key is always the last-used
 * username. Each file line holds a username and the PasswordEncrypter.encrypt output, read back
 * through decrypt. getPasswordFor reloads the map whenever the file's modification time is newer
 * than the time seen at the last load, so separate instances sharing the file stay in step.
 */
package org.renvivel.ohs.p2pp.gui.springrc.security;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Formatter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.dal.utils.encryption.PasswordEncrypter;

/**
 * Cookie stored in a Flat File.
 */
public class RememberMeCookieFile
{
	private static final Logger LOG = Logger
			.getLogger(RememberMeCookieFile.class);

	/**
	 * Insertion order is kept on purpose, because getLastUsedUsername reads the first key.
	 */
	private Map<String, String> usernamePasswords = new LinkedHashMap<String, String>();

	private long lastUpdateTime; // timestamp of the last time the usernamePasswords variable was updated.

	public RememberMeCookieFile()
	{
		loadUsernamePasswords();
	}

	private void loadUsernamePasswords()
	{
		try
		{
			File cookieFile = getCookieFile();
			// File.lastModified gives 0 for a missing file, so a file created later always counts
			// as newer and triggers a reload.
			lastUpdateTime = cookieFile.lastModified();
			String encodedPassword;
			if (cookieFile.exists())
			{
				Scanner fileScanner = new Scanner(cookieFile);
				// Tokens are read in pairs. An odd token count makes next() throw
				// NoSuchElementException, which is logged as a corrupt file, and pairs read before
				// that point stay in the map.
				while (fileScanner.hasNext())
				{
					String username = fileScanner.next();
					encodedPassword = fileScanner.next();
					LOG.debug("user: "+username);
					// Entries are added into the current map rather than a fresh one. A repeated
					// username replaces the password but keeps its earlier position.
					usernamePasswords.put(username, PasswordEncrypter
							.decrypt(encodedPassword));
				}
				fileScanner.close();
			}
		}
		catch (FileNotFoundException ex)
		{
			LOG.info("cookie file doesn't exist", ex);
		}
		catch (NoSuchElementException ex)
		{
			LOG.warn("corrupt cookie file.");
		}
		catch (Exception ex)
		{
			LOG.error(ex.getMessage(), ex);
		}
	}

	public void updateUsernamePassword(String username, String password)
	{
		if (LOG.isDebugEnabled())
			LOG.debug("-> updateUsernamePassword(" + username + ")");
		Formatter formatter = null;
		try
		{
			// The updated user goes in first and the rest follow in their old order, so {a, b, c}
			// updated with b becomes {b, a, c}.
			Map<String, String> newUsernamePasswords = new LinkedHashMap<String, String>();
			newUsernamePasswords.put(username, password);
			usernamePasswords.remove(username);
			newUsernamePasswords.putAll(usernamePasswords);
			usernamePasswords = newUsernamePasswords;
			formatter = new Formatter(
					new FileOutputStream(getCookieFile(), false));
			for (Map.Entry<String, String> nextEntry : usernamePasswords
					.entrySet())
			{
				formatter.format("%s %s%n", nextEntry.getKey(), PasswordEncrypter
						.encrypt(nextEntry.getValue()));
			}
			// Formatter does not throw on write failures; ioException() is the only way to see
			// them.
			if (formatter.ioException() != null)
			{
				LOG.error(formatter.ioException(), formatter.ioException());
			}
		}
		catch (Exception e)
		{
			LOG.error(e, e);
		}
		finally
		{
			if (formatter != null)
				formatter.close();
		}
		if (LOG.isDebugEnabled())
			LOG.debug("<- updateUsernamePassword");
	}

	private static File getCookieFile()
	{
		String homeDir = Configuration.getStringParam("CACHE.DIRECTORY").getValue();
		return new File(homeDir, ".rememberMeP2PP.txt");
	}

	public String getLastUsedUsername()
	{
		Iterator<String> iter = usernamePasswords.keySet().iterator();
		// Returns null when no user is stored.
		return iter.hasNext() ? iter.next() : null;
	}

	public String getPasswordFor(String enteredUsername)
	{
		File file = getCookieFile();

		// lastUpdateTime is not changed by updateUsernamePassword, so the first lookup after a
		// write reloads the file.
		if (file == null || file.lastModified() > lastUpdateTime)
		{
			// need to refresh map
			loadUsernamePasswords();			
		}
		String decodedPassword = usernamePasswords.get(enteredUsername);
		if (decodedPassword != null)
		{
			// making last-used in this map. This is done for the sake of greater experience.
			if(!enteredUsername.equals(getLastUsedUsername())) {				
				updateUsernamePassword(enteredUsername, decodedPassword);// this will make the last-used username in the file
			}
			// Pads with spaces to at least 16 characters, so "abc" becomes "abc" plus 13 spaces
			// and longer values are unchanged. Callers that compare passwords trim the value
			// first.
			decodedPassword = StringUtils.rightPad(decodedPassword, 16);
		}
		return decodedPassword;
	}

	public void rename(String oldUsername, String newUsername)
	{
		if (LOG.isDebugEnabled())
			LOG.debug("-> rename(" + oldUsername + ", " + newUsername
					+ ")");
		String passwd = usernamePasswords.get(oldUsername);
		usernamePasswords.remove(oldUsername);
		usernamePasswords.put(newUsername, passwd);
		// Moves newUsername to the front of the map and rewrites the file.
		updateUsernamePassword(newUsername, passwd);
		if(LOG.isDebugEnabled())			LOG.debug("<- rename");
	}

}
