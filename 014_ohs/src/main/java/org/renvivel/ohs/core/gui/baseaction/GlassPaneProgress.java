package org.renvivel.ohs.core.gui.baseaction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.event.MouseInputAdapter;

import org.renvivel.ohs.core.gui.utilities.Utilities;
import org.renvivel.ohs.core.gui.widgets.OutOfMemoryReport;

/**
  A kind of runnable class that starts as soon as it is constructed.
  The purpose of this is to support actions that require a potentially 
  long process, such as creating large amounts of database rows
 */
public class GlassPaneProgress extends GlassPaneAction {
    
    /**
     * The spaces pad the text within the centred label.
     */
    protected final static String RANKING_OBS_MSG = "                    Ranking OBs....                     Please Wait....";
    
    /**
     * Static, so each new GlassPaneProgress replaces the pane shared by all instances.
     */
    private static MyGlassPane myGlassPane;
    
    private DescriptiveIncrementalAction action;                 
    
    class MyGlassPane extends JComponent implements ItemListener {
    
    
        private static final long serialVersionUID = 1L;
        Point point;
        protected JLabel label;
        /**
         * Not read in this class.
         */
        public int disableCountDown;
    
    
        public void itemStateChanged(ItemEvent e) {
            // Shows the pane only while the linked item is selected.
            setVisible(e.getStateChange() == ItemEvent.SELECTED);
        }
        
        protected void paintComponent(Graphics g) {
            if (point != null) {
                g.setColor(Color.red);
                // The oval is 30 pixels wide but offset by 10, so it is not centred on the click
                // point.
                g.fillOval(point.x-10, point.y-10, 30, 30);
            } 
        }

        public void setPoint(Point p) {
            point = p;
        }

        public MyGlassPane(Container contentPane) {
            CBListener listener = new CBListener(this, contentPane);
            addMouseListener(listener);
            addMouseMotionListener(listener);
            
            setLayout(new BorderLayout());

            label = new JLabel(RANKING_OBS_MSG);
            
            Font f = new Font("Dialog", Font.PLAIN, 24);

            label.setFont(f);

            this.add(label, BorderLayout.CENTER);
        } 
    }

    class CBListener extends MouseInputAdapter {
        Toolkit toolkit;
        MyGlassPane glassPane;
        Container contentPane;

        public CBListener (MyGlassPane glassPane, Container contentPane) {
            toolkit = Toolkit.getDefaultToolkit();
            this.glassPane = glassPane;
            this.contentPane = contentPane;
        }
        public void mouseMoved(MouseEvent e){
            redispatchMouseEvent(e, false);
        }
        public void mouseDragged(MouseEvent e){
            redispatchMouseEvent(e, false);
        }
        public void mouseClicked(MouseEvent e) {
            redispatchMouseEvent(e, true);
        }
        public void mouseEntered(MouseEvent e) {
            redispatchMouseEvent(e, false);
        }
        public void mouseExited(MouseEvent e) {
            redispatchMouseEvent(e, false);
        }
        public void mousePressed(MouseEvent e) {
            redispatchMouseEvent(e, false);
        }
        public void mouseReleased(MouseEvent e) {
            redispatchMouseEvent(e, true);
        }
      
        private void redispatchMouseEvent(MouseEvent e, 
                                    boolean repaint) {
            Point glassPanePoint = e.getPoint();
            // Only clicks and releases move the marker, keeping repaints to a minimum.
            if (repaint) {
                glassPane.setPoint(glassPanePoint);
                glassPane.repaint();
            }
        }
    }
    
   /**
		* Constructor used by clients
		* @param action the thing to do
		* @param frm the frame which is the basis for this action
		* @param msg the message to use for labeling the progress dialog
		**/
	public GlassPaneProgress(DescriptiveIncrementalAction action, JFrame frm, String msg) {
        myGlassPane = new MyGlassPane(frm.getContentPane());

        // The custom pane must be installed before init, because init shows or hides the frame's
        // current glass pane.
        frm.setGlassPane(myGlassPane);
        init(action, frm, msg);
    }
		
	protected void init(DescriptiveIncrementalAction action, JFrame frm, String msg) {
		baseFrame = frm;
        // Sets only this class's field; the inherited action field remains null, so inherited
        // methods that use it cannot be called.
        this.action = action;
		maximum = action.getNumStepsRemaining(0);
		if (maximum > 1) {
			baseFrame.getGlassPane().setVisible(true);
			// Same pause sizing as GlassPaneAction; e.g. 400 steps gives 20 pauses (capped), 20
			// steps per pause.
			int num_pauses = ((int)( Math.sqrt(maximum) + 0.5 )) * 2;
			if(num_pauses > 20) {
				//put a reasonable upper bound on the number of pauses
				num_pauses = 20;
			}
			num_steps_before_pausing = (maximum + num_pauses - 1) / num_pauses;// make sure number is rounded up
		}
		else {
			baseFrame.getGlassPane().setVisible(false);
			num_steps_before_pausing = 1000;  // won't happen anyway
		}
		runLater();
	}
    
  
	public void run() {
		incrCounter();
		// Setup pass; the first real step runs on the next call with counter 0.
		if(getCounter() == -1) {
            action.startOfAction();
			Utilities.waitCursor(baseFrame);
			closeViews();
			showProgressBar();
			runLater();
		}
		else {
			int stepsRemaining = action.getNumStepsRemaining(getCounter());
			setProgressBarValue(maximum - stepsRemaining); // stepsRemaining progress bar show steps done
			// No shouldStop check here, so the loop ends only when the action reports no remaining
			// steps.
			if(stepsRemaining <= 0) {
				//we are done
				new SlightPause( 
					new Runnable() { public void run() {
						try {
							cleanUpAtEnd();
						}
						catch (Exception e) {
							e.printStackTrace();
							Thread.interrupted();
						} // of try catch
					} }, 250);
			}
			else {
				try {
					action.performStep(getCounter());
				}
				catch(OutOfMemoryError e) {
					e.printStackTrace();
					OutOfMemoryReport.showMessage();
					cleanUpAtEnd();
					// Rethrown after cleanup; no further step is scheduled.
					throw e;
				}
				catch(RuntimeException e) {
					cleanUpAtEnd();
					// Rethrown after cleanup; no further step is scheduled.
					throw e;
				} // of try catch
				runLater();	
			} // of else

		}
	}

    
  /**
   * Whatever you need to do
   */
  public void cleanUpAtEnd() {

	  // Hiding the pane restores input to the frame before endOfAction runs.
	  baseFrame.getGlassPane().setVisible(false);
	  Utilities.normalCursor(baseFrame);
	  action.endOfAction();
  }

}
