/*
 * Checks that a SimpleBeanView shows whatever name the model last published, each publish
 * replacing the one before. It also checks that its name field cannot be edited, as in a read-only
 * view.
 */
package alma.obops.mvc.examples.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.swing.JTextField;

import org.junit.Test;

public class SimpleBeanViewMainTest {

    @Test
    public void viewShowsEachPublishedNameAndCannotBeEdited() {
        SimpleBean b = new SimpleBean();
        SimpleBeanModel m = new SimpleBeanModel(b);
        SimpleBeanView v = new SimpleBeanView(m);
        JTextField name = (JTextField) v.retrieve(SimpleBeanView.FID_NAME);

        b.setName("Ann");
        m.publish();
        assertEquals("Ann", name.getText());
        b.setName("Bob");
        m.publish();
        assertEquals("Bob", name.getText());
        assertFalse(name.isEditable());
    }
}
