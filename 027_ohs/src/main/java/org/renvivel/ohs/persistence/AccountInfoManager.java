/*
 * Keeps two sources of account data apart. Lookups by name or id with a password are passed
 * straight to the storage manager. The local cache is a directory of Java properties files,
 * written by writeLocalAccountInfo and read back by getAccountInfoFromLocalCache.
 * checkLocalAccountInfo tells whether a file exists before a read is tried. The cache directory is
 * created only by the first write.
 */
package org.renvivel.ohs.persistence;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.AccountInfo;

/**
 * Finds the account of a user: in the central database, through a storage
 * manager, or in the local cache of the accounts that have logged in on this
 * machine before. The local cache holds one file per username in the cache
 * directory (account id, username, activated and role flags; never the
 * password).
 */
public class AccountInfoManager {

    private static Logger stdlog_ = Logger.getLogger(AccountInfoManager.class);

    /** suffix of the local account files. */
    public static final String ACCOUNT_FILE_SUFFIX = ".account";

    private final StorageManager stMgr_;

    private final File cacheDir_;

    /**
     * @param stMgr the storage manager that reaches the central database
     * @param cacheDir the folder of the local cache
     */
    public AccountInfoManager(StorageManager stMgr, String cacheDir) {
        stMgr_ = stMgr;
        // The path is not checked here, so the directory may not exist until something is written.
        cacheDir_ = new File(cacheDir);
    }

    /**
     * The account with the given username, checked with his password, from
     * the central database; null when there is none.
     */
    public AccountInfo getAccountInfoFromCentralDB(String userName, String password)
        throws ObjectIOException {
        return stMgr_.getAccountInfo(userName, password);
    }

    /**
     * The account with the given id, checked with the password, from the
     * central database; null when there is none.
     */
    public AccountInfo getAccountInfoFromCentralDB(int accountId, String password)
        throws ObjectIOException {
        return stMgr_.getAccountInfo(accountId, password);
    }

    /** whether the local cache holds the account of the given username. */
    public boolean checkLocalAccountInfo(String userName) {
        // A null username returns false instead of looking for a file named "null.account".
        return userName != null && accountFile(userName).isFile();
    }

    /** the account of the given username in the local cache. */
    public AccountInfo getAccountInfoFromLocalCache(String userName) throws IOException {
        Properties p = new Properties();
        // Throws FileNotFoundException when the user has no cache file, so call
        // checkLocalAccountInfo first.
        InputStream in = new FileInputStream(accountFile(userName));
        try {
            p.load(in);
        } finally {
            in.close();
        }
        AccountInfo info = new AccountInfo();
        // parseInt throws NumberFormatException when the account.id key is missing or not a
        // number.
        info.setAccountId(Integer.parseInt(p.getProperty("account.id")));
        info.setUsername(p.getProperty("username"));
        // Boolean.valueOf gives false for a missing key or any text other than "true" in any case,
        // so a damaged file switches these flags off rather than failing.
        info.setActivated(Boolean.valueOf(p.getProperty("activated")).booleanValue());
        info.setEngineering(Boolean.valueOf(p.getProperty("engineering")).booleanValue());
        info.setOperations(Boolean.valueOf(p.getProperty("operations")).booleanValue());
        return info;
    }

    /** keep the account in the local cache (without its password). */
    public void writeLocalAccountInfo(AccountInfo info) throws ObjectIOException {
        Properties p = new Properties();
        p.setProperty("account.id", String.valueOf(info.getAccountId()));
        // Properties rejects null values with a NullPointerException, so the account must have a
        // username.
        p.setProperty("username", info.getUsername());
        p.setProperty("activated", String.valueOf(info.getActivated()));
        p.setProperty("engineering", String.valueOf(info.getEngineering()));
        p.setProperty("operations", String.valueOf(info.getOperations()));
        // mkdirs also creates missing parent folders; if the directory already exists, nothing is
        // created.
        if (!cacheDir_.exists() && !cacheDir_.mkdirs()) {
            throw new ObjectIOException("Cannot create local cache directory:\n" + cacheDir_);
        }
        try {
            // The file is named after the username as given, so writing again for the same user
            // replaces the earlier file.
            OutputStream out = new FileOutputStream(accountFile(info.getUsername()));
            try {
                p.store(out, "account of " + info.getUsername());
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new ObjectIOException(e, "Cannot write the account to the local cache");
        }
        stdlog_.debug("account " + info.getUsername() + " kept in " + cacheDir_);
    }

    /** forget the account of the given username in the local cache. */
    public void deleteLocalAccountInfo(String userName) {
        File f = accountFile(userName);
        // A missing file is not an error, and a failed delete is only logged, never thrown.
        if (f.exists() && !f.delete()) {
            stdlog_.warn("could not delete " + f);
        }
    }

    private File accountFile(String userName) {
        // A username of "obs1" maps to "obs1.account" inside the cache directory.
        return new File(cacheDir_, userName + ACCOUNT_FILE_SUFFIX);
    }
}
