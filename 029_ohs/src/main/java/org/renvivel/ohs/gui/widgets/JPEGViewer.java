/*
 * Shows a set of AWT images as tabs in one reusable frame, each tab an ImageCanvas2D, with a
 * bottom bar of buttons that rotate, flip, reset or hide the view. getInstance builds the frame
 * once. init must then be called with the images and titles before any button is used, because
 * every operation works on the canvas at the selected tab index. Each button's Action only passes
 * its event to the shared Mediator. The Mediator picks the operation by comparing the action
 * command with fixed label strings, then changes the selected canvas's AffineTransform or opens a
 * lens window.
 */
package org.renvivel.ohs.gui.widgets;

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
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.renvivel.ohs.core.gui.widgets.imageviewer.ImageCanvas2D;
import org.renvivel.ohs.core.gui.widgets.imageviewer.LensPanel;
import org.renvivel.ohs.core.gui.widgets.imageviewer.PanZoom;

/**
 * This class is used to view JPEG images. There is a panel in the center which displays the image.
 * This is made up of an ImageCanvas2D object. Since most of the functionality provided here is available in the
 * ImageCanvas2D class,this class can be viewed as a GUI wrapper around the functionality provided by ImageCanvas2D.
 */
public class JPEGViewer extends JFrame {
	// This is a singleton

	private static JPEGViewer jpegViewer;

	/**
	 * Creates the frame on the first call only, and later calls return that same frame, so a
	 * second init replaces the images in it rather than opening another window.
	 */
	public static JPEGViewer getInstance() {
		if (jpegViewer == null) {
			jpegViewer = new JPEGViewer();
		}
		return jpegViewer;
	}

	/**
	 * The bar buttons
	 */
	private JButton flipVBtn;

	private JButton flipHBtn;

	private JButton rotate90Btn;

	private JButton rotate180Btn;

	private JButton rotate270Btn;

	private JButton rotateMinus90Btn;

	private JButton rotateMinus180Btn;

	private JButton rotateMinus270Btn;

	private JButton rotateXDegrees;

	private JButton lensBtn;

	private JButton resetBtn;

	private JButton cancelBtn;

	private JButton clearLensBtn;

	private JButton zoomBtn;

	private JTextField degField;

	/**
	 * One canvas per image, in the same order as the tabs, so a tab index from tabPane also
	 * indexes this array.
	 */
	private ImageCanvas2D[] imgCanvasList;

	private JLabel statusStr;
	/**
	 * Used as the tab labels in init and read in step with the images, so it needs at least as
	 * many entries as there are images.
	 */
	private String[] titles;

	private JComponent comp;

	/*
	 * The mediator between the the GUI component and the underlying components
	 */
	private Mediator mediator;

	private JList imgList;

	private int currentRow;

	private JTabbedPane tabPane;

	private ImageCanvas2D currImgCanvas2D;

	/**
	 * Window holding the lens; processLensEvent disposes the previous one before building a new
	 * one, so a new lens replaces the last rather than adding to it.
	 */
	private JFrame lensFrame;

	/**
	 * The lens turns this pan/zoom handler off while it is open and back on when its window
	 * closes. init overwrites it once per image, so after init it holds the handler of the last
	 * image's canvas.
	 */
	PanZoom zoom;

	/**
	 * Lens over the canvas that was selected when the lens was last opened; the lens window's
	 * close handler switches it off.
	 */
	LensPanel lensPanel;

	/**
	 * Replaces all tabs with one per image: removeAll first drops the canvases from an earlier
	 * call, then each image gets a fresh canvas and PanZoom. Thumbnails are scaled to 150 pixels
	 * wide, and the -1 height keeps the aspect ratio. titles needs at least images.length entries
	 * or the loop throws ArrayIndexOutOfBoundsException. With zero images no tab is added and the
	 * status reads "1 of 0".
	 */
	public void init( JComponent comp, Image[] images, String[] titles ) {
		this.titles = titles;
		this.comp = comp;
		tabPane.removeAll();
		imgCanvasList = new ImageCanvas2D[ images.length ];

		ImageIcon[] icons = new ImageIcon[ images.length ];
		for ( int i = 0; i < images.length; i++ ) {
			icons[ i ] = new ImageIcon( images[ i ].getScaledInstance( 150, -1, Image.SCALE_DEFAULT ) );
		}

		for ( int i = 0; i < images.length; i++ ) {
			imgCanvasList[ i ] = new ImageCanvas2D();
			imgCanvasList[ i ].setAWTImage( images[ i ] );

			tabPane.addTab( titles[ i ], imgCanvasList[ i ] );
			zoom = new PanZoom( imgCanvasList[ i ] );
		}

		// The status text is always "1 of N" here, for example "1 of 3" with three images.
		StringBuffer statusBuffer = new StringBuffer( "1 of " ).append( images.length );
		statusStr.setText( statusBuffer.toString() );
		// On a later call this replaces whatever BorderLayout holds at CENTER, and pack then sizes
		// the frame to the new content.
		getContentPane().add( tabPane, BorderLayout.CENTER );
		pack();
	}

