package org.renvivel.ohs.p2pp.app.network;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.renvivel.ohs.gui.treetable.ActionCommandInteractor;
import org.renvivel.ohs.p2pp.gui.performer.ServerDependentPerformer;
import org.renvivel.ohs.p2pp.gui.springrc.P2PPStatusBarCommandGroup;
import org.springframework.remoting.RemoteAccessException;
import org.springframework.remoting.RemoteConnectFailureException;
import org.springframework.richclient.application.Application;

/**
 * Mediator between P2PP service and dependent performers/actions/status bar
 * group - listens for changes in the server's state and notify these listeners.
 * <p>
 * The server-state listener interface is implemented and available for binding
 * to a ServerPinger instance.
 * </p>
 * <p>
 * Business logic calls are intercepted by the onlineOffline method, which will
 * disable remote calls when the server is not reachable or when the version
 * matching has failed.
 * </p>
 *
 */
public class P2ppServerAdvice implements ServerStateListener {
  private static final Logger LOG = Logger.getLogger(P2ppServerAdvice.class);

  /**
   * Is this the first execution? Allows for the isServerReachable and
   * areClientAndServerCompatible parameters to be initialised.
   */
  private boolean isFirstUpdate = true;

  /**
   * Is the server reachable?
   */
  private boolean isServerReachable = false;

  /**
   * Flag to say if the versions match between the client and the server
   */
  private boolean areClientAndServerCompatible = false;

  /**
   * UI elements which depend on the server being available or not.
   * 
   * These must be notified when the server's status changes.
   */
  private List<ServerDependentPerformer> dependentPerformers = new ArrayList<ServerDependentPerformer>();

  /**
   * Main UI controller.
   * 
   * The server dependent actions must be notified when the server status
   * changes.
   */
  private ActionCommandInteractor interactor;

  /**
   * Status bar UI element which displays "server online" message
   */
  private P2PPStatusBarCommandGroup statusBar;

  /**
   * Setter - provides the interactor which talks to the actions
   * 
   * @param interactor the interactor allowing dependent actions to be enabled
   *          and disabled.
   */
  public void setInteractor(ActionCommandInteractor interactor) {
    this.interactor = interactor;
  }

  /**
   * Used as an around advice on service methods
   * <p>
   * Prevent business requests from being made if the server is not available.
   * Throw a RemoteConnectFailureException if the server failure was the cause
   * or a ClientSeverVersionException if that was the cause.
   * </p>
   * <p>
   * When a RemoteAccessException other than a timeout is thrown by the call to
   * the server, we take this as a sign that the server is no longer
   * available.
   * </p>
   * 
   * @param call the join point where the interceptor will put the business
   *          call
   * @return the result from the business method call
   * @throws RemoteAccessException for exceptions occurring whilst calling the
   *           remote service
   * @throws Throwable for any other exception
   */
  public Object onlineOffline(ProceedingJoinPoint call) throws Throwable {
    if (LOG.isDebugEnabled()) {
      LOG.debug("-> onlineOffline");
    }

    try {
      // Both flags start false, so every call is refused until the first ping report sets them.
      if (isServerReachable && areClientAndServerCompatible) {
        if (LOG.isDebugEnabled()) {
          LOG.debug("calling: " + call.getSignature().getName());
        }

        Object returnObject = call.proceed();
        if (LOG.isDebugEnabled()) {
          LOG.debug("returning: " + String.valueOf(returnObject));
        }

        return returnObject;
      }
    }
    catch (RemoteAccessException r) {
      // A timeout is taken as a slow server, not a lost one, so only other remote failures mark
      // the server offline.
      if (!(r.getCause() instanceof SocketTimeoutException)) {
        // server can't be connected: mark it as unreachable
        //
        LOG.info("offline");
        // Reported as reachable-but-offline with compatible set to true, so the next call throws
        // RemoteConnectFailureException rather than the version exception.
        serverReachableStateChanged(false, true);
      }
      // The original exception is always rethrown after the state update; the call is never
      // retried.
      throw r;
    }
    finally {
      if (LOG.isDebugEnabled()) {
        LOG.debug("<- onlineOffline");
      }
    }

    // Reached only when the guard refused the call, since a proceeded call either returned or
    // threw.
    LOG.warn("offline - ignoring call to:" + call.getSignature().getName());
    // Incompatibility takes precedence: an unreachable, incompatible server yields
    // ClientServerVersionException.
    if (!areClientAndServerCompatible) {
      throw new ClientServerVersionException(
          "remote call ignored - client and server versions are incompatible",
          null);
    }
    else {
      throw new RemoteConnectFailureException(
          "remote call ignored - server is not reachable", null);
    }
  }

