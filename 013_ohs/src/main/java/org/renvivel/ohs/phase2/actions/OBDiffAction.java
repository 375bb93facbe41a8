/*
 * Handles a user action that compares two business objects selected in an object container and
 * shows their differences as HTML in a shared display window. actionPerformedImpl reduces the
 * selection to distinct ids and requires exactly two of them. Compare then loads both objects
 * through Config and ObjectManager, runs the completeness checks and asks CompareCB for the HTML.
 * CompareCB builds a difference XML from OBDiffConfig.xml and turns it into HTML with OB.xsl, both
 * found under the config directory prefix. Configuration errors reach the user as error dialogs,
 * while loading and transform errors are only printed.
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

/*
 * Compares two selected observation or calibration blocks and shows
 * the differences as HTML.
 */
public class OBDiffAction extends ActionSuperclass {
    
    /**
     * Relative prefix shared by the stylesheet and the two comparison files, built with the
     * platform separator, for example "config/" on Unix.
     */
    private static final String configDir_ =
    "config" + File.separator;
    
    private ObjectContainer objectContainer_;
    
    /**
     * One static window serves every instance of this action, and each comparison overwrites its
     * contents before showing it.
     */
    private static HTMLDisplayWidget htmlWidget_ = new HTMLDisplayWidget("Compare Observation Blocks", true, true, true,
		configDir_ + "diffOB.css");
    
	public OBDiffAction(ObjectContainer objectContainer,
			String name) {
		
		// passed parent object must be a JComponent
		super((JComponent)objectContainer, name);
		// Kept as an ObjectContainer for selection queries and dialog parenting, since the super
		// call only receives it as a JComponent.
		objectContainer_ = objectContainer;
	}
	
	public void actionPerformedImpl(ActionEvent ev) {
        
            Long[] distinctIds = getDistinctSelection();
            // Counting distinct ids means a selection such as 5, 5, 7 becomes 5, 7 and passes.
            // Three distinct ids, or a single id, show the error instead.
            if (distinctIds.length != 2) {
                JOptionPane.showMessageDialog(objectContainer_.getTopLevelAncestor(),
                    new String[] {"Please select two distinct Objects", "",""}, "Wrong selection", JOptionPane.ERROR_MESSAGE);
            }
            else {
                try {
                    // The Long ids are unboxed to long for Compare.
                    Compare(distinctIds[0], distinctIds[1]);
                }
                catch (OBDifferenceConfigurationException e) {
                    // Only configuration errors escape Compare, so they are the only failure shown
                    // as a dialog here.
                    messageDialog(objectContainer_.getTopLevelAncestor(),
                            "Error", e.toString(), "", "");
                }
            }

	}

        

        // returns the selected ids without duplicates, in selection order
        private Long[] getDistinctSelection() {
            Long[] obIds = objectContainer_.getAllSelected();
            // contains scans the list on each pass, so duplicates are dropped and each first
            // occurrence keeps its position.
            LinkedList selectedIds = new LinkedList();
            for (int i=0;i<obIds.length;i++) {
                if (!selectedIds.contains(obIds[i]))
                    selectedIds.add(obIds[i]);
            }

            ListIterator iter = selectedIds.listIterator();
            // The array is sized to the distinct count, which is what the caller checks against
            // two.
            Long[] res = new Long[selectedIds.size()];
            int i=0;
            while (iter.hasNext()) {
                Long id = (Long)iter.next();
                res[i] = id;
                i++;
            }
            return res;
        }

