/*
 * Wraps a pserver CVS repository for checkout, export, branch, tag, commit, update, log and diff
 * operations. Each public operation opens a fresh connection through getClient, which stores it in
 * the shared connection field. It then builds one netbeans CVS command, runs it with the shared
 * GlobalOptions and closes the connection through closeConnection, so calls on one instance must
 * not overlap. The cvsroot is split by parseCVSRoot into type, user, host and repository. The
 * workdir is both the client's local path and the base for module paths, while the console and the
 * private listeners receive the command events.
 */
package org.renvivel.ohs.core.utilities.cvsproxy;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;
import org.netbeans.lib.cvsclient.Client;
import org.netbeans.lib.cvsclient.admin.StandardAdminHandler;
import org.netbeans.lib.cvsclient.command.Builder;
import org.netbeans.lib.cvsclient.command.CommandAbortedException;
import org.netbeans.lib.cvsclient.command.CommandException;
import org.netbeans.lib.cvsclient.command.GlobalOptions;
import org.netbeans.lib.cvsclient.command.checkout.CheckoutCommand;
import org.netbeans.lib.cvsclient.command.commit.CommitCommand;
import org.netbeans.lib.cvsclient.command.diff.DiffCommand;
import org.netbeans.lib.cvsclient.command.diff.DiffInformation;
import org.netbeans.lib.cvsclient.command.export.ExportCommand;
import org.netbeans.lib.cvsclient.command.log.LogBuilder;
import org.netbeans.lib.cvsclient.command.log.LogCommand;
import org.netbeans.lib.cvsclient.command.log.LogInformation;
import org.netbeans.lib.cvsclient.command.tag.RtagCommand;
import org.netbeans.lib.cvsclient.command.tag.TagCommand;
import org.netbeans.lib.cvsclient.command.update.UpdateCommand;
import org.netbeans.lib.cvsclient.connection.AuthenticationException;
import org.netbeans.lib.cvsclient.connection.PServerConnection;
import org.netbeans.lib.cvsclient.event.CVSAdapter;
import org.netbeans.lib.cvsclient.event.FileInfoEvent;

/**
 * Current CVSRoot is now of the format :connectiontype:user@host:repository
 * 
 * Will only support the pserver connection type. 
 * 
 */

public class CvsProxy {

	/**
	 * Set by getClient and cleared by closeConnection; it holds at most one open connection per
	 * instance at a time.
	 */
	private PServerConnection connection;
	/**
	 * Parsed from the cvsroot but never consulted; getClient builds a PServerConnection whatever
	 * the type says.
	 */
	private String connectionType;
	private GlobalOptions globalOptions;
	private String host;
	/**
	 * Handed to setEncodedPassword, so it must already be in the pserver encoded form rather than
	 * plain text.
	 */
	private String password;
	private String repository;
	private String user;
	/**
	 * Local sandbox directory; setCurrentDir replaces it, which changes the base path for every
	 * later operation.
	 */
	private String workdir;
    /**
     * Registered as a listener on every client that getClient creates, so it sees the output of
     * each command.
     */
    private CvsConsole console;

	private static Logger stdlog = Logger.getLogger(CvsProxy.class);
	
	public CvsProxy(String cvsroot, 
		            String password, 
					String workdir,
                    CvsConsole console) throws CommandAbortedException,
											   AuthenticationException {
		// Parsing comes first, so a malformed cvsroot throws IllegalArgumentException before any
		// connection is tried.
		parseCVSRoot(cvsroot);
		this.password = password;
		this.workdir = workdir;
		this.console = console;
		globalOptions = new GlobalOptions();
		globalOptions.setCVSRoot(cvsroot);
		
		// Opening a connection here makes bad credentials or an unreachable host fail at
		// construction; a failure while closing it is only logged.
		getClient(password, workdir);
		try {
			closeConnection();
		} catch (IOException e) {
			stdlog.debug("Closing the initial connection failed: " + e.getMessage());
		}
	}

	public boolean checkout(String project) throws CommandAbortedException,
												   CommandException,
												   AuthenticationException,
												   java.io.IOException {
		
		Client client = getClient(password, workdir);
		
		// Recursive checkout of the whole project into the client's local path, the workdir.
		CheckoutCommand command = new CheckoutCommand(true, project);
		// With no builder, the server replies are not parsed into file information objects.
		command.setBuilder(null);
		// Prune directories (-P), so directories left empty after checkout are not created
		// locally.
		command.setPruneDirectories(true);

		boolean ret = client.executeCommand(command, globalOptions);
		closeConnection();
        
		return ret;
	}
	
   
	//Checkout specific version
	public boolean checkout(String project, String revision)
				throws CommandAbortedException,
					   CommandException,
					   AuthenticationException,
					   java.io.IOException {
		
		Client client = getClient(password, workdir);
		
		CheckoutCommand command = new CheckoutCommand(true, project);
		command.setBuilder(null);
		// The revision may be a revision number or a tag name.
		command.setCheckoutByRevision(revision); // "r" option
        
		command.setPruneDirectories(true);
		boolean ret = client.executeCommand(command, globalOptions);
		closeConnection();
		
		return ret;
	}
	
