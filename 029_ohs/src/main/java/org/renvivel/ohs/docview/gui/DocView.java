/*
 * Binds one Swing component, through a GuiAdaptor, to one named property of a DocViewObject,
 * through an ObjectAdaptor built by AdaptorFactory. The view registers with the object it shows,
 * and propertyChange copies values from the object into the component. Values go back in
 * updateObjectFromGui, which runs on focus loss and after removal, and only when the adaptor
 * reports an edit. A rejected value stays on screen in red and blocks refreshes until a later
 * write succeeds. Until setObjectProperty binds an object, neither direction does anything.
 */
package org.renvivel.ohs.docview.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.renvivel.ohs.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.docview.datatrans.DocViewObject;
import org.renvivel.ohs.docview.datatrans.ObjectAdaptor;

/**
   DocView class

   <p>The DocView class maps a gui component to an object. 

*/

public class DocView extends JPanel 
    implements 
    FocusListener, PropertyChangeListener 
{
    public static final String cvsID_ = "$Id: DocView.java,v 1.6 2003/07/03 08:49:48 devuser Exp $";

// [pub]===================================================================

    // [public interface]--------------------------------------------------

    public JComponent getComponent() {
        return comp_;
    }

    public GuiAdaptor getGuiAdaptor() {
        return guiAdaptor_;
    }

    public ObjectAdaptor getObjectAdaptor() {
        return objectAdaptor_;
    }

    public void setObjectProperty(final DocViewObject object, final String property) {

        // Detaching from the previous object first means its later changes no longer reach this
        // view.
        if (object_ != null)
            object_.removePropertyChangeListener(this);

        final String oldProperty = property_;
        final DocViewObject oldObject = object_;

        object_ = object;
        property_ = property;

        if (object_ == null || property_ == null) {
            objectAdaptor_ = null;
         } else {
            object_.addPropertyChangeListener(this);
            // An existing adaptor is rebound only when the property name and the object's class
            // match the previous binding, for example when switching between two TestObjects on
            // IntProperty. Otherwise the factory builds a new adaptor using the current
            // readWrite_.
            if (objectAdaptor_ != null &&
                oldObject != null &&
                property.equals(oldProperty) &&
                object.getClass().equals(oldObject.getClass())) {
                objectAdaptor_.setObject(object_);
            } else {
                objectAdaptor_ = AdaptorFactory.getAdaptor(object_, property, readWrite_);
            }

            guiAdaptor_.setValue(objectAdaptor_.getValue());
            // setValue usually fires the component's own change events, which mark it modified.
            // Clearing the flag afterwards keeps the loaded value from being written back on the
            // next focus loss.
            guiAdaptor_.setModified(false);
            markGuiValid(true);
        }
    }

    public void setBackground(final Color c) {
        super.setBackground(c);
        // The guard skips calls that arrive before the constructor has set the adaptor and comp_.
        if (guiAdaptor_ != null)
            comp_.setBackground(c);
    }

    public void setEnabled(final boolean b) {
        super.setEnabled(b);
        if (guiAdaptor_ != null) {
            guiAdaptor_.setEnabled(b);
        }
        // readWrite_ follows b, and it is only read when the factory builds a new adaptor.
        readWrite_ = b;
		if(objectAdaptor_!=null) {
        	objectAdaptor_.setReadWrite(b);
        }

    }

    /**
     * Unlike setEnabled, this leaves the read-write state of the current object adaptor as it is;
     * the new flag applies only to adaptors the factory builds later.
     */
    public void setGuiEnabled(final boolean b) {
        super.setEnabled(b);
        if (guiAdaptor_ != null) {
            guiAdaptor_.setEnabled(b);
        }
        readWrite_ = b;
    }
    
    public void setObjAdaptorEnabled(final boolean b) {
    	if(objectAdaptor_!=null) {
        	objectAdaptor_.setReadWrite(b);
        }
    } 

// [pub]===================================================================

// [implementation of FocusListener interface]----------------------------

    public void focusGained(final FocusEvent e) {
        // nop
    }

    public void focusLost(final FocusEvent e) {
        updateObjectFromGui();
    }

    private final boolean shouldUpdateObject() {
        boolean updateValue = false;
        // An update needs both a bound object adaptor and an unsaved edit. Loaded values and edits
        // already written have the flag cleared.
        if (objectAdaptor_ != null && guiAdaptor_.isModified()) {
            updateValue = true;
        }
        return updateValue;
    }

    private final boolean shouldUpdateGui() {
        return !badValueInGui_;
    }

    public void updateObjectFromGui() {
        if (shouldUpdateObject()) {
            try {
                // clear the flag first so that repeated calls (focus lost
                // and removal) do not update the object twice
                guiAdaptor_.setModified(false);
                String gVal = guiAdaptor_.getValue();
                // Surrounding spaces are dropped, so " 42 " reaches the object as "42".
                gVal=gVal.trim();
                objectAdaptor_.setValue(gVal);
                markGuiValid(true);
            }
            catch (IllegalArgumentException iae) {
                // A rejected value, including a NumberFormatException for text that is not a
                // number, keeps the modified flag cleared. It is not sent again until it is
                // edited, and the red text marks it.
                markGuiValid(false);
            }
        }
    }

    private final void markGuiValid(final boolean b) {
        badValueInGui_ = !b;
        if (guiAdaptor_ != null) {
            final Color c = b ? Color.black : Color.red;
            guiAdaptor_.setForeground(c);
        }
    }

    public void addNotify() {
        // Clears any flag raised before display, for example by loading a value, so nothing is
        // written until the user edits.
        guiAdaptor_.setModified(false);
        super.addNotify();
    }

    public void removeNotify() {
        super.removeNotify();
        if (shouldUpdateObject()) {
            // push pending gui edits to the object after the removal
            SwingUtilities.invokeLater(new Runnable() {
                public final void run() {
                    updateObjectFromGui();
                } 
            });
        }
    }

// [implementation of PropertyChangeListener interface]------------------

    /**
     * Called when the observed object changes; refreshes the gui value
     * unless it currently holds an invalid entry.
     */
    public void propertyChange(final PropertyChangeEvent evt) {
        // The refresh is skipped while a rejected entry is shown, so the user's text is not
        // replaced by the object's old value.
        if (objectAdaptor_ != null && shouldUpdateGui())
			guiAdaptor_.setValue(objectAdaptor_.getValue());
    }

// [privates]===================================================================

    private GuiAdaptor guiAdaptor_;
    private JComponent comp_;

    private boolean readWrite_;
    private ObjectAdaptor objectAdaptor_;
    private DocViewObject object_;
    private String property_;

    private boolean badValueInGui_;

    private final void initReadWrite() {
        readWrite_ = true;
    }

    // [ctor]
    public DocView(final JTextComponent tc) {
        this(new TextCompAdaptor(tc),tc);
    }
    public DocView(final JTextArea ta) {
        this(new TextCompAdaptor(ta),ta);
        ta.setLineWrap(true);
    }
    
	
// To add docview to a checkbox
    public DocView(final JCheckBox ckBox) {
        this(new CheckBoxAdaptor(ckBox),ckBox);
    }

    public DocView(final JSlider slider) {
        this(new SliderAdaptor(slider),slider);
    }

    public DocView(final JComboBox cBox) {
        this(new ComboBoxAdaptor(cBox),cBox);
    }
    public DocView(final GuiAdaptor ga, final JComponent c) {
        initReadWrite();
        guiAdaptor_ = ga;
        comp_ = c;
        setLayout(new BorderLayout());
        add(comp_, BorderLayout.CENTER);
        // The listener sits on the wrapped component, not on the panel, so it is the user leaving
        // that component that triggers the write.
        c.addFocusListener(this);
    }
}
