/*
 * Drives a CVS repository over the pserver protocol through the NetBeans CVS client library. The
 * CVSROOT string is split once into connection type, user, host and repository. Each operation
 * then opens a fresh authenticated connection with getClient, runs one library command against
 * files under workdir, and closes the connection again. The connection field holds only the
 * connection of the call in progress, so getClient and closeConnection must be called in pairs.
 * Results come back as the library's success flag, or, for log and diff, from inner listeners that
 * collect file events while the command runs. Every event also goes to the console listener.
 */
package org.renvivel.ohs.core.utilities.cvsproxy;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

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
import org.netbeans.lib.cvsclient.command.tag.TagCommand;
import org.netbeans.lib.cvsclient.command.update.UpdateCommand;
import org.netbeans.lib.cvsclient.connection.AuthenticationException;
import org.netbeans.lib.cvsclient.connection.PServerConnection;
import org.netbeans.lib.cvsclient.event.CVSAdapter;
import org.netbeans.lib.cvsclient.event.FileInfoEvent;

public class CvsProxy {

  private PServerConnection connection;

  private String connectionType;

  private GlobalOptions globalOptions;

  private String host;

  private String password;

  private String repository;

  private String user;

  private String workdir;

  private CvsConsole console;

  /**
   * Construction fails when the CVSROOT is malformed or the login is refused, because a test
   * connection is opened and authenticated before the object is returned.
   */
  public CvsProxy(String cvsroot, String password, String workdir, CvsConsole console) throws CommandAbortedException,
      AuthenticationException {
    parseCVSRoot(cvsroot);
    this.password = password;
    this.workdir = workdir;
    this.console = console;
    globalOptions = new GlobalOptions();
    globalOptions.setCVSRoot(cvsroot);
    getClient(password, workdir);
    try {
      closeConnection();
    } catch (IOException e) {
      // The check has passed; a failure to close the test connection is not fatal.
    }
  }

  /**
   * Checks out the head of the module into workdir, pruning empty directories, and returns the
   * library's success flag.
   */
  public boolean checkout(String project) throws CommandAbortedException, CommandException, AuthenticationException,
      IOException {
    Client client = getClient(password, workdir);
    CheckoutCommand command = new CheckoutCommand(true, project);
    command.setBuilder(null);
    command.setPruneDirectories(true);
    boolean ret = client.executeCommand(command, globalOptions);

    closeConnection();
    return ret;
  }

  /**
   * Same as checkout(project), but fetches the given revision or tag instead of the head.
   */
  public boolean checkout(String project, String revision) throws CommandAbortedException, CommandException,
      AuthenticationException, IOException {
    Client client = getClient(password, workdir);
    CheckoutCommand command = new CheckoutCommand(true, project);
    command.setBuilder(null);
    command.setCheckoutByRevision(revision);
    command.setPruneDirectories(true);
    boolean ret = client.executeCommand(command, globalOptions);
    closeConnection();
    return ret;

  }

  /**
   * Exports the given revision into directory rather than workdir, so the copy carries no CVS
   * administrative files.
   */
  public boolean export(String project, String revision, String directory) throws CommandAbortedException,
      CommandException, AuthenticationException, IOException {
    Client client = getClient(password, workdir);
    ExportCommand command = new ExportCommand();
    command.setBuilder(null);
    command.addModule(project);
    command.setExportByRevision(revision);
    command.setPruneDirectories(true);
    command.setExportDirectory(directory); // <-- target directory
    System.out.println("Export module " + project + " to the directory: " + directory);
    boolean ret = client.executeCommand(command, globalOptions);
    closeConnection();
    return ret;
  }