	public boolean branch(String module, 
		                  String branchTag)throws CommandAbortedException,
												  CommandException,
												  AuthenticationException,
												  java.io.IOException{

		// The client's local path is the sandbox directory, so the tagged files given by the
		// workdir path built below can be mapped.
		Client client = getClient(password, workdir);

		/* Branch */
		TagCommand command = new TagCommand();
		command.setBuilder(null);
		command.setMakeBranchTag(true);       // Create branch
		command.setTag(branchTag);

		File[] files = new File[1];
		// The target is workdir plus module, for example workdir "/tmp/sb" and module "app" give
		// "/tmp/sb/app".
		files[0] = new File(workdir + File.separator + module);
		command.setFiles(files);
	
		boolean ret = client.executeCommand(command, globalOptions);
		closeConnection();
		
		return ret;
	}

	public boolean branch(String module, 
						  String branchTag,
		                  String whereTag)throws CommandAbortedException,
												 CommandException,
												 AuthenticationException,
												 java.io.IOException{

		// rtag works on the repository alone, so the client made here has no local path.
		Client client = getClient(password);

		/* Branch */
		RtagCommand command = new RtagCommand();
		command.setMakeBranchTag(true);       // Create branch
		command.setTag(branchTag);
		String[] mod = new String[1];
		mod[0] = module;
		command.setModules(mod);
		// Adds the -r option so the new branch starts from the revision marked by whereTag; the
		// returned flag is only logged.
		boolean result = command.setCVSCommand('r',  whereTag);
		stdlog.debug("Set command: " + result + " line: " + command.getCVSCommand());
        
		boolean ret = client.executeCommand(command, globalOptions);
		closeConnection();
		
		return ret;
	}

	
	public boolean export(String project, 
						  String revision,
						  String dir) throws CommandAbortedException,
												  CommandException,
												  AuthenticationException,
												  java.io.IOException {
		
		Client client = getClient(password, workdir);
		
        ExportCommand command = new ExportCommand();
		command.setBuilder(null);
		command.addModule(project);
		command.setExportByRevision(revision); 
			
		command.setPruneDirectories(true);
		// Export writes files without CVS administrative directories into dir rather than the
		// workdir.
		command.setExportDirectory(dir);
		stdlog.debug("Export module " + project + " to the directory: " + dir);

		boolean ret = client.executeCommand(command, globalOptions);
		closeConnection();

		return ret;
	}

  	public boolean commit(String module, String message)
		throws CommandAbortedException, 
			   CommandException,
			   AuthenticationException,
			   java.io.IOException {

		File messageFile = null;
				  
		Client client = getClient(password, workdir);
				  
        /* Commit */
		CommitCommand command = new CommitCommand();
		command.setBuilder(null);
		// A null message adds no log message option; otherwise the text goes through a temporary
		// file because the command takes the message from a file.
		if (message != null){
			// The suffix has no dot, so the file name ends in "txt" directly.
			messageFile = File.createTempFile("cvs-message","txt");
			FileWriter w = new FileWriter(messageFile);
			w.write(message);
			w.close();
			command.setLogMessageFromFile(messageFile.getAbsolutePath());
		}
		File[] files = new File[1];
		files[0] = new File(workdir + File.separator + module);
		command.setFiles( files );
				  
		boolean ret = client.executeCommand(command, globalOptions);
		closeConnection();
		
		// The temporary file is removed only after the server has read the message.
		if (messageFile != null){
			messageFile.delete();
		}
		return ret;
	}	

    public boolean commit(String module, String message, String revision)
                throws CommandAbortedException,
                       CommandException,
                       AuthenticationException,
                       java.io.IOException {

        File messageFile = null;

        Client client = getClient(password, workdir);

        /* Commit */
        CommitCommand command = new CommitCommand();
        command.setBuilder(null);
        if (message != null){
            messageFile = File.createTempFile("cvs-message","txt");
            FileWriter w = new FileWriter(messageFile);
            w.write(message);
            w.close();
            command.setLogMessageFromFile(messageFile.getAbsolutePath());
        }
        File[] files = new File[1];
        files[0] = new File(workdir + File.separator + module);
        command.setFiles( files );
        // Commits onto the given revision or branch (-r) instead of the sandbox's current one.
        command.setToRevisionOrBranch(revision); // "r" option

        boolean ret = client.executeCommand(command, globalOptions);
        closeConnection();

        if (messageFile != null){
            messageFile.delete();
        }
        return ret;
    }

