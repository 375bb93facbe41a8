/*
 * Splash screen that keeps the progress content of its superclass and paints the application name
 * and version over it. createContentPane wraps the superclass panel in an inner SplashPanel. That
 * panel reads the display flags and positions from the outer object each time it paints, so the
 * setters, typically called by Spring before the splash is shown, decide what is drawn and where.
 */
package org.renvivel.ohs.p2pp.gui.springrc;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.renvivel.ohs.p2pp.app.P2PPApplicationDescriptor;
import org.springframework.richclient.application.splash.ProgressSplashScreen;

public class P2PPSplashScreen extends ProgressSplashScreen {

	/**
	 * Both display flags default to false, so nothing is painted unless they are set.
	 */
	private boolean displayAppName;

	private boolean displayVersion;

	private int appNameXPos = 30;

	private int appNameYPos = 100;

	private int verionXPos = 30;

	/**
	 * Defaults to (30,100), the same point as the application name.
	 */
	private int versionYPos = 100;

	@Override
	protected JComponent createContentPane() {
		// The superclass content, including the progress indicator, is nested inside the painting
		// panel.
		JPanel content = (JPanel)super.createContentPane();
		String applicationName = P2PPApplicationDescriptor.getAppName();
		String version = P2PPApplicationDescriptor.getAppVersion();

		SplashPanel panel = new SplashPanel(version, applicationName);
		panel.setName("p2pp splashscreen");
		panel.add(content);
		return panel;
	}

	private class SplashPanel extends JPanel{

		private static final long serialVersionUID = 1L;

		/**
		 * The name is drawn twice, black first and then near-white.
		 */
		private final Color textShadow = new Color(0,0,0);

		private final Color textForeground = new Color(250,250,250);

		/**
		 * The second copy is shifted 3 pixels right and 0 down, leaving a thin black shadow on its
		 * left edge.
		 */
		private final int xoffset = 3;
		private final int yoffset = 0;

		private String version;

		private String applicationName;

		public SplashPanel(String version, String applicationName){
			super();
			this.version = version;
			this.applicationName = applicationName;
			this.repaint(0);
		}

		@Override
		public void paint(Graphics g) {
			// Children are painted first, so the text is drawn on top of the progress content.
			super.paint(g);
			Graphics2D g2d = (Graphics2D)g;
			Font originalFont = g2d.getFont();
			// 56-point name; the original font is restored after each block so later drawing is
			// unaffected.
			g2d.setFont(originalFont.deriveFont(56f));
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2d.setPaint(textShadow);
			if(displayAppName){
				g2d.drawString(applicationName, appNameXPos, appNameYPos);
				g2d.setPaint(textForeground);
				// With the default position, the shadow is drawn at x=30 and the light text at
				// x=33, both on baseline y=100.
				g2d.drawString(applicationName, appNameXPos + xoffset, appNameYPos+yoffset);
				g2d.setFont(originalFont);
			}

			if(displayVersion){
				// The version is drawn in 12-point plain with no shadow.
				g2d.setFont(originalFont.deriveFont(Font.PLAIN,12));
				g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
						RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				g2d.setPaint(textForeground);
				g2d.drawString(version,  verionXPos, versionYPos);
				g2d.setFont(originalFont);
			}

		}
	}

	/**
	 * @param displayAppName the displayAppName to set
	 */
	public void setDisplayAppName(boolean displayAppName) {
		this.displayAppName = displayAppName;
	}

	/**
	 * @param displayVersion the displayVersion to set
	 */
	public void setDisplayVersion(boolean displayVersion) {
		this.displayVersion = displayVersion;
	}

	/**
	 * @param appNameXPos the appNameXPos to set
	 */
	public void setAppNameXPos(int appNameXPos) {
		this.appNameXPos = appNameXPos;
	}

	/**
	 * @param appNameYPos the appNameYPos to set
	 */
	public void setAppNameYPos(int appNameYPos) {
		this.appNameYPos = appNameYPos;
	}

	/**
	 * @param verionXPos the verionXPos to set
	 */
	public void setVerionXPos(int verionXPos) {
		this.verionXPos = verionXPos;
	}

	/**
	 * @param versionYPos the versionYPos to set
	 */
	public void setVersionYPos(int versionYPos) {
		this.versionYPos = versionYPos;
	}

}
