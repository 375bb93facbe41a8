package org.renvivel.ohs.gui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.renvivel.ohs.domain.phase2.CollisionReport;

/**
 * Shows the laser collision report of one execution sequence entry: its status, the time to the
 * first collision, and the report's collisions, requests and replies.
 */
public class CollisionDetailsView {

	private static final String COLLISION_DETAILS_NAME = "collisionDetailsView";
	private static final String NO_REPORT = "No collision report";

	private final JPanel panel;

	private final JLabel statusLabel;

	private final JTextArea detailsArea;

	public CollisionDetailsView() {
		panel = new JPanel(new BorderLayout());
		panel.setName(COLLISION_DETAILS_NAME);

		statusLabel = new JLabel(NO_REPORT);
		statusLabel.setName("collisionStatusLabel");
		statusLabel.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));

		detailsArea = new JTextArea();
		detailsArea.setName("collisionDetailsText");
		detailsArea.setEditable(false);

		panel.add(statusLabel, BorderLayout.NORTH);
		panel.add(new JScrollPane(detailsArea), BorderLayout.CENTER);
	}

	public JPanel getPanel() {
		return panel;
	}

	public void setCollisionReport(CollisionReport report) {
		CollisionReport.CollisionStatus status = report.getStatus();
		String statusText = "OB " + report.getObId() + ": " + status;
		// Only a collision now or a predicted one has a time to collision.
		if (CollisionReport.CollisionStatus.COLLISION.equals(status)
				|| (CollisionReport.CollisionStatus.PREDICTED.equals(status)
						&& report.getCollisions() != null && !report.getCollisions().isEmpty())) {
			statusText += " (" + report.getTimeToCollision() + ")";
		}
		statusLabel.setText(statusText);

		StringBuffer text = new StringBuffer(report.toString());
		if (report.getRequests() != null && !report.getRequests().isEmpty()) {
			text.append("\nRequests:\n");
			for (String request : report.getRequests()) {
				text.append("    ").append(request).append("\n");
			}
		}
		detailsArea.setText(text.toString());
		detailsArea.setCaretPosition(0);
	}

	public void clear() {
		statusLabel.setText(NO_REPORT);
		detailsArea.setText("");
	}
}
