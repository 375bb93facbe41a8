/*
 * Runs the view's query as a union. The constructor accepts only a DbbSqlEngineUnionImpl, so the
 * cast in runQuery holds, and that engine receives both the query chunks and the union chunks.
 */
package org.renvivel.ohs.core.dbb.client;

import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;

import org.renvivel.ohs.core.dbb.server.DbbQuery;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineUnionImpl;

/**
 *
 * A subclass of DbbView that runs its queries as unions through a
 * DbbSqlEngineUnionImpl.
 *
 */


public class DbbUnionView extends DbbView {


  public DbbUnionView(DbbSqlEngineUnionImpl sqlEngine) {
    super(sqlEngine);
  }


  protected DbbQuery runQuery() throws RemoteException, SQLException, MalformedURLException, NotBoundException {
    DbbSqlEngineUnionImpl unionEngine = (DbbSqlEngineUnionImpl)sqlEngine_;
    return unionEngine.startQuery(this.getQueryChunks(), this.getUnionChunks());

  }

  public void setWhereUnionPanel(DbbPanel panel, String position, boolean visible, int x, int y) {
    // The panel is stored even when hidden; only a visible panel is added to the layout at the
    // given position and coordinates.
    this.whereUnionPanel_=panel;
    if (visible) {
      this.addJPanel(panel, position, x, y);
      panel.setVisible(visible);
    }
  }
}