	/**
	 * Rotates the canvas at index by a positive or negative number of degrees around the image
	 * centre. The turn is added on top of the canvas's existing transform, so two +90 clicks total
	 * 180. index must be a valid canvas index.
	 */
	public void rotate( double degree, int index ) {
		// Converts degrees to radians: 90 gives about 1.5708 and -270 about -4.7124. The float
		// cast rounds the angle before it widens back to double in rotate.
		float rotAngle = (float)( degree * ( Math.PI / 180 ) );
		Dimension imageSize = imgCanvasList[ index ].getImageSize();
		int halfWidth = imageSize.width;
		int halfHeight = imageSize.height;
		AffineTransform originTransform = imgCanvasList[ index ].getTransform();
		// The pivot uses integer division, so a 641 by 480 image turns about (320, 240).
		originTransform.rotate( rotAngle, halfWidth / 2, halfHeight / 2 );
		imgCanvasList[ index ].applyTransform( originTransform );
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 * 
	 */
	private final void initComponents() {
		// Every widget and the Mediator must exist before the constructor lays them out and wires
		// actions, which is why the constructor calls this first.
		flipVBtn = new JButton();
		flipHBtn = new JButton();
		rotate90Btn = new JButton();
		rotate180Btn = new JButton();
		rotate270Btn = new JButton();
		rotateMinus90Btn = new JButton();
		rotateMinus180Btn = new JButton();
		rotateMinus270Btn = new JButton();
		rotateXDegrees = new JButton();
		lensBtn = new JButton();
		// setAction later replaces the text given here for Reset and Clear with the action's name.
		// Cancel keeps its own label because it only gets a plain listener.
		resetBtn = new JButton( "Reset" );
		cancelBtn = new JButton( "Cancel" );

		clearLensBtn = new JButton( "Clear Lense" );
		zoomBtn = new JButton();
		degField = new JTextField( 6 );
		statusStr = new JLabel();
		// Mediator is an inner class, so it reads this frame's fields such as tabPane, degField
		// and imgCanvasList directly.
		mediator = new Mediator();
		imgList = new JList();
		tabPane = new JTabbedPane();
		lensFrame = new JFrame();
	}

	/**
	 * Creates the viewer frame
	 */
	private JPEGViewer( ) throws HeadlessException {
		initComponents();

		getContentPane().setLayout( new BorderLayout() );
		JToolBar toolbar = new JToolBar();
		JPanel panel2 = new JPanel( true );
		// Buttons run left to right in the order they are added, and the glue takes the spare
		// width so the status label sits at the right end.
		panel2.setLayout( new BoxLayout( panel2, BoxLayout.X_AXIS ) );
		panel2.add( cancelBtn );
		panel2.add( flipHBtn );
		panel2.add( flipVBtn );
		panel2.add( rotate90Btn );
		panel2.add( rotate180Btn );
		panel2.add( rotate270Btn );
		panel2.add( rotateMinus90Btn );
		panel2.add( rotateMinus180Btn );
		panel2.add( rotateMinus270Btn );
		panel2.add( rotateXDegrees );
		panel2.add( degField );
		panel2.add( resetBtn );
		panel2.add( lensBtn );
		panel2.add( Box.createGlue() );
		panel2.add( statusStr );

		// Cancel's command is its construction text "Cancel". The other buttons use setAction,
		// whose name sets both the button text and, with no explicit command, the action command
		// that the Mediator checks.
		cancelBtn.addActionListener( new CancelActionListener( this, mediator ) );
		flipVBtn.setAction( new FlipVActionListener( this, mediator ) );
		flipHBtn.setAction( new FlipHActionListener( this, mediator ) );
		rotate90Btn.setAction( new Rotate90ActionListener( this, mediator ) );
		rotate180Btn.setAction( new Rotate180ActionListener( this, mediator ) );
		rotate270Btn.setAction( new Rotate270ActionListener( this, mediator ) );
		rotateMinus90Btn.setAction( new RotateMinus90ActionListener( this, mediator ) );
		rotateMinus180Btn.setAction( new RotateMinus180ActionListener( this, mediator ) );
		rotateMinus270Btn.setAction( new RotateMinus270ActionListener( this, mediator ) );
		rotateXDegrees.setAction( new RotateXDegrees( this, mediator ) );
		clearLensBtn.setAction( new ClearLensActionListener( this, mediator ) );
		resetBtn.setAction( new ResetActionListener( this, mediator ) );

		getContentPane().add( panel2, BorderLayout.SOUTH );
	}

	// JButton actionListener class

	private static class NextButtonActionListener extends AbstractAction {
		private Mediator mediator;

		final JPEGViewer viewer;

		public void actionPerformed( ActionEvent event ) {
			mediator.forwardActionEvent( event );
		}

		public NextButtonActionListener( JPEGViewer viewer, Mediator mediator ) {
			super( "Next" );
			this.viewer = viewer;
			this.mediator = mediator;
		}
	}

	private static class PrevButtonActionListener extends AbstractAction {
		private Mediator mediator;

		final JPEGViewer viewer;

		public void actionPerformed( ActionEvent event ) {
			mediator.forwardActionEvent( event );
		}

		public PrevButtonActionListener( JPEGViewer viewer, Mediator mediator ) {
			super( "Previous" );
			this.viewer = viewer;
			this.mediator = mediator;
		}
	}

	private static class LensActionListener extends AbstractAction {
		private Mediator mediator;

		final JPEGViewer viewer;

		public void actionPerformed( ActionEvent event ) {
			mediator.forwardActionEvent( event );
		}

		public LensActionListener( JPEGViewer viewer, Mediator mediator ) {
			super( "Lens" );
			this.viewer = viewer;
			this.mediator = mediator;
		}
	}

	private static class ClearLensActionListener extends AbstractAction {
		private Mediator mediator;

		final JPEGViewer viewer;

		public void actionPerformed( ActionEvent event ) {
			mediator.forwardActionEvent( event );
		}

		public ClearLensActionListener( JPEGViewer viewer, Mediator mediator ) {
			super( "Clear Lens" );
			this.viewer = viewer;
			this.mediator = mediator;
		}
	}

	private static class CancelActionListener extends AbstractAction {
		private Mediator mediator;

		final JPEGViewer viewer;

		public void actionPerformed( ActionEvent event ) {
			mediator.forwardActionEvent( event );
		}

		public CancelActionListener( JPEGViewer viewer, Mediator mediator ) {
			super( "Cancel" );
			this.viewer = viewer;
			this.mediator = mediator;
		}
	}

	private static class FlipHActionListener extends AbstractAction {
		private Mediator mediator;

		final JPEGViewer viewer;

		public void actionPerformed( ActionEvent event ) {
			mediator.forwardActionEvent( event );
		}

		public FlipHActionListener( JPEGViewer viewer, Mediator mediator ) {
			super( "Flip Horizontal" );
			this.viewer = viewer;
			this.mediator = mediator;
		}
	}

	private static class FlipVActionListener extends AbstractAction {
		private Mediator mediator;

		final JPEGViewer viewer;

		public void actionPerformed( ActionEvent event ) {
			mediator.forwardActionEvent( event );
		}

		public FlipVActionListener( JPEGViewer viewer, Mediator mediator ) {
			super( "Flip Vertical" );
			this.viewer = viewer;
			this.mediator = mediator;
		}
	}

	private static class ResetActionListener extends AbstractAction {
		private Mediator mediator;

		final JPEGViewer viewer;

		public void actionPerformed( ActionEvent event ) {
			mediator.forwardActionEvent( event );
		}

		public ResetActionListener( JPEGViewer viewer, Mediator mediator ) {
			super( "Reset" );
			this.viewer = viewer;
			this.mediator = mediator;
		}
	}

	private static class Rotate90ActionListener extends AbstractAction {
		private Mediator mediator;

		final JPEGViewer viewer;

		public void actionPerformed( ActionEvent event ) {
			mediator.forwardActionEvent( event );
		}

		public Rotate90ActionListener( JPEGViewer viewer, Mediator mediator ) {
			// "+90" becomes both the button text and the action command, and forwardActionEvent
			// matches this exact string, so changing one means changing the other.
			super( "+90" );
			this.viewer = viewer;
			this.mediator = mediator;
		}
	}

	private static class Rotate180ActionListener extends AbstractAction {
		private Mediator mediator;

		final JPEGViewer viewer;

		public void actionPerformed( ActionEvent event ) {
			mediator.forwardActionEvent( event );
		}

		public Rotate180ActionListener( JPEGViewer viewer, Mediator mediator ) {
			super( "+180" );
			this.viewer = viewer;
			this.mediator = mediator;
		}
	}

	private static class Rotate270ActionListener extends AbstractAction {
		private Mediator mediator;

		final JPEGViewer viewer;

		public void actionPerformed( ActionEvent event ) {
			mediator.forwardActionEvent( event );
		}

		public Rotate270ActionListener( JPEGViewer viewer, Mediator mediator ) {
			super( "+270" );
			this.viewer = viewer;
			this.mediator = mediator;
		}
	}

	private static class RotateMinus90ActionListener extends AbstractAction {
		private Mediator mediator;

		final JPEGViewer viewer;

		public void actionPerformed( ActionEvent event ) {
			mediator.forwardActionEvent( event );
		}

		public RotateMinus90ActionListener( JPEGViewer viewer, Mediator mediator ) {
			super( "-90" );
			this.viewer = viewer;
			this.mediator = mediator;
		}
	}

	private static class RotateMinus180ActionListener extends AbstractAction {
		private Mediator mediator;

		final JPEGViewer viewer;

		public void actionPerformed( ActionEvent event ) {
			mediator.forwardActionEvent( event );
		}

		public RotateMinus180ActionListener( JPEGViewer viewer, Mediator mediator ) {
			super( "-180" );
			this.viewer = viewer;
			this.mediator = mediator;
		}
	}

	private static class RotateMinus270ActionListener extends AbstractAction {
		private Mediator mediator;

		final JPEGViewer viewer;

		public void actionPerformed( ActionEvent event ) {
			mediator.forwardActionEvent( event );
		}

		public RotateMinus270ActionListener( JPEGViewer viewer, Mediator mediator ) {
			super( "-270" );
			this.viewer = viewer;
			this.mediator = mediator;
		}
	}

	private static class RotateXDegrees extends AbstractAction {
		private Mediator mediator;

		final JPEGViewer viewer;

		public void actionPerformed( ActionEvent event ) {
			mediator.forwardActionEvent( event );
		}

		public RotateXDegrees( JPEGViewer viewer, Mediator mediator ) {
			// The command "XDeg" makes the Mediator rotate by the whole number typed in degField.
			super( "XDeg" );
			this.viewer = viewer;
			this.mediator = mediator;
		}
	}

	private static class ZoomAction extends AbstractAction {
		private Mediator mediator;

		final JPEGViewer viewer;

		public void actionPerformed( ActionEvent event ) {
			mediator.forwardActionEvent( event );
		}

		public ZoomAction( JPEGViewer viewer, Mediator mediator ) {
			super( "Zoom" );
			this.viewer = viewer;
			this.mediator = mediator;
		}
	}

	/**
	 * Forwards the event generated from GUI widgets to the underlying components
	 */
	class Mediator {

		/**
		 * Tests the command against each label in turn. The labels differ, so one event runs at
		 * most one operation and an unknown command does nothing. A null command throws
		 * NullPointerException at the first test.
		 */
		public void forwardActionEvent( ActionEvent event ) {
			if ( event.getActionCommand().equals( "Cancel" ) ) {
				processCancelEvent();
			}
			if ( event.getActionCommand().equals( "+90" ) ) {
				processRotateEvent( 90 );
			}
			if ( event.getActionCommand().equals( "+180" ) ) {
				processRotateEvent( 180 );
			}
			if ( event.getActionCommand().equals( "+270" ) ) {
				processRotateEvent( 270 );
			}
			if ( event.getActionCommand().equals( "-90" ) ) {
				processRotateEvent( -90 );
			}
			if ( event.getActionCommand().equals( "-180" ) ) {
				processRotateEvent( -180 );
			}
			if ( event.getActionCommand().equals( "-270" ) ) {
				processRotateEvent( -270 );
			}
			if ( event.getActionCommand().equals( "Lens" ) ) {
				processLensEvent();
			}
			if ( event.getActionCommand().equals( "Clear Lens" ) ) {
			}

			if ( event.getActionCommand().equals( "Flip Vertical" ) ) {
				processFlipVerticalEvent();
			}
			if ( event.getActionCommand().equals( "Flip Horizontal" ) ) {
				processFlipHorizontalEvent();
			}
			if ( event.getActionCommand().equals( "XDeg" ) ) {
				// degField must hold a whole number such as 45 or -30. Text like "45.5", or an
				// empty field, makes the Integer constructor throw NumberFormatException and
				// nothing rotates.
				processRotateEvent( new Integer( degField.getText() ).intValue() );
			}
			if ( event.getActionCommand().equals( "Reset" ) ) {
				processResetEvent();
			}
		}

		/**
		 * Creates the lense
		 */
		private final void processLensEvent() {
			// lensFrame starts non-null from initComponents, so even the first call disposes a
			// frame, one that was never shown.
			if ( lensFrame != null ) {
				lensFrame.dispose();
			}

			lensFrame = new JFrame();
			// Closing the lens window hands the mouse back to pan/zoom, undoing the switch made
			// below.
			lensFrame.addWindowListener( new WindowAdapter() {

				public final void windowClosing( WindowEvent event ) {
					zoom.setPanZoomOn( true );
					lensPanel.setLensOn( false );
				}
			} );
			// The lens follows the tab selected at this moment; choosing another tab later does
			// not move it.
			lensPanel = new LensPanel( imgCanvasList[ tabPane.getSelectedIndex() ] );
			lensFrame.getContentPane().add( lensPanel );
			lensFrame.pack();
			imgCanvasList[ tabPane.getSelectedIndex() ].paintImage();
			// Pan/zoom is off while the lens is active, and the lens is only switched on after its
			// window is shown.
			zoom.setPanZoomOn( false );

			lensFrame.show();
			lensPanel.setLensOn( true );
		}

		// direction: 1 = horizontal, 2 = vertical, 4 = both
		public AffineTransform createFlipTransform( int direction, int width, int height ) {
			// Builds a mirror in image coordinates that keeps the picture in the same box. Case 1
			// maps x to width - x, so with width 200 column 0 moves to 200 and 200 moves to 0.
			// Case 2 does the same for y with height, and case 4 does both. Any other direction
			// returns the identity.
			AffineTransform at = new AffineTransform();
			switch ( direction ) {
				case 1:
					// The four values are m00, m10, m01 and m11, so this scales x by -1. The
					// translate acts on points before that scale, giving x' = -(x - width).
					at = new AffineTransform( new double[] { -1, 0, 0, 1 } );
					at.translate( -width, 0 );
					break;
				case 2:
					at = new AffineTransform( new double[] { 1, 0, 0, -1 } );
					at.translate( 0, -height );
					break;
				case 4:
					at = new AffineTransform( new double[] { -1, 0, 0, -1 } );
					at.translate( -width, -height );
					break;
			}
			return at;
		}

		/*
		 * Flip the ImageCanvas2D which is specified by index
		 */
		public void flip( int dir, int index ) {
			// The flip is concatenated, so it acts on image coordinates before the canvas's
			// existing transform. Flipping twice in the same direction restores the previous view.
			Dimension imageSize = imgCanvasList[ index ].getImageSize();
			AffineTransform at = createFlipTransform( dir, imageSize.width, imageSize.height );

			AffineTransform t = imgCanvasList[ index ].getTransform();
			t.concatenate( at );
			imgCanvasList[ index ].applyTransform( t );
		}

		/*
		 * Flip the currently selected ImageCanvas2D
		 */
		private final void processFlipVerticalEvent() {
			// Like the other process methods, this acts on the selected tab. With no tabs
			// getSelectedIndex is -1 and the array access throws.
			flip( 2, tabPane.getSelectedIndex() );
		}

		private final void processRotateEvent( int degree ) {
			rotate( degree, tabPane.getSelectedIndex() );
		}

		private final void processFlipHorizontalEvent() {
			flip( 1, tabPane.getSelectedIndex() );
		}

		private final void processResetEvent() {
			// Only the selected canvas is reset; the other tabs keep their transforms.
			imgCanvasList[ tabPane.getSelectedIndex() ].reset();
		}

		private final void processCancelEvent() {
			// Only hides the frame, so the singleton keeps its images and transforms and can be
			// shown again.
			setVisible( false );
		}

		private Mediator( ) {
		}
	}
}
