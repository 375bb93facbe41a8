package org.renvivel.ohs.p2pp.app.network;

/**
 * listener interface to enable UI notification on impersonated user changes.
 *
 */
public interface ImpersonatedUserListener {
    /**
     * Callback which can be invoked to inform the listener that the impersonated
     * user has changed.
     *
     */
    public void impersonatedUserChanged(String username);
}