        // compares two observation or calibration blocks.
        // IO and lookup errors are only printed.
        private void Compare(long id1, long id2)
             throws OBDifferenceConfigurationException
        {
            objectContainer_.getAllSelected();
            try {
                // ob1
                Media device = Config.getCfg().getMediaFromId(id1);
                // Media and class are looked up separately for each id, so the two blocks may come
                // from different storage.
                Class objType = Config.getCfg().getClassFromId(id1);
                Object obj1 = ObjectManager.getObjectManager().getBusObj(device, id1, objType);

                // ob2
                device = Config.getCfg().getMediaFromId(id2);
                objType = Config.getCfg().getClassFromId(id2);
                Object obj2 = ObjectManager.getObjectManager().getBusObj(device, id2, objType);

                // If neither object is a calibration block, html stays empty and the widget is
                // still shown with that empty content.
                String html = "";
                // ObservationBlock is passed where CalibrationBlock is expected, so it is a
                // subtype and must be tested first. A mixed selection is compared as calibration
                // blocks, whichever block comes first.
                if (obj1 instanceof ObservationBlock && obj2 instanceof ObservationBlock) {
                    ObservationBlock ob1 = (ObservationBlock)obj1;
                    ObservationBlock ob2 = (ObservationBlock)obj2;

                    // obs blocks checks
                    if (!ob1.verifyCheck()) {
                        messageDialog(objectContainer_.getTopLevelAncestor(),
                            "Invalid block", "1st Observation block not complete", "", "");
                        return;
                    }
                    if (!ob2.verifyCheck()) {
                        messageDialog(objectContainer_.getTopLevelAncestor(),
                            "Invalid block", "2nd Observation block not complete", "", "");
                        return;
                    }

                    // compares the xml representation between 2 obs blocks
                    html = CompareCB(ob1, ob2);

                }
                else if (obj1 instanceof CalibrationBlock) {
                    // In this branch the difference HTML is built before the completeness checks,
                    // so an incomplete block still goes through a full comparison whose result is
                    // then dropped.
                    CalibrationBlock cb1 = (CalibrationBlock)obj1;
                    CalibrationBlock cb2 = (CalibrationBlock)obj2;

                    // compares the xml representation between 2 calib blocks
                    html = CompareCB(cb1, cb2);
                    // calib blocks check
                    if (!cb1.verifyCheck()) {
                        messageDialog(objectContainer_.getTopLevelAncestor(),
                            "Invalid block", "1st Calibration block not complete", "", "");
                        return;
                    }
                    if (!cb2.verifyCheck()) {
                        messageDialog(objectContainer_.getTopLevelAncestor(),
                            "Invalid block", "2nd Calibration block not complete", "", "");
                        return;
                    }

                }
                
                // sets the contents up and shows the html widget
                htmlWidget_.setContents(html);
                htmlWidget_.setVisible(true);



            } catch (ReflectionException e) {
                // Lookup, IO and transform failures print a stack trace, and the window is left
                // unchanged.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (TransformerException e) {
                e.printStackTrace();
            } catch (ObjectNotFoundException e) {
                e.printStackTrace();
            } catch (ObjectIOException e) {
                e.printStackTrace();
            }

      }

        /**
         * The three lines are passed as a String array, so JOptionPane shows each on its own row,
         * with empty strings giving blank rows.
         */
        private void messageDialog(Component parent,
            String title, String line1, String line2, String line3) {
             JOptionPane.showMessageDialog(parent,
                new String[] {line1, line2, line3}, title, JOptionPane.ERROR_MESSAGE);
        }

        // compares xml representation of 2 calibration blocks
        // and returns the result as html
        private String CompareCB(CalibrationBlock cb1, CalibrationBlock cb2)
            throws IOException, TransformerException, IOException, ReflectionException,
            OBDifferenceConfigurationException
         {

            // A new builder and transform are created for each comparison from the two files under
            // the config prefix.
            OBDifferenceBuilder obDiffBuilder =
                    new OBDifferenceBuilder(configDir_ + "OBDiffConfig.xml");
            OBDifferenceXSLTransform xslTransform =
                    new OBDifferenceXSLTransform(configDir_ + "OB.xsl");

            // build the difference xml and transform it to html
            
            String html;
            String xml;
            // The cast gives the ObservationBlock static type, which decides at compile time which
            // signature of compareObservationBlocksToXML is used for observation blocks.
            if (cb1 instanceof ObservationBlock) {
                xml = obDiffBuilder.compareObservationBlocksToXML(
                        (ObservationBlock)cb1, (ObservationBlock)cb2);
                html = xslTransform.simpleTransformToString(xml);
            }
            else {
                xml = obDiffBuilder.compareObservationBlocksToXML(cb1, cb2);
                html = xslTransform.simpleTransformToString(xml);
            }

            return html;

        }
}
