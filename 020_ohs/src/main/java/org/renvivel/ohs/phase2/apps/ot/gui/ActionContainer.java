/*
 * Builds the set of Swing actions used by the OT window and holds them for later lookup. The
 * constructor stores the frame, view, queue, tree and OB container, and then calls init, which
 * creates each action from those collaborators. Callers then read the actions through the getters.
 * The move-up and move-down actions share the view and the queue. The export, history and
 * execution-sequence actions each receive the table returned by the view.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import javax.swing.Action;
import javax.swing.JFrame;

import org.renvivel.ohs.dfs.phase2.Queue;
import org.renvivel.ohs.phase2.apps.ot.actions.DisplayOBAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ExecutionSequenceAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ExportBOAction;
import org.renvivel.ohs.phase2.apps.ot.actions.FailureEvent;
import org.renvivel.ohs.phase2.apps.ot.actions.MoveDownRowsAction;
import org.renvivel.ohs.phase2.apps.ot.actions.MoveUpRowsAction;
import org.renvivel.ohs.phase2.apps.ot.actions.OBHistoryAction;
import org.renvivel.ohs.phase2.apps.ot.actions.RemoveQueueItemsAction;
import org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView;

public class ActionContainer {

    private DisplayOBAction displayAction;

    private MoveUpRowsAction moveUpAction;

    private MoveDownRowsAction moveDownAction;

    /**
     * Typed as a plain Action, so any Action may be set here; init fills it with a
     * RemoveQueueItemsAction built from the OB container alone.
     */
    private Action removeAction;

    private ExportBOAction exportAction;
    
    private ExecutionSequenceAction executionAction;

    private OTDbbView view;

    private Queue queue;

    private OBTreeView tree;

    private OBContainer obCont;

    private JFrame jframe;
    
    /**
     * Assigned only in init through the private setExecAction; there is no public setter, so
     * callers can read it but not replace it.
     */
    private FailureEvent execEvent;
    
    private OBHistoryAction historyAction;
    

    /**
     * The view must be non-null, because init calls view.getJTable() directly while building three
     * of the actions.
     */
    public ActionContainer(JFrame jframe, OTDbbView view, Queue queue, OBTreeView tree, OBContainer obCont) {
        super();
        this.view = view;
        this.queue = queue;
        this.tree = tree;
        this.obCont = obCont;

        this.jframe = jframe;
        
        // init reads the fields assigned above, so it must run after them. Because init is
        // protected and called from the constructor, an override runs before any subclass field
        // initializers.
        init();
    }

    protected void init() {
        setMoveUpAction(new MoveUpRowsAction(view,queue));
        setRemoveAction(new RemoveQueueItemsAction(obCont));
        setMoveDownAction(new MoveDownRowsAction(view,queue));
        setDisplayAction(new DisplayOBAction(view,tree));
        // The failure dialog is bound to the frame passed to the constructor, with a fixed title
        // string.
        setExecAction(new FailureEvent(jframe,"Check (F)ailed OBs"));
        
        // The export, history and execution-sequence actions each get the table from
        // view.getJTable() together with the view itself.
        setExportAction(new ExportBOAction(view.getJTable(),view, "Export..."));
        setHistoryAction(new OBHistoryAction(view.getJTable(),view));
        setExecutionAction(new ExecutionSequenceAction(view, view.getJTable(),
                "Execution Sequence"));
    }
    
    private void setExecAction(FailureEvent jdialog){
        execEvent = jdialog;
    }

    public DisplayOBAction getDisplayAction() {
        return displayAction;
    }

    public void setDisplayAction(DisplayOBAction displayAction) {
        this.displayAction = displayAction;
    }

    public MoveUpRowsAction getMoveUpAction() {
        return moveUpAction;
    }

    public void setMoveUpAction(MoveUpRowsAction moveUpAction) {
        this.moveUpAction = moveUpAction;
    }

    public MoveDownRowsAction getMoveDownAction() {
        return moveDownAction;
    }

    public void setMoveDownAction(MoveDownRowsAction moveDownAction) {
        this.moveDownAction = moveDownAction;

    }

    public Action getRemoveAction() {
        return removeAction;
    }

    public void setRemoveAction(Action removeAction) {
        this.removeAction = removeAction;
    }

    public ExportBOAction getExportAction() {
        return exportAction;
    }

    public void setExportAction(ExportBOAction exportAction) {
        this.exportAction = exportAction;
    }

    public ExecutionSequenceAction getExecutionAction() { return executionAction; }

    public void setExecutionAction(ExecutionSequenceAction executionAction) {
        this.executionAction = executionAction;
    }

    public FailureEvent getExecEvent() {
        return execEvent;
    }

    public OBHistoryAction getHistoryAction() { return historyAction; }

    public void setHistoryAction(OBHistoryAction historyAction) { this.historyAction = historyAction; }
}
