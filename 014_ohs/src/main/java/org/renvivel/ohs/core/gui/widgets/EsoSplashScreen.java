/*
 * Shows an undecorated splash window whose single panel paints a classpath background image, a
 * title drawn twice (a shadow and an offset foreground copy), an optional version string below it
 * and an environment label near the bottom. setInfo turns a database URL into that label and its
 * colour by substring matching. paint reads the version, the label and the colour each time it
 * runs, so setAdditionalInfo repaints after storing them. The label sits in a static field, shared
 * by every instance and readable through getEnvironmentInfo without one. setVisible centres the
 * window on the screen before showing it.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class EsoSplashScreen extends JFrame {
	private static final String TEST_DATA_DEVELOPMENT = "- test data (development) - ";
	public static final String TEST_DATA_INTEGRATION = "- test data (integration) - ";
	public static final String OPOINT_DATA_INTEGRATION = "- test data (simulation) - ";
	public static final String LIVE_DATA = "- live data - ";
	private static final long serialVersionUID = 1L;
	private static final Logger LOG = Logger.getLogger(EsoSplashScreen.class);
	private final Color textShadow = new Color(30,30,100);
	private final Color textForeground = new Color(200,220,255);
	
	/**
	 * Title baseline for the shadow copy; the foreground copy is drawn xoffset right and yoffset
	 * down from it, at (17,116), so the shadow shows below and to the left.
	 */
	private final int xpos = 10;
	private final int ypos = 120;
	private final int xoffset = 7;
	private final int yoffset = -4;
	
	private final String backgroundImage = "/images/eso-splash.jpg";
	
	private float titleFontSize = 56f;
	private String version;
	
	
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	/**
	 * Null until setInfo runs, and while null paint skips the bottom label.
	 */
	private static String dbUrl;
	

	

	public String environment = "";
	private Color dbUrlColour;
	
	public EsoSplashScreen(String applicationName) {
		
		setUndecorated(true);
		
		// The leading slash makes the lookup start at the classpath root; a null result is only
		// logged before the icon is built.
		URL urlImage = this.getClass().getResource(backgroundImage);
		
		if (urlImage == null)
			LOG.error("unable to load splash screen image: " + backgroundImage );
		final ImageIcon icon = new ImageIcon(urlImage);
		
		JPanel content = new JPanel() {
			private static final long serialVersionUID = 1L;
			private final int borderWidth = 0;
			// Matches the image size (border width is zero), so pack() makes the frame exactly the
			// size of the image.
			public Dimension getPreferredSize() {
				return new Dimension(icon.getIconWidth()+ borderWidth,icon.getIconHeight() + borderWidth);
			}
			public void paint(Graphics g) {
				g.setColor(Color.black);
				g.fillRect(0,0,icon.getIconWidth() + borderWidth,icon.getIconHeight() + borderWidth);
				g.drawImage(icon.getImage(),0,0,null);
				

				Graphics2D g2d = (Graphics2D)g;
				Font originalFont = g2d.getFont();
                g2d.setFont(originalFont.deriveFont(titleFontSize));
                g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                
                g2d.setPaint(textShadow);
                
                g2d.drawString(applicationName,xpos,ypos);
               
                g2d.setPaint(textForeground);
                // Measured while the title font is still set, then used below to place the version
                // string relative to the end of the title.
                int textLength = g2d.getFontMetrics().stringWidth(applicationName); 
                g2d.drawString(applicationName,xpos+xoffset,ypos + yoffset);
                g2d.setFont(originalFont);
                
                if (version != null) {
	                Font versionFont = originalFont.deriveFont(Font.ITALIC,15);
	                g2d.setFont(versionFont);
	                g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	                g2d.setPaint(textForeground);
	                // Starts 50 px left of the title's end and is pulled left when it would
	                // overrun the panel: with a 400 px title the start is 10+400-50 = 360; a 100
	                // px version in a 420 px panel overruns by 40, so it moves to 360-40-20 = 300
	                // and ends 20 px short of the edge.
	                int versionStringXpos = xpos + textLength-50;
	                int versionLength = g2d.getFontMetrics().stringWidth(version); 
	                int pixelsOverEdge = versionStringXpos + versionLength - getWidth();
	                if(pixelsOverEdge>0) {
	                	versionStringXpos = versionStringXpos - pixelsOverEdge - 20;
	                }
	                g2d.drawString(version,versionStringXpos,ypos + 20);
	                g2d.setFont(originalFont);
                }
                
                if (dbUrl != null) {
	                g2d.setFont(originalFont.deriveFont((float)13));
	                g2d.setPaint(dbUrlColour);
	                // Baseline 20 px above the bottom edge of the panel.
	                int y = getHeight()-20;
	                
	                g2d.drawString(dbUrl,xpos,y);
                }
                
                
			}
		
			
			// Declaring the panel opaque tells Swing it paints its whole area, which paint does
			// with the black fill.
			public boolean isOpaque() {
				return true;
			}
		};
		getRootPane().setOpaque(false);
		setContentPane(content);
		
		
		pack();
	}
	
	public void setVisible(boolean newstate) {
		if (newstate) {
			// Center splash window as it's shown
			Dimension splashSize = this.getPreferredSize();
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			// For a 1920x1080 screen and a 600x400 splash the window goes to (660,340).
			setLocation((screen.width-splashSize.width)/2,(screen.height-splashSize.height)/2);
		}
		super.setVisible(newstate);
	}
	
	
	/**
	 * The repaint is needed because these values are only read inside paint.
	 */
	public void setAdditionalInfo(String version, String dbUrl) {
		setInfo(version, dbUrl);
		repaint(0);
	
	}
	
	public void setInfo(String version, String dbUrl) {
		// The version is wrapped in dashes, so "1.2" becomes "- 1.2 -"; a null version gives "-
		// null -", which paint then draws.
		this.version = "- " + version + " -";
		// A null URL becomes empty, matches no pattern below and ends in the final branch as an
		// empty label.
		if(dbUrl == null)
			dbUrl = "";
		
		// The checks run in order and the first substring match wins; a URL matching none is shown
		// as it is.
		if (dbUrl.contains("acdb15dev")) {
			this.dbUrl = TEST_DATA_DEVELOPMENT;
			this.environment = TEST_DATA_DEVELOPMENT;
			dbUrlColour = this.textForeground;
		} 
		
		else if (dbUrl.contains("gar15int") || dbUrl.contains("wgsdbpdv") ) {
			this.environment = TEST_DATA_INTEGRATION;
			this.dbUrl = TEST_DATA_INTEGRATION;
			dbUrlColour = Color.green;
		} else if (dbUrl.contains("opodbdev")) {
			// This branch and the final one leave dbUrlColour as an earlier call set it.
			this.dbUrl = OPOINT_DATA_INTEGRATION;
			this.environment = OPOINT_DATA_INTEGRATION;
	} 
		else if (dbUrl.contains("acdb.")) {
			this.dbUrl = LIVE_DATA;
			this.environment = LIVE_DATA;
			dbUrlColour = Color.red;
		} 
		else {
			this.dbUrl = dbUrl;
			this.environment = dbUrl;
		}
		
	}
	
	public static String getEnvironmentInfo() {
		return dbUrl;
	}

	/**
	 * Read only in paint, so a new size shows at the next repaint; the frame size set by pack()
	 * does not change.
	 */
	public void setTitleFontSize(float titleFontSize) {
		this.titleFontSize = titleFontSize;
	}
	
}
