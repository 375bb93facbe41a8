/*
 * Shows a set of images as tabs in one shared frame and lets the user flip, rotate by fixed or
 * typed angles, reset, or inspect the selected tab's image in a separate lens window. Each
 * button's action hands its event to one Mediator, which picks the operation by the event's
 * command string and applies it to the canvas at the selected tab index. Flips and rotations read
 * the canvas's current transform, add the new step and apply the result, so steps build up until a
 * reset. init must run before any button is pressed, because it creates the canvases and the
 * pan/zoom helper that the handlers use.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.renvivel.ohs.core.gui.widgets.imageviewer.ImageCanvas2D;
import org.renvivel.ohs.core.gui.widgets.imageviewer.LensPanel;
import org.renvivel.ohs.core.gui.widgets.imageviewer.PanZoom;

public class JPEGViewer extends JFrame {

    private static final long serialVersionUID = 1L;

    private JButton flipVBtn = new JButton();
    private JButton flipHBtn = new JButton();
    
    private JButton rotate90Btn = new JButton();
    private JButton rotate180Btn = new JButton();
    private JButton rotate270Btn = new JButton();
    private JButton rotateMinus90Btn = new JButton();
    private JButton rotateMinus180Btn = new JButton();
    private JButton rotateMinus270Btn = new JButton();
    /**
     * Rotates by the whole number typed into degField.
     */
    private JButton rotateXDegrees = new JButton();
    private JButton lensBtn = new JButton();

    private JButton resetBtn = new JButton("Reset");
    private JButton cancelBtn = new JButton("Cancel");

    private JButton clearLensBtn = new JButton("Clear Lense");
    /**
     * Holds the angle in degrees for the XDeg button; six columns wide.
     */
    private JTextField degField = new JTextField(6);

    /**
     * One canvas per image, indexed like the tabs, so the selected tab index picks its canvas;
     * null until init runs.
     */
    private ImageCanvas2D[] imgCanvasList;
    private JLabel statusStr = new JLabel();

    /**
     * Single dispatcher shared by every button action in this frame.
     */
    private Mediator mediator = new Mediator();
    /**
     * Sole instance, created on the first getInstance call.
     */
    private static JPEGViewer jpegViewer;
    private JTabbedPane tabPane = new JTabbedPane();

    /**
     * Window holding the current lens panel; null until the first lens request, then replaced on
     * each later request.
     */
    private JFrame lensFrame = null;


    /**
     * Creates the frame on the first call and returns that same frame on every later call, so all
     * callers share its tabs and state.
     */
    public static JPEGViewer getInstance(){
        if( jpegViewer == null ){
            jpegViewer = new JPEGViewer();
        }
        return jpegViewer;
    }
    /**
     * Builds only the button bar; the image tabs are added later by init.
     */
    private JPEGViewer() throws HeadlessException {

        getContentPane().setLayout(new BorderLayout());
        JPanel south = new JPanel(true);
        // Lines the controls up left to right in the order they are added below.
        south.setLayout(new BoxLayout(south,BoxLayout.X_AXIS));
        south.add(cancelBtn); 
        south.add(flipHBtn);
        south.add(flipVBtn);
        south.add(rotate90Btn);
        south.add(rotate180Btn);
        south.add(rotate270Btn);
        south.add(rotateMinus90Btn);
        south.add(rotateMinus180Btn);
        south.add(rotateMinus270Btn);
        south.add(rotateXDegrees);
        south.add(degField);
        south.add(resetBtn);
        south.add(lensBtn);
        // The glue takes up the spare width, which pushes the status label to the right end of the
        // bar.
        south.add(Box.createGlue());
        south.add(statusStr);

        // The cancel button keeps its "Cancel" label as its command. Each setAction call below
        // replaces the button's label with the action's name. The Mediator dispatches on those
        // labels, so a label and its matching string in the Mediator must change together.
        cancelBtn.addActionListener(new CancelActionListener(mediator));
        flipVBtn.setAction(new FlipVActionListener(mediator));

        flipHBtn.setAction(new FlipHActionListener(mediator));

        rotate90Btn.setAction(new Rotate90ActionListener(mediator));
        rotate180Btn.setAction(new Rotate180ActionListener(mediator));
        rotate270Btn.setAction(new Rotate270ActionListener(mediator));
        rotateMinus90Btn.setAction(new RotateMinus90ActionListener(mediator));
        rotateMinus180Btn.setAction(new RotateMinus180ActionListener(mediator));
        rotateMinus270Btn.setAction(new RotateMinus270ActionListener(mediator));
        rotateXDegrees.setAction(new RotateXDegrees(mediator));
        lensBtn.setAction(new LensActionListener(mediator));
        clearLensBtn.setAction(new ClearLensActionListener(mediator));
        resetBtn.setAction(new ResetActionListener(mediator));

        getContentPane().add(south, BorderLayout.SOUTH);

    }
    
    public void init(JComponent comp,Image[] images,String[] titles){
        // Clears earlier tabs first, so calling init again replaces the images instead of adding
        // to them.
        tabPane.removeAll();
        imgCanvasList = new ImageCanvas2D[images.length];
        ImageIcon[] imgIconList = new ImageIcon[images.length];
        for(int i=0;i<images.length;i++){
            imgIconList[i] = new ImageIcon(images[i].getScaledInstance(150,-1,Image.SCALE_FAST));
        }
        // Each image gets a canvas and a tab titled from titles at the same index, so titles needs
        // at least images.length entries. zoom is reassigned on each pass, so after the loop it
        // holds the PanZoom of the last image; with three images it belongs to the third tab.
        for(int i=0;i<images.length;i++){
            imgCanvasList[i] = new ImageCanvas2D();
            imgCanvasList[i].setAWTImage(images[i]);
            tabPane.addTab(titles[i], imgCanvasList[i]);
            zoom = new PanZoom(imgCanvasList[i]);
        }
        // Shows the image count, for example "1 of 3" for three images; the text is set only here.
        String status = "1 of " + images.length;
        statusStr.setText(status);
        getContentPane().add(tabPane, BorderLayout.CENTER);
        // Sizes the frame to fit the canvases that were just added.
        pack();
    }

    private class ClearLensActionListener extends AbstractAction{

        private static final long serialVersionUID = 1L;

        private Mediator mediator;
        public ClearLensActionListener(Mediator m){
            super("Clear Lens");
            mediator = m;
        }
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }

    /**
     * Like every action in this class, it only carries a label, which becomes the button text and
     * command, and passes the event on to the Mediator.
     */
    private class LensActionListener extends AbstractAction{

        private static final long serialVersionUID = 1L;

        private Mediator mediator;
        public LensActionListener(Mediator m){
            super("Lens");
            mediator = m;
        }
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }

    private class CancelActionListener extends AbstractAction{

        private static final long serialVersionUID = 1L;

        private Mediator mediator;
        public CancelActionListener(Mediator m){
            super("Cancel");
            mediator = m;
        }
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }
    private class FlipHActionListener extends AbstractAction{

        private static final long serialVersionUID = 1L;

        private Mediator mediator;
        public FlipHActionListener(Mediator m){
            super("Flip Horizontal");
            mediator = m;
        }

        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
        }

    }

    private class FlipVActionListener extends AbstractAction{

        private static final long serialVersionUID = 1L;

        private Mediator mediator;
        public FlipVActionListener(Mediator m){
            super("Flip Vertical");
            mediator = m;
        }
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);            
        }

    }
    private class ResetActionListener extends AbstractAction{

        private static final long serialVersionUID = 1L;

        private Mediator mediator;
        public ResetActionListener(Mediator m){
            super("Reset");
            mediator = m;
        }
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }
    private class Rotate90ActionListener extends AbstractAction{

        private static final long serialVersionUID = 1L;

        private Mediator mediator;
        public Rotate90ActionListener(Mediator m){
            super("+90");
            mediator = m;
        }

        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }
    private class Rotate180ActionListener extends AbstractAction{
                
        private static final long serialVersionUID = 1L;
        
        private Mediator mediator;
        public Rotate180ActionListener(Mediator m){
            super("+180");
            mediator = m;
        }
        
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }

    private class Rotate270ActionListener extends AbstractAction{
           
        private static final long serialVersionUID = 1L;
        
        private Mediator mediator;
        public Rotate270ActionListener(Mediator m){
            super("+270");
            mediator = m;
        }

        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }
    private class RotateMinus90ActionListener extends AbstractAction{

        private static final long serialVersionUID = 1L;
        
        private Mediator mediator;
        public RotateMinus90ActionListener(Mediator m){
            super("-90");
            mediator = m;
        }
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
       } 
    }
    private class RotateMinus180ActionListener extends AbstractAction{

        private static final long serialVersionUID = 1L;
        
        private Mediator mediator;
        public RotateMinus180ActionListener(Mediator m){
            super("-180");
            mediator = m;
        }
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
       } 
    }
    private class RotateMinus270ActionListener extends AbstractAction{

        private static final long serialVersionUID = 1L;
        
        private Mediator mediator;
        public RotateMinus270ActionListener(Mediator m){
            super("-270");
            mediator = m;
        }
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
       } 
    }
   
    private class RotateXDegrees extends AbstractAction{
        
        private static final long serialVersionUID = 1L;
        
        private Mediator mediator;
        
        public RotateXDegrees(Mediator mediator) {
                super("XDeg");
                this.mediator = mediator;
        }
        
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
       }
   
    }
    /**
     * Routes each button event by its command string. The checks are separate ifs, but the labels
     * all differ, so at most one branch runs per event. Every operation acts on the tab that is
     * selected when the event arrives.
     */
    private class Mediator{
        public void forwardActionEvent(ActionEvent ev){
            if (ev.getActionCommand().equals("Cancel")) {
                processCancelEvent();
           }
            if (ev.getActionCommand().equals("+90")) {
                 processRotateEvent(90);
            }
            if (ev.getActionCommand().equals("+180")) {
                processRotateEvent(180);
           }
            if (ev.getActionCommand().equals("+270")) {
                processRotateEvent(270);
            }
            if (ev.getActionCommand().equals("-90")) {
                processRotateEvent(-90);
            }
            if (ev.getActionCommand().equals("-180")) {
                processRotateEvent(-180);
            }
            if (ev.getActionCommand().equals("-270")) {
                processRotateEvent(-270);
           }
            if (ev.getActionCommand().equals("Lens")) {
                processLensEvent();
            }
            if (ev.getActionCommand().equals("Clear Lens")) {

           }
            if (ev.getActionCommand().equals("Flip Vertical")) {
                processFlipVerticalEvent();
            }
            if (ev.getActionCommand().equals("Flip Horizontal")) {
                processFlipHorizontalEvent();
            }
            if (ev.getActionCommand().equals("XDeg")) {
                // Parses the field as a whole number, so "45" rotates by 45 degrees. Text such as
                // "45.5", or an empty field, makes the Integer constructor throw
                // NumberFormatException and nothing rotates.
                int degrees = new Integer(degField.getText()).intValue();
                processRotateEvent(degrees);
            }
            if (ev.getActionCommand().equals("Reset")) {
                processResetEvent();            
            }
     
        } 

        /**
         * Opens a new lens window on the selected tab's canvas and disposes any earlier one, so at
         * most one lens window exists. Pan/zoom is switched off while the lens is on and switched
         * back on when the window is closed.
         */
        private void processLensEvent(){

            if( lensFrame != null ){
                lensFrame.dispose();
            }
            lensFrame = new JFrame();
            lensFrame.setName("jpegViewer");
            // The listener reads lensPanel only when the window closes, so it turns off whichever
            // panel is current at that moment.
            lensFrame.addWindowListener(new WindowAdapter(){
                public void windowClosing(WindowEvent w){

                    zoom.setPanZoomOn(true);
                    lensPanel.setLensOn(false);
                }
            });
            lensPanel = new LensPanel(imgCanvasList[tabPane.getSelectedIndex()]);
            lensFrame.getContentPane().add(lensPanel);
            lensFrame.pack();
            // Repaints the canvas before pan/zoom is disabled and the lens window is shown.
            imgCanvasList[tabPane.getSelectedIndex()].paintImage();
            zoom.setPanZoomOn(false);
            lensFrame.setVisible(true);
            lensPanel.setLensOn(true);
        }
        
        /**
         * Mode 1 flips horizontally, 2 vertically and 4 both ways.
         */
        public AffineTransform createFlipTransform(int mode,int imageWid,int imageHt){
            // Starts as the identity, so any mode other than 1, 2 or 4 returns a transform that
            // changes nothing.
            AffineTransform at = new AffineTransform();
            switch (mode) {
                case 1:
                     // The matrix negates x, and the translate acts first in image space, giving
                     // x' = w - x. For a 200-wide image, x=50 maps to 150 and the image stays
                     // within 0..200.
                     at = new AffineTransform(new double[] { -1, 0, 0, 1 });
                     at.translate(-imageWid, 0);
                     break;
                case 2:
                     // Same idea on y, giving y' = h - y; with height 100, y=30 maps to 70.
                     at = new AffineTransform(new double[] { 1, 0, 0, -1 });
                     at.translate(0, -imageHt);
                     break;
                 case 4:
                     // Negates both axes, which equals a 180 degree turn about the image centre:
                     // (x, y) maps to (w - x, h - y).
                     at = new AffineTransform(new double[] { -1, 0, 0, -1 });
                     at.translate(-imageWid, -imageHt);
                     break;
           }
                
           return at;
        }
        
       /**
        * Concatenating puts the flip before the existing transform. The flip therefore acts in the
        * image's own coordinates, and earlier rotations still apply on top of it.
        */
       public void flip(int mode,int index){
           Dimension dim = imgCanvasList[index].getImageSize();
           int wid = dim.width;
           int ht = dim.height;
           AffineTransform flipTx = createFlipTransform(mode, wid, ht);
           AffineTransform atx = imgCanvasList[index].getTransform();
           atx.concatenate(flipTx);
           imgCanvasList[index].applyTransform(atx);
        }       
       
       private void processFlipVerticalEvent(){
           flip(2,tabPane.getSelectedIndex());
       }

       private void processRotateEvent(int degrees){
           rotate(degrees,tabPane.getSelectedIndex());
       }

       private void processFlipHorizontalEvent(){
           flip(1,tabPane.getSelectedIndex());
       }
       
       private void processResetEvent(){
           // Calls reset on the selected canvas only; other tabs keep their transforms.
           imgCanvasList[tabPane.getSelectedIndex()].reset();
       }

       private void processCancelEvent(){
           // Only hides the frame; the singleton and its tabs remain for the next getInstance
           // call.
           setVisible(false);
       }
    }
    /**
     * Converts degrees to radians, so 90 gives about 1.5708, and rotates about the image centre
     * found with integer division; a 101 by 50 image turns about (50, 25). The rotation is added
     * to the current transform, so two +90 presses give 180, and negative angles turn the other
     * way.
     */
    public void rotate(double ang,int index){
        float angleInRad = (float) (ang * (Math.PI/180.0));
        Dimension dim = imgCanvasList[index].getImageSize();
        int wid = dim.width;
        int ht = dim.height;
        AffineTransform atx = imgCanvasList[index].getTransform();
        atx.rotate(angleInRad,wid/2,ht/2);
        imgCanvasList[index].applyTransform(atx);
    }

    /**
     * Set on each lens request and read by the lens window's close listener.
     */
    private LensPanel lensPanel;
    /**
     * Pan/zoom helper of the last image added by init; switched off while a lens is shown.
     */
    private PanZoom zoom;
}
