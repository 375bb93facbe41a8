package org.renvivel.ohs.gui.springrc;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.renvivel.ohs.gui.ProgressSplashScreen;

/**
 * A splash screen that paints the application name, version and
 * database description over the progress splash screen.
 *
 */
public class MySplashScreen extends ProgressSplashScreen
{

   /** Version of the application */
   private String version;

   /** The database URL */
   private String dbUrl;

   /** DB URL colour */
   private Color dbUrlColour;

   /** Application name */
   private String applicationName;

   /* (non-Javadoc)
    * @see org.springframework.richclient.application.splash.AbstractSplashScreen#createContentPane()
    */
   @Override
   protected JComponent createContentPane() {
      // The superclass content must be a JPanel. It is put inside SplashPanel so the text is
      // painted over it.
      final JPanel content = (JPanel) super.createContentPane();

      // The values are captured at this point, so setters called after the content pane exists do
      // not change what is shown.
      final SplashPanel panel = new SplashPanel(version, dbUrl, dbUrlColour, applicationName);
      panel.add(content);

      return panel;
   }

   /**
    * Private inner class to handle painting the text in the splash screen as we want
    * rather than as a static image.
    *
    */
   private class SplashPanel extends JPanel
   {
      private static final long serialVersionUID = 1L;

      /**
       * Set this to black
       */
      private final Color textShadow = new Color(0, 0, 0);

      /**
       * Set this to white.
       */
      private final Color textForeground = new Color(250, 250, 250);

      /** xpos and ypos are the coords of the left end of the string's baseline */
      private final int xpos = 30;
      /**
       * Baseline of the application name in panel coordinates.
       */
      private final int ypos = 100;

      /** Offsets used to skew the shadow in a specific direction */
      private final int xoffset = 3; // (should be +ve)
      /**
       * With these values the shadow is drawn at (30,100) and the white text at (33,100), so the
       * shadow shows to the left.
       */
      private final int yoffset = 0; // (+ve + down)

      /** Version of the application */
      private String version;

      /** The database URL */
      private String dbUrl;

      /** DB URL colour */
      private Color dbUrlColour;

      /** Application name */
      private String applicationName;

      public SplashPanel(String version, String dbUrl, Color dbUrlColour, String applicationName) {
         this.version = version;
         this.dbUrl = dbUrl;
         this.dbUrlColour = dbUrlColour;
         this.applicationName = applicationName;

         // Transform the database URL to something more meaningful
         // and also prepare the colour.
         if ((dbUrl != null) && (dbUrlColour != null)) {
            // Known prefixes are replaced by a label and a fixed colour. This happens only when
            // both the URL and the colour are non-null. Any other URL is shown as given in the
            // configured colour.
            if (dbUrl.startsWith("acdb15dev")) {
               this.dbUrl = "- test data (development) - ";
               this.dbUrlColour = this.textForeground;

            } else
               if (dbUrl.startsWith("gar15int")) {
                  this.dbUrl = "- test data (integration) - ";
                  this.dbUrlColour = Color.green;

               } else
                  if (dbUrl.startsWith("acdb.")) {
                     this.dbUrl = "- live data - ";
                     this.dbUrlColour = Color.red;

                  } else {
                     this.dbUrl = dbUrl;
                  }
         }

         // Force a redraw of this panel.
         repaint(0);
      }

      /* (non-Javadoc)
       * @see javax.swing.JComponent#paint(java.awt.Graphics)
       */
      @Override
      public void paint(Graphics g) {
         // Paints the child panels first, so the text below ends up on top of them.
         super.paint(g);

         final Graphics2D g2d = (Graphics2D) g;
         final Font originalFont = g2d.getFont();

         // The shadow is drawn first, so the foreground copy paints over it.
         g2d.setFont(originalFont.deriveFont(56F));

         g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
         g2d.setPaint(textShadow);
         // applicationName must be non-null, because drawString throws NullPointerException on
         // null.
         g2d.drawString(applicationName, xpos, ypos);

         // Draw the string in the correct location.
         g2d.setPaint(textForeground);

         // The width is measured while the 56-point font is still set, so the version position
         // follows the length of the name.
         final int textLength = g2d.getFontMetrics().stringWidth(applicationName);
         g2d.drawString(applicationName, xpos + xoffset, ypos + yoffset);
         // The original font is restored so that the later text sizes are derived from it and not
         // from 56 points.
         g2d.setFont(originalFont);

         if (version != null) {
            // Draw version
            g2d.setFont(originalFont.deriveFont(Font.PLAIN, 15F));
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2d.setPaint(this.textForeground);
            // The version baseline is 20 px below the name and 50 px short of the name's right
            // end. For example, a name 300 px wide puts the version at x = 30 + 300 - 50 = 280.
            g2d.drawString(version, (xpos + textLength) - 50, ypos + 20);
            g2d.setFont(originalFont);
         }

         if (dbUrl != null) {
            // Draw the database description.
            g2d.setFont(originalFont.deriveFont(13F));
            g2d.setPaint(dbUrlColour);
            // The description is anchored 20 px above the bottom of the panel, so it follows the
            // panel height rather than the name.
            final int y = getHeight() - 20;
            g2d.drawString(dbUrl, xpos, y);
         }

      }
   }

   public String getVersion() {
      return version;
   }

   public void setVersion(String version) {
      this.version = version;
   }

   public String getDbUrl() {
      return dbUrl;
   }

   public void setDbUrl(String dbUrl) {
      this.dbUrl = dbUrl;
   }

   public Color getDbUrlColour() {
      return dbUrlColour;
   }

   public void setDbUrlColour(Color dbUrlColour) {
      this.dbUrlColour = dbUrlColour;
   }

   public String getApplicationName() {
      return applicationName;
   }

   public void setApplicationName(String applicationName) {
      this.applicationName = applicationName;
   }

}