  /**
   * Commits the module directory under workdir. A null message sets no log message file on the
   * command.
   */
  public boolean commit(String module, String message) throws CommandAbortedException, CommandException,
      AuthenticationException, IOException {
    File messageFile = null;
    Client client = getClient(password, workdir);
    CommitCommand command = new CommitCommand();
    command.setBuilder(null);

    if (message != null) {
      // The command takes its log message from a file path, so the message is written to a
      // temporary file, which is deleted once the command returns normally.
      messageFile = File.createTempFile("cvs-message", "txt");
      FileWriter w = new FileWriter(messageFile);
      w.write(message);
      w.close();
      command.setLogMessageFromFile(messageFile.getAbsolutePath());
    }

    File[] files = new File[1];
    files[0] = new File(workdir + File.separator + module);
    command.setFiles(files);

    boolean ret = client.executeCommand(command, globalOptions);
    closeConnection();

    if (messageFile != null) {
      messageFile.delete();
    }

    return ret;

  }

  /**
   * Updates the module's working copy and creates directories that were added to the repository
   * since the last update.
   */
  public boolean update(String module) throws CommandAbortedException, CommandException, AuthenticationException,
      IOException {
    Client client = getClient(password, workdir);
    UpdateCommand command = new UpdateCommand();
    command.setBuilder(null);
    command.setBuildDirectories(true);

    File[] files = new File[1];
    files[0] = new File(workdir + File.separator + module);
    command.setFiles(files);

    boolean ret = client.executeCommand(command, globalOptions);
    closeConnection();
    return ret;

  }

  public boolean tag(String module, String tag) throws CommandAbortedException, CommandException,
      AuthenticationException, IOException {
    Client client = getClient(password, workdir);
    TagCommand command = new TagCommand();
    command.setBuilder(null);

    // An existing tag with the same name is moved to the current revisions, so the command does
    // not fail on it.
    command.setOverrideExistingTag(true); // -F
    command.setTag(tag);

    File[] files = new File[1];
    files[0] = new File(workdir + File.separator + module);
    command.setFiles(files);

    boolean ret = client.executeCommand(command, globalOptions);
    closeConnection();
    return ret;

  }

  /**
   * Returns the symbolic names from the log of one file, module/filename under workdir, or null
   * when the command reports failure.
   */
  public List getTags(String module, String filename) throws CommandAbortedException, CommandException,
      AuthenticationException, IOException {
    List revisionList = null;
    // The listener is registered before the command runs so that it receives the file events the
    // builder produces.
    LogListener logListener = new LogListener();
    Client client = getClient(password, workdir);
    client.getEventManager().addCVSListener(logListener);
    LogCommand command = new LogCommand();
    LogBuilder builder = new LogBuilder(client.getEventManager(), command);
    command.setBuilder(builder);
    File[] files = new File[1];
    files[0] = new File(workdir + File.separator + module + File.separator + filename);
    command.setFiles(files);
    boolean ret = client.executeCommand(command, globalOptions);

    if (ret) {
      revisionList = logListener.getRevisionList();
    }
    closeConnection();
    return revisionList;
  }

  /**
   * The result comes only from the listener: it is true when any file event during the diff
   * carried a change, whatever flag the command returns.
   */
  public boolean isEsoformChanged(String module) throws CommandAbortedException, CommandException,
      AuthenticationException, IOException {
    boolean isChanged = false;
    DiffListener diffListener = new DiffListener();
    Client client = getClient(password, workdir);
    client.getEventManager().addCVSListener(diffListener);
    DiffCommand command = new DiffCommand();
    Builder builder = command.createBuilder(client.getEventManager());

    command.setBuilder(builder);

    client.executeCommand(command, globalOptions);
    isChanged = diffListener.isChanged();
    closeConnection();
    return isChanged;
  }

  /**
   * Must follow a getClient call. It closes the connection that call opened and leaves the field
   * null until the next call.
   */
  private void closeConnection() throws IOException {
    connection.close();
    connection = null;
  }

  /**
   * Opens and closes a connection without running a command, which checks only that the login
   * works.
   */
  void emptycommand() throws CommandAbortedException, AuthenticationException, IOException {
    getClient(password, workdir);
    closeConnection();
  }

