/*
 * Checks that editing an OTTextArea in its pop-up OTFileWindow writes the text back into the area.
 * Through an editor registered on an AutoModel, the text also reaches the bean. It also checks
 * that each pop-up edit returns to the area that opened it, not to an earlier one.
 */
package alma.obops.mvc.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import alma.obops.mvc.examples.simple.SimpleBean;
import alma.obops.mvc.v2.AutoModel;
import alma.obops.mvc.v2.Editor;
import alma.obops.mvc.v2.Model;

import java.awt.Frame;

import org.junit.Test;

public class OTTextAreaTest {

    /** An editor of a bean's only property, a name, shown in an OTTextArea. */
    static class NameEditor extends Editor {
        OTTextArea area;

        NameEditor(Model m) {
            super(m);
        }

        protected void build() {
            area = new OTTextArea();
            // Named field0 so the model ties this widget to the bean's first property, name.
            area.setName("field0");
            register(area);
            add(area);
        }
    }

    @Test
    public void textEditedInPopUpWindowReachesBean() throws Exception {
        SimpleBean bean = new SimpleBean();
        NameEditor ed = new NameEditor(new AutoModel(bean));
        ed.area.setText("Ann");

        // A null event is enough to open the pop-up window, which is then found among the showing
        // frames.
        ed.area.actionPerformed(null);
        OTFileWindow window = null;
        for (Frame f : Frame.getFrames()) {
            if (f instanceof OTFileWindow && f.isShowing()) {
                window = (OTFileWindow) f;
            }
        }
        assertNotNull(window);
        assertEquals("Ann", window.getText());

        window.setText("Vega");
        // OK copies the window's text into the area, and through the registered editor into the
        // bean.
        window.doOk(null);

        assertEquals("Vega", ed.area.getText());
        assertEquals("Vega", bean.getName());
    }

    /** The shown editor window. */
    private static OTFileWindow shownWindow() {
        // When several windows are showing, the last one in Frame.getFrames() is returned; null
        // when none is.
        OTFileWindow window = null;
        for (Frame f : Frame.getFrames()) {
            if (f instanceof OTFileWindow && f.isShowing()) {
                window = (OTFileWindow) f;
            }
        }
        return window;
    }

    @Test
    public void textEditedForASecondAreaReachesThatArea() throws Exception {
        OTTextArea first = new OTTextArea("first");
        OTTextArea second = new OTTextArea("second");
        first.actionPerformed(null);
        // The first window is confirmed unchanged before the second area opens its own.
        shownWindow().doOk(null);

        second.actionPerformed(null);
        OTFileWindow window = shownWindow();
        assertEquals("second", window.getText());
        window.setText("edited");
        window.doOk(null);

        assertEquals("edited", second.getText());
        // The first area keeps its text, so the second window's OK wrote only to the area that
        // opened it.
        assertEquals("first", first.getText());
    }
}
