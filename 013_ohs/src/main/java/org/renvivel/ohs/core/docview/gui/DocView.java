package org.renvivel.ohs.core.docview.gui;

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

import org.renvivel.ohs.core.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.core.docview.datatrans.DocViewObject;
import org.renvivel.ohs.core.docview.datatrans.ObjectAdaptor;

/**
 * DocView updates a property in a DocView-enabled object when changes are made
 * in the GUI, and updates the GUI when the value of such an object 
 * property changes. The GUI component it works with is wrapped in a
 * GuiAdaptor.
 * <P>The methods of DocView are not thread safe (!)
 */
public class DocView extends JPanel
        implements FocusListener,PropertyChangeListener
{
    public static final String cvsID_ = "$Id: DocView.java,v 1.2 2004/07/17 16:45:20 editor Exp $";
    private GuiAdaptor guiAdaptor_;
    private JComponent comp_;
    /**
     * This is passed to AdaptorFactory whenever a new object adaptor is made. setEnabled and
     * setGuiEnabled set it to their argument.
     */
    private boolean readWrite_ = true;  // true = read+write, false = read-only
    private ObjectAdaptor objectAdaptor_;
    private DocViewObject object_;
    private String property_;
    /**
     * This is true after the object rejected the GUI text, and stays true until a value is
     * accepted.
     */
    private boolean badValueInGui_;

    public DocView(JTextComponent tc) {
        this(new TextCompAdaptor(tc), tc);
    }

    public DocView(JTextArea tc) {
        this(new TextCompAdaptor(tc), tc);
        // Line wrap is set after delegating, because the delegating constructor call must come
        // first.
        tc.setLineWrap(true);
    }
    
    public DocView(JCheckBox ckbox) {
        this(new CheckBoxAdaptor(ckbox), ckbox);
    }
    
    public DocView(JSlider slider) {
        this(new SliderAdaptor(slider), slider);
    }
    
    public DocView(JComboBox combobox) {
        this(new ComboBoxAdaptor(combobox), combobox);
    }
    
    public DocView(GuiAdaptor guiAdaptor, JComponent comp)
    {
        guiAdaptor_ = guiAdaptor;
        comp_ = comp;
        setLayout(new BorderLayout());
        add(comp, BorderLayout.CENTER);

        // Focus loss on the wrapped component, not on this panel, is what triggers writing the
        // value to the object.
        comp.addFocusListener(this);
    }

    public JComponent getComponent()
    {
        return comp_;
    }

    public GuiAdaptor getGuiAdaptor()
    {
        return guiAdaptor_;
    }

    public ObjectAdaptor getObjectAdaptor()
    {
        return objectAdaptor_;
    }
    
    /**
     * Sets the DocView-enabled object and property that will be updated from this data field.
     * If either null, DocView is effectively disabled.
     */
    public void setObjectProperty(DocViewObject object, String property) {
        // The listener is removed from the old object before anything else, so this view listens
        // to at most one object. Rebinding to the same object therefore never registers twice.
        if (object_ != null) {
            object_.removePropertyChangeListener(this);
        }
        
        String oldProperty = property_;
        Object oldObject = object_;
        object_ = object;
        property_ = property;
        if ((object_ != null) && (property != null)) {
            // note: remove done at beginning
            object_.addPropertyChangeListener(this);

            // Worth setting the object within adaptor or get a new adaptor?
            if ((objectAdaptor_ != null)
                    && (oldObject != null)
                    && (property.equals(oldProperty))
                    && (object.getClass().equals(oldObject.getClass())))
            {
                objectAdaptor_.setObject(object_);
            }
            else {
                objectAdaptor_ = AdaptorFactory.getAdaptor(object, property, readWrite_);
            }
            
            // Update the GUI
            guiAdaptor_.setValue(objectAdaptor_.getValue());
            // Loading the value fires the component's own listeners and sets modified. It is
            // cleared here so the loaded value is not written straight back.
            guiAdaptor_.setModified(false);
            markGuiValid(true);
        }
        else {
            // With a null object or property there is no adaptor. shouldUpdateObject is then false
            // and propertyChange does nothing.
            objectAdaptor_ = null;
        }
    }

    /**
     * Sets the background of the panel and of the wrapped component.
     */
    public void setBackground(Color color) {
        super.setBackground(color);
        if (guiAdaptor_ != null) comp_.setBackground(color);
    }

    // disabling the gui may disable the objectAdaptor too 
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        if (guiAdaptor_ != null) {
            guiAdaptor_.setEnabled(enabled);
        }

        // This flag only affects adaptors made later. The current adaptor is switched through
        // setReadWrite below.
        readWrite_ = enabled;
        if (objectAdaptor_ != null) {
            objectAdaptor_.setReadWrite(enabled);
        }
    }
    
    /**
     * Explicitly disable or enable the gui but don't affect the current object adaptor.
     */
    public void setGuiEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (guiAdaptor_ != null) {
            guiAdaptor_.setEnabled(enabled);
        }
        readWrite_ = enabled;
    }
    
    /**
     * Set the readwrite property of the adaptor.
     */
    public void setObjAdaptorEnabled(boolean enabled) {
        if (objectAdaptor_ != null) {
            objectAdaptor_.setReadWrite(enabled);
        }
    }
    
    public void focusGained(FocusEvent ev) {
    }
    
    public void focusLost(FocusEvent ev) {
        updateObjectFromGui();
    }
    
    private boolean shouldUpdateObject() {
        return (objectAdaptor_ != null) && guiAdaptor_.isModified();
    }
    
    private boolean shouldUpdateGui() {
        return !badValueInGui_;
    }
    
    public void updateObjectFromGui() {
        if (shouldUpdateObject()) {
            try {
                // The flag is cleared before reading, so a rejected value is not retried on every
                // later focus loss until the user edits again.
                guiAdaptor_.setModified(false);
                String obj = guiAdaptor_.getValue();
                if (obj != null) {
                    // Surrounding blanks are dropped, so " 42 " is stored as "42".
                    obj = obj.trim();
                    objectAdaptor_.setValue(obj);
                    markGuiValid(true);
                }
            }
            catch (IllegalArgumentException e) {
                markGuiValid(false);
            }
        }
    }
    
    private void markGuiValid(boolean isValid) {
        badValueInGui_ = !isValid;
        if (guiAdaptor_ != null) {
            guiAdaptor_.setForeground(isValid ? Color.black : Color.red);
        }
    }
    
    /**
     * Sets the modified flag to false, so that modifications recorded
     * while the component was not displayed are ignored.
     */
    public void addNotify() {
        // The flag is cleared before super.addNotify, so edits made while the component was not
        // displayed are discarded.
        guiAdaptor_.setModified(false);
        super.addNotify();
    }
    
    /**
     * Updates a pending modified value back into the object once the
     * component is removed, since focusLost may never be received.
     */
    public void removeNotify() {
        super.removeNotify();
        if (shouldUpdateObject()) {
            // The write is deferred to a later event on the Swing event thread instead of running
            // inside the removal itself.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // This will update the object only if data in GUI is valid
                    updateObjectFromGui();
                }
            });
        }
    }
    
    public void propertyChange(PropertyChangeEvent ev) {
        if ((this.objectAdaptor_ != null) && (shouldUpdateGui())) {
            // Don't overwrite the GUI while the user is still correcting bad data.
            guiAdaptor_.setValue(objectAdaptor_.getValue());
        }
    }
}