  /**
   * Set whether the server is accessible and compatible.
   * <p>
   * The UI will be updated if there has been a state change or if this is the
   * first update.
   * </p>
   * 
   * @param isServerReachable true if the client has connected with the server
   * @param areClientAndServerCompatible true if the versions between the client
   *          and the server match
   */
  @Override
  public synchronized void serverReachableStateChanged(
      boolean isServerReachable, boolean areClientAndServerCompatible) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("-> setServerReachable(" + isServerReachable + ", "
          + areClientAndServerCompatible + ")");
    }

    // Notify the current set of dependent performers regardless of the state
    // change
    //
    notifyDependentPerformers(isServerReachable && areClientAndServerCompatible);

    // Update the user interface if the state has changed
    //
    boolean hasChanged = checkForStateChange(isServerReachable,
        areClientAndServerCompatible);

    // Stored state and UI are refreshed only on a change or the first report, so repeated
    // identical pings cost nothing beyond the performer calls.
    if (hasChanged) {
      // With no interactor the UI is skipped, but the new state is still stored below.
      if (interactor != null) {
        interactor.updateServerDependentActions();
        updateUiStatusBar(isServerReachable, areClientAndServerCompatible);

        // The active window or its control may not exist yet, for example before login, so repaint
        // only when all are present.
        if (Application.isLoaded() && Application.instance().getActiveWindow() != null 
        	&& Application.instance()!=null && Application.instance().getActiveWindow() != null
            && Application.instance().getActiveWindow().getControl() != null) {
          Application.instance().getActiveWindow().getControl().repaint();
        }

      }

      // Stored after the UI update; since the method is synchronized, the pinger thread and a
      // failing business call cannot interleave their updates.
      isFirstUpdate = false;

      this.isServerReachable = isServerReachable;
      this.areClientAndServerCompatible = areClientAndServerCompatible;
    }

    if (LOG.isDebugEnabled()) {
      LOG.debug("<- setServerReachable");
    }
  }

  /**
   * Check whether there has been a change in the server state.
   * 
   * @param isReachable the current reachable status of the server
   * @param isCompatible the compatability status of the server to the client
   * 
   * @return true if there has been a state change
   */
  private synchronized boolean checkForStateChange(boolean isReachable,
      boolean isCompatible) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("-> checkForStateChange");
    }

    if (LOG.isDebugEnabled()) {
      LOG.debug("old state: reachable: " + isServerReachable);
    }
    if (LOG.isDebugEnabled()) {
      LOG.debug("         : compatble: " + areClientAndServerCompatible);
    }
    if (LOG.isDebugEnabled()) {
      LOG.debug("new state: reachable: " + isReachable);
    }
    if (LOG.isDebugEnabled()) {
      LOG.debug("         : compatble: " + isCompatible);
    }

    // Example: first report (false, true) counts as a change even though reachable was already
    // false, because isFirstUpdate is true.
    boolean hasChanged = isFirstUpdate || isServerReachable != isReachable
        || areClientAndServerCompatible != isCompatible;

    if (LOG.isDebugEnabled()) {
      LOG.debug("<- checkForStateChange: " + hasChanged);
    }
    return hasChanged;
  }

  /**
   * Update the status-bar display
   * 
   * @param isServerReachable TRUE if the client has connected with the server
   * @param areClientAndServerCompatible TRUE if the versions between the client
   *          and the server match
   */
  private void updateUiStatusBar(boolean isServerReachable,
      boolean areClientAndServerCompatible) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("-> updateUiStatusBar(" + isServerReachable + ", "
          + areClientAndServerCompatible + ")");
    }

    if (statusBar != null) {
      statusBar.setP2ppServerReachable(isServerReachable,
          areClientAndServerCompatible);
    }

    if (LOG.isDebugEnabled()) {
      LOG.debug("<- updateUiStatusBar");
    }
  }

  /**
   * notify the dependent performers of a server state-change.
   * 
   * @param isServerReachable the overall status of the server which will be set
   *          iff both the server is reachable and the client and server
   *          versions are in agreement.
   */
  private void notifyDependentPerformers(boolean isServerReachable) {
    // Each performer gets one combined flag: true only when the server is both reachable and
    // compatible.
    for (ServerDependentPerformer nextPerformer : dependentPerformers) {

      nextPerformer.setServerReachable(isServerReachable);
    }
  }

  /**
   * Set the list of dependent UI components which will need to be notified of
   * server state changes.
   * 
   * Whenever the dependent performers list is changed then the new ones will
   * immediately be updated with the current state of the p2pp service.
   * 
   * @param dependentPerformers the dependent performers
   */
  public void setDependentPerformers(
      List<ServerDependentPerformer> dependentPerformers) {
    // The list is replaced, not copied, and the new performers are told the current state at once.
    this.dependentPerformers = dependentPerformers;
    notifyDependentPerformers(isServerReachable
        && areClientAndServerCompatible);
  }

  /**
   * Set the status-bar to receive notifications of server-state changes
   * 
   * @param statusBar the p2pp status bar
   */
  public void setStatusBar(P2PPStatusBarCommandGroup statusBar) {
    // statusBar must not be null here, unlike in updateUiStatusBar.
    this.statusBar = statusBar;
    statusBar.setP2ppServerReachable(isServerReachable,
        areClientAndServerCompatible);
  }
}
