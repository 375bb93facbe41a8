/*
 * Resolves the selected OB id, loads the full OB through the phase 2 service and passes it to the
 * FindingChartViewer obtained from getInstance. The three constructors differ only in the
 * component the action is attached to and in how the parent frame for dialogs is found.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.gui.obreport.ObjectContainer;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;

/**
 * Action that displays the finding charts of the selected OB.
 */
public class ShowFindingChartsAction extends ActionSuperclass {

  private static final long serialVersionUID = 1L;

  private ObjectContainer objSelector_;

  private JFrame frm_;

  public ShowFindingChartsAction(ObjectContainer objContainer, JFrame frm, boolean simple) {
    super(frm, "Finding Charts View");
    objSelector_ = objContainer;
    frm_ = frm;
  }

  /**
   * frm_ stays null with this constructor, so the no-selection and error dialogs have no parent
   * frame.
   */
  public ShowFindingChartsAction(ObjectContainer objContainer, JComponent comp, boolean simple) {
    super(comp, "Finding Charts View");
    objSelector_ = objContainer;
  }

  // construct from an ObjectContainer that is a JComponent
  public ShowFindingChartsAction(ObjectContainer objContainer, boolean simple) {
    super((JComponent) objContainer, "Finding Charts View");
    objSelector_ = objContainer;
    JComponent comp = (JComponent) objContainer;
    // The frame is looked up once, at construction; if the component is not yet inside a window,
    // getTopLevelAncestor gives null.
    frm_ = (JFrame) comp.getTopLevelAncestor();
  }

  /**
   * ActionPerformedImpl method
   * 
   * @param
   *          evt ActionEvent
   */
  public void actionPerformedImpl(ActionEvent evt) {
    try {
      Integer idVal = objSelector_.getSelected();
      if (idVal == null || idVal.intValue() == -1) {
        JOptionPane.showMessageDialog(frm_, new Object[] {"No OB Selected."},
            "No OB Selected", JOptionPane.ERROR_MESSAGE);
        return;
      }
      ObsBlock ob = QueueManager.getObController().getPhase2Service().findObsBlock(idVal);
      // The viewer is fetched on every invocation and re-initialised with the newly loaded OB.
      FindingChartViewer findingChartViewer = FindingChartViewer.getInstance();
      findingChartViewer.init(ob);
    } 
    catch (Exception e) {
      ErrorMessages.announceError(frm_, "", e);
    }
  }
}
