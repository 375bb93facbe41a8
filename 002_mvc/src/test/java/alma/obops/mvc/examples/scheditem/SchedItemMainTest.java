/*
 * Starts the scheduling-item example, then locates its editor in the showing frame. It checks that
 * a valid duration reaches the item and the frame title. It checks that invalid text is refused
 * and marked red. It checks that switching mode converts the shown duration.
 */
package alma.obops.mvc.examples.scheditem;

import static org.junit.Assert.assertEquals;

import alma.obops.mvc.Typing;

import java.awt.Color;
import java.awt.Frame;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.Test;

public class SchedItemMainTest {

    @Test
    public void durationReachesItemAndBadDurationIsRefused() {
        // The constructor shows its own frame, so the test looks for it among Frame.getFrames()
        // rather than receiving it.
        new SchedItemMain();
        JFrame f = null;
        SchedItemEditor ed = null;
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof JFrame && frame.isShowing()) {
                ed = Typing.find(((JFrame) frame).getContentPane(), SchedItemEditor.class);
                if (ed != null) {
                    f = (JFrame) frame;
                    break;
                }
            }
        }
        try {
            SchedItem item = (SchedItem) ed.getModel().getDocument();
            JTextField duration = (JTextField) ed.retrieve(SchedItemEditor.FID_DURATION);

            Typing.type(duration, "2.5");
            assertEquals(2.5, item.getDuration(), 0.0);
            assertEquals("[Visitor, 2.5 Nights]", f.getTitle());

            // Rejected text leaves the item's duration and the title at 2.5 nights.
            Typing.type(duration, "abc");
            assertEquals(2.5, item.getDuration(), 0.0);
            assertEquals(Color.RED, duration.getForeground());
            assertEquals("[Visitor, 2.5 Nights]", f.getTitle());

            JComboBox mode = (JComboBox) ed.retrieve(SchedItemEditor.FID_MODE);
            // Choosing the mode that is already selected changes nothing, and the field is
            // refilled with the stored 2.5 instead of the rejected text.
            mode.setSelectedItem("Visitor");
            assertEquals("[Visitor, 2.5 Nights]", f.getTitle());
            assertEquals("2.5", duration.getText());
            // Service mode shows the same duration in hours: 2.5 nights become 25.0 hours, a
            // factor of ten, in both the title and the field.
            mode.setSelectedItem("Service");
            assertEquals("[Service, 25.0 Hours]", f.getTitle());
            assertEquals("25.0", duration.getText());
        } finally {
            f.dispose();
        }
    }
}
