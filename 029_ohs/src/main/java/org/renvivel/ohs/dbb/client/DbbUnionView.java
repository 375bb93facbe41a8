package org.renvivel.ohs.dbb.client;

import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;

import org.renvivel.ohs.dbb.server.DbbQuery;
import org.renvivel.ohs.dbb.server.DbbSqlEngineUnionImpl;

/**
 * Implementation of the Client part of the DBB for UNION queries 
 * It deals with uniones.
 */
public class DbbUnionView extends DbbView {
    
    /**
     * Only here to overwrite the runQuery method.
     */
    protected DbbQuery runQuery() throws RemoteException, SQLException, 
                                       MalformedURLException, NotBoundException {
        // The cast relies on sqlEngine_ being a DbbSqlEngineUnionImpl, which is the only engine
        // type the constructor accepts. The union chunks are passed next to the main query chunks.
        return ((DbbSqlEngineUnionImpl)sqlEngine_).startQuery(getQueryChunks(),
                                                              getUnionChunks()
                                                              );
    }

    /**
     * Sets a GUI component holding the WHERE criteria of the union part of the query.
     */
    public void setWhereUnionPanel(DbbPanel whereUnionPanel, String position, boolean display, int height, int v) {
	// The panel is stored even when display is false. Only the layout and visibility steps are
	// skipped.
	whereUnionPanel_ = whereUnionPanel;
	if (display) {
	    addJPanel(whereUnionPanel_, position, height, v);
	    whereUnionPanel.setVisible(display);
	}
    }

    /**
     * Takes only a union engine, so the cast in runQuery holds for engines passed here.
     */
    public DbbUnionView(DbbSqlEngineUnionImpl itsSqlEngine) {
        super(itsSqlEngine);
    }
}
