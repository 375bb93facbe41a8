/*
 * Builds the simple-bean example into a fresh frame, types a name into its editor's field and
 * checks that the name reaches the bean. The frame is disposed even when an assertion fails.
 */
package alma.obops.mvc.examples.simple;

import static org.junit.Assert.assertEquals;

import alma.obops.mvc.Typing;

import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.Test;

public class SimpleBeanMainTest {

    @Test
    public void typedNameReachesBean() {
        JFrame f = new JFrame();
        try {
            new SimpleBeanMain(f);
            SimpleBeanEditor ed = Typing.find(f.getContentPane(), SimpleBeanEditor.class);
            JTextField name = (JTextField) ed.retrieve(SimpleBeanEditor.FID_NAME);

            Typing.type(name, "Vega");

            assertEquals("Vega", ((SimpleBean) ed.getModel().getDocument()).getName());
        } finally {
            f.dispose();
        }
    }
}
