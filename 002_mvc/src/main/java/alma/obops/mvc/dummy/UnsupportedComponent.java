package alma.obops.mvc.dummy;

import javax.swing.JComponent;

/**
 * A widget class no editor knows how to handle.
 */
public class UnsupportedComponent extends JComponent {
}
