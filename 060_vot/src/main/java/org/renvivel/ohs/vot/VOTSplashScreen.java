/*
 * Builds the splash screen's content: the inherited progress pane is placed inside a panel that
 * paints the application name and version over it. The descriptor supplies both strings when the
 * pane is built, while the display flags and positions from the setters are read at each paint, so
 * they take effect on the next repaint.
 */
package org.renvivel.ohs.vot;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.springframework.richclient.application.splash.ProgressSplashScreen;

public class VOTSplashScreen extends ProgressSplashScreen {
	
	  private boolean displayAppName;
	  private boolean displayVersion;
	  
	  /**
	   * Name and version both default to (30, 100), so if both are shown and no setter is called,
	   * the two texts are drawn at the same point.
	   */
	  private int appNameXPos = 30;
	  private int appNameYPos = 100;
	  private int verionXPos = 30;
	  private int versionYPos = 100;
	  /**
	   * {@inheritDoc}
	   */
	  protected JComponent createContentPane() {
	    // The superclass pane is cast to JPanel and added as a child of the splash panel, so its
	    // progress display stays visible under the painted text.
	    JPanel conent = (JPanel)super.createContentPane();

	    String applicationName = VOTApplicationDescriptor.getAppName();
	    String version = VOTApplicationDescriptor.getAppVersion();
	    
	    SplashPanel panel = new SplashPanel(version, applicationName);
	    panel.setName("vot splashscreen");	            
	    panel.add(conent);
	    
	    return panel;
	  }

	  private class SplashPanel extends JPanel {
	      
	    private static final long serialVersionUID = 1L;
	    private final Color textShadow = new Color(0x000000);
	    private final Color textForeground = new Color(0xFAFAFA);

	    /**
	     * The black shadow goes at the set position and the light text 3 pixels to its right with
	     * no vertical shift, e.g. shadow at (30,100) and text at (33,100).
	     */
	    private final int xoffset = 3;
	    private final int yoffset = 0;
	    private String version;
	    private String applicationName;

	    /**
	     * Constructor.
	     */
	    public SplashPanel(String version, String applicationName) {
	      this.version = version;
		  this.applicationName = applicationName;
	      repaint(0); // repaint without delay
	    }

	    /**
	     * {@inheritDoc}
	     */
	    public void paint(Graphics g) {
	      // Child components are painted first so the text lands on top of them.
	      super.paint(g);
	      Graphics2D g2d = (Graphics2D) g;
	      Font originalFont = g2d.getFont();

	      // Draw the Title
	      g2d.setFont(originalFont.deriveFont(56f));
	      g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	      g2d.setPaint(textShadow);
	      if (displayAppName) {
		      g2d.drawString(applicationName, appNameXPos, appNameYPos);
	
		      g2d.setPaint(textForeground);
		      g2d.drawString(applicationName, appNameXPos + xoffset, appNameYPos + yoffset);
		      // Restoring the font makes the version text derive from the original font, not the
		      // 56-point title font.
		      g2d.setFont(originalFont);
	      }
	      
	      // if the version is to be displayed
	      if (displayVersion) {
	          // Draw the version string
	          g2d.setFont(originalFont.deriveFont(Font.PLAIN, 12f));
	          g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	          g2d.setPaint(textForeground);
	
	          g2d.drawString(version, verionXPos, versionYPos);
	          g2d.setFont(originalFont);
	      }	      
	      
	    }
	  }

	public void setDisplayAppName(boolean displayAppName) {
		this.displayAppName = displayAppName;
	}

	public void setDisplayVersion(boolean displayVersion) {
		this.displayVersion = displayVersion;
	}

	public void setAppNameXPos(int appNameXPos) {
		this.appNameXPos = appNameXPos;
	}

	public void setAppNameYPos(int appNameYPos) {
		this.appNameYPos = appNameYPos;
	}

	public void setVerionXPos(int verionXPos) {
		this.verionXPos = verionXPos;
	}

	public void setVersionYPos(int versionYPos) {
		this.versionYPos = versionYPos;
	}
	
	
}
