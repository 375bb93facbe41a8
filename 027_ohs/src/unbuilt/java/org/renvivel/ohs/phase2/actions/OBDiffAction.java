/*
 * Compares two business objects chosen in a container and shows their differences as HTML in one
 * window that all instances share. The selection is reduced to distinct ids and must hold exactly
 * two. Both objects are loaded through the ObjectManager and checked for completeness, then
 * OBDifferenceBuilder turns them into a difference XML document that an XSL transform renders to
 * HTML. Configuration errors surface as an error dialog, while loading, reflection, I/O and
 * transform errors are only printed.
 */
package org.renvivel.ohs.phase2.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;
import javax.xml.transform.TransformerException;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.HTMLDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.ReflectionException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OBDifferenceBuilder;
import org.renvivel.ohs.persistence.OBDifferenceConfigurationException;
import org.renvivel.ohs.persistence.OBDifferenceXSLTransform;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

public class OBDiffAction
    extends ActionSuperclass
{
  private ObjectContainer objectContainer_;
  /**
   * Relative to the process working directory; the widget stylesheet, the diff configuration and
   * the XSL file are all read from here.
   */
  private static final String configDir_ = "config" + File.separator;

  private static HTMLDisplayWidget htmlWidget_ = new HTMLDisplayWidget(
     "Compare Observation Blocks", true, true, true, configDir_ +"diffOB.css" );


  public OBDiffAction( final ObjectContainer objectContainer,
                       final String name )
  {
    // The container must itself be a JComponent, or this cast fails.
    super( (JComponent)objectContainer, name );

    objectContainer_ = objectContainer;
  }

  public void actionPerformedImpl( final ActionEvent ev )
  {
    Long[] distinctIds = getDistinctSelection();
    // Counted after duplicates are dropped: selecting ids 5, 7, 5 gives two and proceeds, while
    // selecting 5 twice gives one and is rejected.
    if ( distinctIds.length != 2 ) {
      JOptionPane.showMessageDialog( objectContainer_.getTopLevelAncestor(),
                                     new Object[] {"Please select two distinct Objects",
                                     "", ""},
                                     "Wrong selection",
                                     JOptionPane.ERROR_MESSAGE );
      return;
    }
    try {
      Compare( distinctIds[0].longValue(), distinctIds[1].longValue() );
    } catch ( OBDifferenceConfigurationException e ) {
      messageDialog( objectContainer_.getTopLevelAncestor(), "Error", e.toString(), "", "" );
    }
  }

  /**
   * Keeps the first occurrence of each id in the order getAllSelected returns them, so
   * distinctIds[0] is the first of those. The contains check scans the list, giving quadratic work
   * in the selection size.
   */
  private Long[] getDistinctSelection()
  {
	Long[] obIds = objectContainer_.getAllSelected();
    LinkedList<Long> selectedIds = new LinkedList<Long>();

    for ( int i = 0; i < obIds.length; i++ ) {
      if ( !selectedIds.contains( obIds[ i ] ) ) {
        selectedIds.add( obIds[ i ] );
      }
    }

    ListIterator<Long> iter = selectedIds.listIterator();
    Long[] res = new Long[selectedIds.size()];
    int i = 0;
    while ( iter.hasNext() ) {
      Long id = (Long)iter.next();
      res[ i ] = id;
      i++;
    }
    return res;
  }


  
  private void Compare(long id1, long id2) throws OBDifferenceConfigurationException
  {
    objectContainer_.getAllSelected();
    try {
      //get the 1 st object
		Media device = Config.getCfg().getMediaFromId( id1 );
		final Class objType = Config.getCfg().getClassFromId( id1 );
		Object obj1 = ObjectManager.getObjectManager().getBusObj( device, id1, objType );
		
		//get the 2nd object
		device = Config.getCfg().getMediaFromId( id2 );
		final Class objType2 = Config.getCfg().getClassFromId( id2 );
		Object obj2 = ObjectManager.getObjectManager().getBusObj( device, id2, objType2 );

		String html="";
		// compare Observationblocks
		if ((obj1 instanceof ObservationBlock) && (obj2 instanceof ObservationBlock)){
			ObservationBlock ob1=(ObservationBlock)obj1;
		    ObservationBlock ob2=(ObservationBlock)obj2;
		    if ( !ob1.verifyCheck() ){
				messageDialog( objectContainer_.getTopLevelAncestor(), "Invalid block", "1st Observation block not complete", "", "" );
				return;
			} else if ( !ob2.verifyCheck() ) {
				messageDialog( objectContainer_.getTopLevelAncestor(), "Invalid block", "2nd Observation block not complete", "", "" );
				return;
			}
		    html = CompareCB( ob1, ob2 );
		}    
		else if ((obj1 instanceof CalibrationBlock)){
			CalibrationBlock cb1 = (CalibrationBlock)obj1;
			CalibrationBlock cb2 = (CalibrationBlock)obj2;
		    html = CompareCB( cb1, cb2 );
		    if ( !cb1.verifyCheck() ){
				messageDialog( objectContainer_.getTopLevelAncestor(), "Invalid block", "1st Calibration block not complete", "", "" );
				return;
			} else if ( !cb2.verifyCheck() ) {
				messageDialog( objectContainer_.getTopLevelAncestor(), "Invalid block", "2nd Calibration block not complete", "", "" );
				return;
			}
		}
		// If neither branch matched, html is still empty and the window opens with no content.
		htmlWidget_.setContents( html );
		htmlWidget_.setVisible( true );
	} catch ( ReflectionException e1 ) {
		e1.printStackTrace();
	} catch ( IOException e1 ) {
		e1.printStackTrace();
	} catch ( TransformerException e1 ) {
		e1.printStackTrace();
	} catch ( ObjectNotFoundException e ) {
		e.printStackTrace();
	} catch ( ObjectIOException e ) {
		e.printStackTrace();
	} catch ( BadLocationException e ) {
		e.printStackTrace();
	}
  }
  
  private void messageDialog( Component parent,
	                          String title,
                              final String line1,
                              final String line2,
                              final String line3 )
  {
    // Each of the three lines becomes its own row in the dialog; callers pass empty strings for
    // rows they do not need.
    JOptionPane.showMessageDialog( parent, new Object[] { line1, line2, line3 }, title, JOptionPane.ERROR_MESSAGE );
  }

  private String CompareCB(CalibrationBlock cb1, CalibrationBlock cb2) 
  throws IOException, TransformerException, IOException, ReflectionException, OBDifferenceConfigurationException
  {
    // The builder produces an XML description of the differences, which the XSL transform turns
    // into the HTML string shown in the widget.
    OBDifferenceBuilder obDiffBuilder = new OBDifferenceBuilder( configDir_ + "OBDiffConfig.xml" );
    OBDifferenceXSLTransform xslTransform = new OBDifferenceXSLTransform( configDir_ + "OB.xsl" );
    String xml = obDiffBuilder.compareObservationBlocksToXML(cb1, cb2);
    String html = xslTransform.simpleTransformToString( xml );
    return html;
  }
}