   public boolean update(String module) throws CommandAbortedException,
												 CommandException,
												 AuthenticationException,
												 java.io.IOException {
		
		Client client = getClient(password, workdir);
		
		/* Update */
		UpdateCommand command = new UpdateCommand();
		command.setBuilder(null);
		// Build directories (-d), so directories that are new in the repository are created in the
		// sandbox.
		command.setBuildDirectories(true);
		
		File[] files = new File[1];
		files[0] = new File(workdir + File.separator + module);
		command.setFiles( files );
		
		boolean ret = client.executeCommand(command, globalOptions);
		closeConnection();
		
		return ret;
	}

	public boolean tag(String module, String tag)
				throws CommandAbortedException, 
					   CommandException,
					   AuthenticationException,
					   java.io.IOException {
		
		Client client = getClient(password, workdir);
		
		TagCommand command = new TagCommand();
		command.setBuilder(null);
		// Force (-F): an existing tag with the same name is moved to the current revisions instead
		// of making the command fail.
		command.setOverrideExistingTag(true);
		command.setTag(tag);
		
		File[] files = new File[1];
		files[0] = new File(workdir + File.separator + module);
		command.setFiles( files );
		
		boolean ret = client.executeCommand(command, globalOptions);
		closeConnection();
		
		return ret;
	}
	
    /**
     * Returns the symbolic names (tags and branches) from the log of workdir/module/filename, or
     * null when the command reports failure.
     */
    public List getTags(String module, String filename)
        throws CommandAbortedException,
               CommandException,
               AuthenticationException,
               java.io.IOException{

        List revisionList = null;
		LogListener logListener = new LogListener();
  	
		Client client = getClient(password, workdir);		
    	
		// The log listener is added alongside the console, so both receive the parsed log events.
		client.getEventManager().addCVSListener(logListener);

		LogCommand command = new LogCommand();
            
		// LogBuilder parses the log output into LogInformation objects and fires them as file info
		// events to the listeners.
		LogBuilder builder =
        	new LogBuilder(client.getEventManager(), command);
		command.setBuilder(builder);
            
		File[] files = new File[1];
		files[0] = new File(workdir + 
			                File.separator + 
							module + 
							File.separator +
			                filename);
		command. setFiles ( files );
			
		boolean ret = client.executeCommand(command, globalOptions);
		// The list is read only on success; otherwise null is returned even if the listener
		// received data.
		if (ret == true){
			revisionList = logListener.getRevisionList();
		}
        
		closeConnection();

		return revisionList;
    }
	/**
	 * The result of executeCommand is ignored here. The answer depends only on the listener: true
	 * when any diff information received had at least one change. No files are set, so the
	 * diff covers the client's local path.
	 */
	public boolean isEsoformChanged(String module)
		throws CommandAbortedException,
			   CommandException,
			   AuthenticationException,
			   java.io.IOException{
		boolean isChanged = false;
		DiffListener diffListener = new DiffListener();
		
		Client client = getClient(password, workdir);		
    	
		client.getEventManager().addCVSListener(diffListener);

		DiffCommand command = new DiffCommand();
            
		// Without a builder no DiffInformation events would be fired and DiffListener would always
		// report no change.
		Builder builder = command.createBuilder(client.getEventManager());
		command.setBuilder(builder);
            
		client.executeCommand(command, globalOptions);
		isChanged = diffListener.isChanged();
		closeConnection();
		
		return isChanged;
	}
	/**
	 * Must follow a getClient call, because the connection field is null after a previous close.
	 */
	private void closeConnection() throws IOException {
		connection.close();
		connection = null;
	}


	/**
	 * Opens and closes a connection without running any command, which only checks that the server
	 * accepts the login.
	 */
	void emptycommand() throws CommandAbortedException,
							   AuthenticationException,
							   java.io.IOException {
		
		getClient(password, workdir);
		closeConnection();
	}

	
	/**
	 * Builds the connection from the parsed cvsroot parts; open() connects and authenticates and
	 * throws AuthenticationException on failure.
	 */
	private Client getClient(String password, String localdir)
						throws CommandAbortedException,
							   AuthenticationException {

		connection = new PServerConnection();
		connection.setUserName(getUser());
		connection.setEncodedPassword(password);
		connection.setHostName(getHost());
		connection.setRepository(getRepository());
		connection.open();

		// Creates a client
		Client client = new Client( connection , new StandardAdminHandler());
		// Set the Directory of the sandbox to be updated
		client.setLocalPath(localdir);
		// The same console is added to every new client, so it collects the output of all
		// operations.
		client.getEventManager().addCVSListener(console);
		return client;
	}

