package org.renvivel.ohs.core.dbb.client;

import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;

import org.renvivel.ohs.core.dbb.server.DbbQuery;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineUnionImpl;

/**
 * A view providing left and right options seperated by a join or union operator
 * to compare meta data values.
 */

public class DbbUnionView extends DbbView {

    /** Serial ID. */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new DbbUnionView.
     * 
     * @param sqlEngine
     *            The sqlEngine to perform the query.
     */
    public DbbUnionView(DbbSqlEngineUnionImpl sqlEngine) {
        super(sqlEngine);
    }

    /**
     * This method executes the query using the query chunks and the union
     * chunks of this view.
     * 
     * @return DbbQuery The query that was run
     */
    @Override
    protected DbbQuery runQuery() throws RemoteException, SQLException,
            MalformedURLException, NotBoundException {
        // The constructor only accepts a DbbSqlEngineUnionImpl and hands it to super, which is
        // what lets this cast hold.
        DbbSqlEngineUnionImpl unionEngine = (DbbSqlEngineUnionImpl) sqlEngine_;

        // The union chunks are passed with the ordinary query chunks, so the engine gets the
        // operator and both sides in one call.
        return unionEngine.startQuery(getQueryChunks(), getUnionChunks());
    }

    // -------------------------------------------------------------------------------------------------

    /**
     * Set the display panel for the union controls.
     * 
     * @param panel
     *            The display panel for the union controls.
     * @param where
     *            The location in the display view.
     * @param visible
     *            True if the panel is visible.
     * @param x
     *            The display seperation in the x direction.
     * @param y
     *            The display seperation in the y direction.
     */
    public void setWhereUnionPanel(DbbPanel panel, String where,
            boolean visible, int x, int y) {
        // The panel is stored even when hidden. Only a visible panel is added to the layout.
        whereUnionPanel_ = panel;
        if (visible) {
            addJPanel(panel, where, x, y);
            panel.setVisible(visible);
        }
    }

}
