/*
 * Binds DocViews over a text field and a slider to the IntProperty of one Easy.TestObject. It
 * checks that updateObjectFromGui commits a typed value to the object, that the other view
 * follows, and that an unparsable value is refused.
 */
package org.renvivel.ohs.core.docview.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import javax.swing.JSlider;
import javax.swing.JTextField;

import org.junit.Test;
import org.renvivel.ohs.core.docview.examples.Easy;

/**
 * Easy's two views of one object's property: what one view commits, the
 * object and the other view show; a value the property cannot take is
 * marked red and not committed.
 */
public class CoreDocViewTest {

    @Test
    public void valueTypedInOneViewReachesTheObjectAndTheOtherView() {
        Easy.TestObject object = new Easy.TestObject();
        JTextField field = new JTextField();
        DocView text = new DocView(field);
        JSlider slider = new JSlider();
        DocView other = new DocView(slider);
        // Both views bind the same object and property name, which is what links the slider to the
        // text field.
        text.setObjectProperty(object, "IntProperty");
        other.setObjectProperty(object, "IntProperty");

        field.setText("42");
        text.updateObjectFromGui();
        assertEquals(42, object.getIntProperty());
        // The slider is never set directly, so the value 42 can only have reached it through the
        // object.
        assertEquals(42, slider.getValue());
    }

    @Test
    public void valueThePropertyCannotTakeIsMarkedAndNotCommitted() {
        Easy.TestObject object = new Easy.TestObject();
        object.setIntProperty(7);
        JTextField field = new JTextField();
        DocView text = new DocView(field);
        text.setObjectProperty(object, "IntProperty");

        // "seven" cannot become an int, so the earlier value 7 must remain.
        field.setText("seven");
        text.updateObjectFromGui();
        assertEquals(7, object.getIntProperty());
        // Red foreground text is how the view marks the refused value.
        assertEquals(Color.red, field.getForeground());
    }

    @Test
    public void anEnabledViewStoresEditsOfTheObjectBoundAfterwards() {
        Easy.TestObject object = new Easy.TestObject();
        JTextField field = new JTextField();
        DocView text = new DocView(field);
        // Enabling the view before binding must not stop the later binding from committing edits.
        text.setEnabled(true);
        text.setObjectProperty(object, "IntProperty");

        field.setText("42");
        text.updateObjectFromGui();
        assertEquals(42, object.getIntProperty());
    }
}
