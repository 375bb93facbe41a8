/*
 * Lets the user remove finding charts from an observation block. Removal is allowed only when
 * exactly one unlocked observation block with at least one chart is selected. perform loads the
 * full block through the phase 2 service and opens a modal dialog that lists the block's charts.
 * In the dialog, OK sends the selected charts to the obs block service for detaching, reloads the
 * block summary and pushes it to the tree through the interactor. Cancel just closes the dialog,
 * and a selection listener keeps OK enabled only while at least one chart is selected.
 */
package org.renvivel.ohs.gui.performer;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase2.FindingChart;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.treetable.JXTreeNodeObsBlock;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;

/**
 * Action to detach finding charts from the selected observation block
 */
public class DetachFindingChartActionPerformer extends SchedJXTreeActionPerformer
{
	/**
	 * Shared by the performer and the dialog's listeners.
	 */
	private static Logger LOG = Logger
			.getLogger(DetachFindingChartActionPerformer.class);

	

	public Object perform()
	{
		

		SchedJXTreeTableInteractor interactor = 
			(SchedJXTreeTableInteractor) getInteractor();
		
		try
		{
			// The node is fetched before the check, but the cast below is reached only after
			// canPerform confirms that exactly one node is selected and that it is an observation
			// block node.
			JXTreeNodeSchedNode node = interactor.getSelectedNode();
			
			if (canPerform())
			{
				JXTreeNodeObsBlock obTreeNodeObsBlock = (JXTreeNodeObsBlock) node;

				SummaryObsBlock summary = obTreeNodeObsBlock
						.getSummaryObsBlock();

				// The summary carries only the id and counts, so the full block is loaded to get
				// the actual FindingChart collection the dialog lists and detaches.
				ObsBlock ob = getPhase2Service().findObsBlock(
						summary.getObId());

				FindingChartDeSelectDialog dialog = new FindingChartDeSelectDialog(
						interactor, "Detatch Finding Chart for OB : "
								+ ob.getItemName(), ob);
				dialog.setName("detachFindingChartDlg");
                // The dialog is modal (the constructor passes true), so this call blocks until OK
                // or Cancel disposes it.
                dialog.setVisible(true);
                
			}
			else
			{
				interactor.displayTitledWarning("Invalid Selection",
						"Please select an Observation Block");

			} // end if
		}
		catch (Throwable e)
		{
			LOG.error(e,e);
			ErrorHandler.handleThrowable(e);
			interactor.normalCursor();
		}

		return null;

	}

	/**
	 * Modal chart picker. It keeps the block and the interactor so the OK listener can detach
	 * charts and refresh the tree row.
	 */
	public class FindingChartDeSelectDialog extends JDialog
	{

		private static final long serialVersionUID = 1L;

		private JList fcList;

		private JButton ok;

		private JButton cancel;

		private FindingChartListModel model;

		private ObsBlock ob;

		private SchedJXTreeTableInteractor interactor;

		public FindingChartDeSelectDialog(SchedJXTreeTableInteractor interactor,
				String title, ObsBlock ob) throws HeadlessException
		{
			
			super(interactor.getTopLevelFrame(), title, true);
			this.interactor = interactor;
			this.ob = ob;
			JPanel outerPanel = new JPanel(new BorderLayout(1, 1));
			JPanel leftPanel = new JPanel(new BorderLayout(1, 1));

			outerPanel.setName("outerPanel");
			leftPanel.setName("leftPanel");

			fcList = new JList();
			fcList.setName("fcList");
			fcList.setVisibleRowCount(10);

			// Model indices follow the collection's iteration order as copied here, and the OK
			// listener relies on that to map selected indices back to chart objects.
			FindingChart[] fcs = ob.getFindingCharts()
					.toArray(new FindingChart[ob.getFindingCharts().size()]);
			

			

			fcList = new JList();
			fcList.setName("fcList");

			// The model stores FindingChart objects, but its getElementAt returns names, so the
			// list shows names while elementAt still yields the charts.
			model = new FindingChartListModel();

            for (int i = 0; i < fcs.length; i++)
            {
                model.addElement(fcs[i]);

            }

            fcList.setModel(model);
            fcList.setVisibleRowCount(10);

            // The prototype value sets the row height, and the fixed width set next overrides the
            // width to 200 pixels.
            fcList.setPrototypeCellValue("ZZZZZZZZZZZZZXXXXXXXXXXXXXXXXX");
            fcList.setFixedCellWidth(200);
            // Pre-selects the first chart so OK can be pressed at once; JList leaves the selection
            // unchanged when index 0 is outside an empty model.
            fcList.setSelectedIndex(0);
            
            
            // Added after the initial selection, so that selection fires no event here and OK
            // starts in its default enabled state.
            fcList.addListSelectionListener(new FindingChartListener(fcList));

			leftPanel.add(fcList, BorderLayout.CENTER);

			// Create RHS vertical array of Buttons
			// +----------+
			// | ok     |
			// | cancel |
			// +----------+

			ok = new JButton("OK");
			ok.setName("okFCBtn");
			ok.addActionListener(new OKActionListener());

			cancel = new JButton("Cancel");
			cancel.setName("cancelFCBtn");
			cancel.addActionListener(new CancelActionListener());

			JPanel rightPanel = new JPanel(new BorderLayout());
			JPanel northPanel = new JPanel(new GridLayout(2, 1));

			rightPanel.setName("rightPanel");
			northPanel.setName("northPanel");

			northPanel.add(ok);
			northPanel.add(cancel);
			
			rightPanel.add(northPanel, BorderLayout.NORTH);
			
			JPanel southPanel = new JPanel(new BorderLayout());
			southPanel.setName("southPanel");
	
			rightPanel.add(southPanel, BorderLayout.SOUTH);

// Final cosmetics
			
			outerPanel.add(leftPanel, BorderLayout.CENTER);
			leftPanel.add(fcList, BorderLayout.CENTER);
			outerPanel.add(rightPanel, BorderLayout.EAST);

			getContentPane().add(outerPanel);
			
			
			pack();
		}