  /**
   * Builds a new connection from the parsed CVSROOT parts, replaces whatever connection the field
   * held, and authenticates when the connection is opened. The password is passed on as already
   * encoded, so callers must supply it in that form.
   */
  private Client getClient(String password, String localdir) throws CommandAbortedException, AuthenticationException {
    connection = new PServerConnection();

    connection.setUserName(getUser());
    connection.setEncodedPassword(password);
    connection.setHostName(getHost());
    connection.setRepository(getRepository());
    connection.open(); // <-- authentication here

    Client client = new Client(connection, new StandardAdminHandler());
    client.setLocalPath(localdir);
    // Every client forwards its events to the console, so all commands report through it.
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
   * Splits the root at fixed separators. For example, with ":ext:u@h:/r", the text between the
   * first two colons gives connectionType "ext", the text up to the '@' gives user "u", the text
   * up to the next colon gives host "h", and the rest gives repository "/r". A missing separator
   * throws.
   */
  private void parseCVSRoot(String root) throws IllegalArgumentException {
    // syntax:
    // :pserver:user@remote.server.example:/usr/local/cvs-repos
    // OR
    // :ext:user@remote.server.example:/usr/local/cvs-repos

    // parse the root.

    if (!root.startsWith(":")) {
      throw new IllegalArgumentException();
    }

    int oldColonPosition = 0;
    int colonPosition = root.indexOf(':', 1);
    if (colonPosition == -1) {
      throw new IllegalArgumentException();
    }

    connectionType = root.substring(oldColonPosition + 1, colonPosition);

    oldColonPosition = colonPosition;
    // This search looks for '@', not a colon, so the user ends at the first '@' after the type.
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
    repository = root.substring(colonPosition + 1);

    // Now all data should have been read.
    if (connectionType == null || user == null || host == null || repository == null) {
      throw new IllegalArgumentException();
    }
  }

  public void setCurrentDir(String directory) {
    workdir = directory;
  }

  public String getCurrentDir() {
    return workdir;
  }

  /**
   * Deletes depth first, removing children before their directory, because a directory can be
   * deleted only once it is empty. listFiles returns null when root is not a readable directory,
   * and then only root itself is tried.
   */
  private void remove(File root) {
    if (root.isFile()) {
      root.delete();
    } else {
      File[] files = root.listFiles();
      if (files != null) {
        for (int i = 0; i < files.length; i++) {
          remove(files[i]);
        }
      }
      root.delete();
    }
  }

  /**
   * Removes the whole working directory tree, including the directory itself.
   */
  public void removeWorkdir() {
    File d = new File(workdir);
    remove(d);
  }

  /**
   * Collects diff results for one isEsoformChanged call. A new listener is created for each call,
   * so no state carries over between calls.
   */
  private final class DiffListener extends CVSAdapter {
    DiffInformation diffInfo = null;

    DiffInformation.DiffChange diffChange_ = null;

    /**
     * The first change found is kept, so isChanged reports whether any file event had a
     * change.
     */
    public void fileInfoGenerated(FileInfoEvent event) {
      diffInfo = (DiffInformation) event.getInfoContainer();

      if (diffInfo != null && diffChange_ == null) {
        diffChange_ = diffInfo.getFirstChange();
      }

    }

    public boolean isChanged() {
      if (diffChange_ != null) {
        return true;
      }

      return false;
    }
  }

  /**
   * Collects log results for one getTags call. Its list stays null if no file event arrives.
   */
  private final class LogListener extends CVSAdapter {
    List revList_ = null;

    public void fileInfoGenerated(FileInfoEvent event) {
      // Each event replaces the list, so when there are several events only the last one's names
      // are returned.
      revList_ = ((LogInformation) event.getInfoContainer()).getAllSymbolicNames();
    }

    public List getRevisionList() {
      return revList_;
    }
  }

}