	/**
	 * Like the other getClient, but without a local path; branch uses it for rtag, which needs no
	 * sandbox.
	 */
	private Client getClient(String password) throws CommandAbortedException,
														AuthenticationException {

		connection = new PServerConnection();
		connection.setUserName(getUser());
		connection.setEncodedPassword(password);
		connection.setHostName(getHost());
		connection.setRepository(getRepository());
		connection.open();

		// Creates a client
		Client client = new Client( connection , new StandardAdminHandler());
		
		client.getEventManager().addCVSListener(console);
		return client;
	}
	
	public String getConnectionType() {
		return connectionType;
	}
	
	public String getHost() {
		return host;
	}

	public String getRepository() {
		return repository;
	}
	
	public String getUser() {
		return user;
	}
	 
	/**
	 * Worked example: ":pserver:user@host:/repo" finds ':' at 8, '@' at 13 and ':' at 18, giving
	 * type "pserver", user "user", host "host" and repository "/repo".
	 */
	private void parseCVSRoot(String root) throws IllegalArgumentException {
		if (root.startsWith(":") == false) {
			throw new IllegalArgumentException();
		}

		int oldColonPosition = 0;
		// The search starts at 1 to skip the leading colon checked above.
		int colonPosition = root.indexOf(':', 1);

		if (colonPosition == -1) {
			throw new IllegalArgumentException();
		}

		connectionType = root.substring(oldColonPosition + 1, colonPosition);
		oldColonPosition = colonPosition;
		colonPosition = root.indexOf('@', colonPosition + 1);

		if (colonPosition == -1) {
			throw new IllegalArgumentException();
		}

		user = root.substring(oldColonPosition + 1, colonPosition);
		oldColonPosition = colonPosition;
		colonPosition = root.indexOf(':', colonPosition + 1);

		if (colonPosition == -1) {
			throw new IllegalArgumentException();
		}

		host = root.substring(oldColonPosition + 1, colonPosition);
		// Everything after the host's colon, further colons included, becomes the repository.
		repository = root.substring(colonPosition + 1);


		if (connectionType == null || user == null || host == null || repository == null) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Affects only later calls; a running command keeps the path it was built with.
	 */
	public void setCurrentDir(String directory){
		workdir = directory;
	}
    public String getCurrentDir(){
        return workdir;
    }

	/**
	 * Deletes depth first, because File.delete fails on a directory that still has entries; every
	 * delete result is ignored.
	 */
	private void remove(File root){
		if (root.isFile() ){
			root.delete();
		}
		else{
			// listFiles returns null for a path that is not a directory or cannot be read, in
			// which case only the path itself is deleted.
			File[] files = root.listFiles();
			if (files != null){
				for (int i=0; i < files.length; i++){
					remove(files[i]);
				}
			}
			root.delete();
		}
	}

	/**
	 * Removes the whole sandbox, including any uncommitted local changes.
	 */
	public void removeWorkdir(){
		File d = new File(workdir);
		remove(d);
	}
	
	 /**
     * CVS listener class for review CVS difff command callbacks.
     * The class will parse the stream output looking for changes in the
     * given file. If a change is detected, an internal flag is set.
     *
     */
	private final class DiffListener extends CVSAdapter {
		/**
		 * Overwritten on every event; the first change found is kept in diffChange_.
		 */
		DiffInformation diffInfo = null;
		/**
		 * Null until the first change arrives; isChanged depends only on this field.
		 */
		DiffInformation.DiffChange diffChange_ = null;
        /**
         * DIFF Command callback.  Called when diff information for a file is
         * generated.
         */
         public void fileInfoGenerated(FileInfoEvent event) {
              // The cast assumes every file info event on this client is a DiffInformation, which
              // holds while only the diff command runs.
              diffInfo = (DiffInformation)event.getInfoContainer();
			  if (diffInfo != null && diffChange_ == null){
			  	diffChange_ = diffInfo.getFirstChange();
			  }
         }

         /**
          * Returns true if there has been a change made to the current control
          * file.
          */
         public boolean isChanged() {
			 if (diffChange_ == null){
				 return false;
			 }
			 else{
				 return true; 
			 }

        }
    }
	
	/**
	 * Keeps the symbolic names from the most recent log event; with one file per command that is
	 * the file's list.
	 */
	private final class LogListener extends CVSAdapter {
		List revList_ = null;

		public void fileInfoGenerated(FileInfoEvent event) {
			// Each event replaces the previous list instead of adding to it.
			revList_ = ((LogInformation)event.getInfoContainer()).getAllSymbolicNames();	
		}

		public List getRevisionList() {
			return revList_;
		}
	}
}
