package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangEngine;
import org.renvivel.ohs.phase2.orang.OBScheduleInfo;

/**
 * Presents ranking justification of the selected OBs
 * 
 *
 */
public class JustifyRankingAction extends ActionSuperclass {

	/**
	 * Container that holds the objects to report on ... a folder or a OB
	 * collection.
	 */
	private ObjectContainer container;

	/**
	 * When true the report covers every object in the container, otherwise only the selected ones.
	 */
	protected boolean all; // flag

	/**
	 * Instance of the panel showing a text description
	 */
	private static TextDisplayWidget displayWidget = null;

	/**
	 * Source of the ranked OBs that the report is built from; it can be replaced through
	 * setEngine.
	 */
	private OrangEngine engine;

	/**
	 * Default constructor.
	 * 
	 * @param folderView
	 *            The container holding the objects to report on.
	 * @param comp
	 *            The enabling component
	 * @param folder
	 *            <B>true</B> if an entire folder or a collection of OBs is
	 *            reported on.
	 * @param name
	 *            Name of the menu item.
	 * @param engine
	 *            Engine providing the ranked OBs.
	 */
	public JustifyRankingAction(ObjectContainer folderView, JComponent comp,
			boolean folder, String name, OrangEngine engine) {
		super(comp, name);
		container = folderView;
		all = folder;
		this.engine = engine;
	}

	/**
	 * Generates the ranking justification report of the selected objects.
	 * 
	 * @param evt
	 */
	@Override
	public void actionPerformedImpl(ActionEvent evt) {
		Long[] idLongs = null;
		if (all) {
			idLongs = container.getAll();
		} else {
			idLongs = container.getAllSelected();
		}
		// Duplicate IDs are removed first so that each OB shows up in the report at most once.
		idLongs = (Long[]) ObjUtils.uniqueOccurrences(idLongs);
		if (idLongs != null && idLongs.length > 0) {
			perform(idLongs);
		} else {
			JOptionPane.showMessageDialog(
					container.getTopLevelAncestor(),
					new Object[] { "There are no selected OBs", "",
							"You must first select business objects to" +
							" report on." }, "Nothing selected",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Look up the ranking descriptions for all selected IDs and create a
	 * report of their ranking justifications.
	 * 
	 * @param obids
	 *            All chosen unique business object IDs.
	 */
	private void perform(Long[] obids) {
		ObjectManager.getObjectManager();
		// One display widget is shared by every instance and created lazily, so each run replaces
		// the text of the window opened before.
		if ( displayWidget == null )
			displayWidget = new TextDisplayWidget();
		displayWidget.clearTextArea();

		StringBuffer report = new StringBuffer();
		OBScheduleInfo[] infobs = engine.getObRanked();
		for (int i = 0; i < obids.length; i++) {
			// The container IDs are divided by 100 before being compared with the ranked IDs. For
			// example, 12345600 becomes 123456.
			long id = obids[i].longValue() / 100;
			for (int j = 0; j < infobs.length; j++) {
				OBScheduleInfo infob = infobs[j];
				infob.getID();
				// An ID that matches no ranked OB adds nothing to the report, so a selection
				// without any matches ends in the empty-report error below.
				if (infob.getID() == id) {
					String justification = infob.getRankingDesc();
					report.append(id).append(":\n").append(justification).append("--------------\n\n");
				}
			}
		}
		if (report.toString().length() > 0) {
			displayWidget.setTextArea(report.toString());
			displayWidget.setSize(new Dimension(600, 400));			
			displayWidget.setVisible(true);	
		} else {
			JOptionPane.showMessageDialog(
					container.getTopLevelAncestor(),
					new Object[] { "Internal error, " +
							"empty report", "", "" },
					"Ranking justification", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * The ranking justification of one OB, for the OB detail view's tab: its ranking description
	 * where the engine ranked it, "No report" otherwise.
	 */
	public JustifyReport buildJustifyReport(Integer obid) {
		OBScheduleInfo[] infobs = engine.getObRanked();
		for (int j = 0; j < infobs.length; j++) {
			if (infobs[j].getID() == obid.longValue()) {
				return new JustifyReport(infobs[j].getName(), infobs[j].getRankingDesc());
			}
		}
		return new JustifyReport("", "No report");
	}

	public OrangEngine getEngine() {
		return engine;
	}

	public void setEngine(OrangEngine engine) {
		this.engine = engine;
	}
}