		/**
		 * Turns each selected index back into its chart through model.elementAt, which returns the
		 * stored object rather than the display name; for example, indices [0, 2] give the first
		 * and third charts.
		 */
		private class OKActionListener implements ActionListener
		{

			public void actionPerformed(ActionEvent e)
			{

				LOG.debug("Action Event " + e);

				int[] selectedIndexes = fcList.getSelectedIndices();

				

				FindingChart[] detatchFCs = new FindingChart[selectedIndexes.length];

				for (int i = 0; i < detatchFCs.length; i++)
				{

					detatchFCs[i] = (FindingChart) model
							.elementAt(selectedIndexes[i]);

				} // end for each selected FC

				try
				{
					// This local shadows the dialog's interactor field only inside the try block;
					// the catch and finally blocks use the field.
					SchedJXTreeTableInteractor interactor = 
						(SchedJXTreeTableInteractor) getInteractor();
					
					interactor.waitCursor();

					// Detach first, then reload the summary, so the updated tree row reflects the
					// reduced chart count.
					getObsBlockService().detachFindingCharts(ob, detatchFCs);

					SummaryObsBlock summary = getObsBlockService()
							.findSummaryObsBlock(ob.getObId(), true);

					interactor.updateObsBlockSummary(summary);

				}
				catch (ServiceException e1)
				{
					LOG.error(e1);
					interactor.displayErrorMessage(e1);
				}
				finally
				{

					// Runs whether the detach succeeds or throws, so the cursor is restored and
					// the dialog closed in both cases.
					interactor.normalCursor();
					dispose();
				}

			}

		}

		private class CancelActionListener implements ActionListener
		{

			public void actionPerformed(ActionEvent arg0)
			{
				dispose();
			}

		}

		/**
		 * Events with getValueIsAdjusting set are skipped, so OK is toggled once per finished
		 * selection gesture and is disabled whenever the selection is empty.
		 */
		private class FindingChartListener implements ListSelectionListener
		{

			private JList list_;

			public FindingChartListener(JList list)
			{
				list_ = list;

			}

			public void valueChanged(ListSelectionEvent ls)
			{
				
				if (ls.getValueIsAdjusting())
					return;

				if (list_.getSelectionModel().isSelectionEmpty())
				{
					ok.setEnabled(false);
				}
				else
				{
					ok.setEnabled(true);
				}

			}

		}

		private class FindingChartListModel extends DefaultListModel
		{
			private static final long serialVersionUID = 1L;

			/**
			 * JList renders whatever getElementAt returns, so each row shows the chart's
			 * getFcName.
			 */
			public Object getElementAt(int index)
			{
				FindingChart fc = (FindingChart) super.getElementAt(index);

				return fc.getFcName();
			}

			/**
			 * Returns the stored FindingChart itself, unlike getElementAt; the OK listener depends
			 * on this.
			 */
			public Object elementAt(int index)
			{

				return super.elementAt(index);

			}

		}

	}

	/**
	 * Check if the action can be performed
	 * 
	 * @return boolean true if the action is performable. false otherwise.
	 */
	public boolean canPerform()
	{
		
		// Starts true and is cleared by any failed rule: the selected count is not exactly 1, the
		// node is not an observation block node, the block is locked, or its summary reports zero
		// charts. For example, two selected blocks give false.
		boolean canDetach = true;
		
		SchedJXTreeTableInteractor interactor = 
			(SchedJXTreeTableInteractor) getInteractor();
		
		JXTreeNodeSchedNode[] nodes = interactor.getSelectedNodes();

		if (nodes.length != 1)
		{
			canDetach = false;
		}
		else
		{
			// Only 1 selected node
			JXTreeNodeSchedNode node = nodes[0];

			if (node instanceof JXTreeNodeObsBlock)
			{
				JXTreeNodeObsBlock obTreeNodeObsBlock = (JXTreeNodeObsBlock) node;

				if (this.areLocked(nodes))
				{
					// The observation block is locked
					if (DetachFindingChartActionPerformer.LOG.isDebugEnabled())
						DetachFindingChartActionPerformer.LOG
								.debug("Cannot detach Finding Charts. OB(s) are not editable.");

					canDetach = false;
				}
				else
				{
					// It is an unlocked Observation Block

					SummaryObsBlock summary = obTreeNodeObsBlock
							.getSummaryObsBlock();

					// The count comes from the cached summary, not from a fresh lookup of the
					// block.
					if (summary.getNumFindingCharts().intValue() == 0)
					{
						// there are no finding charts to detach
						if (DetachFindingChartActionPerformer.LOG.isDebugEnabled())
							DetachFindingChartActionPerformer.LOG
									.debug("Finding Charts not found. There are no finding charts to be detached.");

						canDetach = false;
					}
				}
			}
			else
			{
				// Only Observation Blocks carry finding charts
				canDetach = false;
			}
		}

		return canDetach;
	}

}
