/*
 * Swing action that shows the ranking justification text of observation blocks in a shared text
 * window. When fired, it takes either every id or only the selected ids from the ObjectContainer,
 * depending on the flag given at construction. It removes repeated ids and looks each one up in
 * the engine's ranked list. The ranking descriptions of the matching entries are joined into one
 * report. An empty id set, or a report with no matches, shows a message dialog instead.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.gui.obreport.ObjectContainer;
import org.renvivel.ohs.orang.OBScheduleInfo;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangEngine;

/**
 * An action showing the ranking justification of the selected (or all) OBs.
 */
public class JustifyRankingAction extends ActionSuperclass {

    private static final long serialVersionUID = 1L;
    private ObjectContainer container;
    private OrangEngine engine;
    /**
     * True reports on every id in the container, false only on the selected ones.
     */
    protected boolean all;
    /**
     * Static, so all instances share one window: it is created on first use, then cleared and
     * refilled on each run, replacing any earlier report.
     */
    private static TextDisplayWidget displayWidget = null;

    /**
     * Constructor.
     * @param folderView the provider of objects to be reported on.
     */
    public JustifyRankingAction(ObjectContainer folderView, JComponent comp, boolean folder, String name, OrangEngine engine) {
        super(comp, name);
        container = folderView;
        all = folder;
        this.engine = engine;

    }

    /**
     * @see ActionSuperclass#actionPerformedImpl(ActionEvent)
     */
    public void actionPerformedImpl(ActionEvent evt) {

        Integer[] ids = null;

        if (all) {
            ids = container.getAllIds();
        } else {
            ids = container.getSelectedIds();
        }

        // filter out duplicate occurrences of the same key.
        ids = (Integer[]) ObjUtils.uniqueOccurrences(ids);

        // A null or empty id array means nothing to report on, so no lookup is attempted.
        if (ids != null && ids.length > 0) {
            perform(ids);
        } else {
            JOptionPane.showMessageDialog(container.getTopLevelAncestor(), new Object[]{"There are no selected OBs", "", "You must first select business objects to report on."}, "Nothing selected", JOptionPane.OK_OPTION);
        }

    }

    private void perform(Integer[] obids) {

        if(displayWidget == null)
         displayWidget = new TextDisplayWidget();
        displayWidget.clearTextArea();


        StringBuffer report = new StringBuffer();
        // The list is fetched from the engine on every run, so a setEngine call takes effect the
        // next time the action fires.
        List<OBScheduleInfo> infobs = engine.getObRankedList();

        for (int i = 0; i < obids.length; i++) {
            Integer id = obids[i];
            // Linear scan of the whole ranked list for each id; ids missing from the list add
            // nothing. For example, ids [7, 3] with only 3 ranked yield a report holding just the
            // entry for 3.
            for(int j=0;j<infobs.size();j++){
                OBScheduleInfo infob = infobs.get(j);
                if(infob.getID().equals(id)){
                    String justification = infob.getRankingDesc();
                    report.append(id).append(":\n" ).append(justification).append("--------------\n\n");
                }
            }

        }

        // An empty report here means none of the requested ids appeared in the ranked list.
        if (report.toString().length() > 0) {
            displayWidget.setTextArea(report.toString());
            displayWidget.setSize(new Dimension(600, 400));
            displayWidget.setVisible(true);
        } else {
            JOptionPane.showMessageDialog(container.getTopLevelAncestor(), new Object[]{"Internal error, empty report", "", ""}, "Ranking justification", JOptionPane.OK_OPTION);
        }
    }

    /**
     * Get the value of engine.
     *
     * @return value of engine.
     */
    public OrangEngine getEngine() {
        return engine;
    }

    /**
     * Set the value of engine.
     *
     * @param engine value to assign to engine.
     */
    public void setEngine(OrangEngine engine) {
        this.engine = engine;
    }
}
