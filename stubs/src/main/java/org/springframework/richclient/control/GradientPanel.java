/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls.
 */
package org.springframework.richclient.control;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A panel whose background runs from the control colour at the top to a lighter one at the
 * bottom.
 */
public class GradientPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	public GradientPanel() {
		setOpaque(true);
	}

	protected void paintComponent(Graphics g) {
		if (!isOpaque()) {
			super.paintComponent(g);
			return;
		}
		Color control = UIManager.getColor("control");
		if (control == null) {
			control = getBackground();
		}
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setPaint(new GradientPaint(0, 0, control, 0, getHeight(), control.brighter()));
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.dispose();
	}
}
