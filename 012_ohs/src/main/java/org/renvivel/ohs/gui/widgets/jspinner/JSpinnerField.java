/*
 * Combines a SpinModel, a SpinRenderer and a Format into one panel, with the value part in the
 * centre and two arrow buttons on the right. The buttons and the up/down keys call spin, which
 * moves the active field's range by its extent and stores the range back in the model. The
 * left/right keys change which field is active. The panel listens to its model, and every model
 * change, as well as every spin, rebuilds the value part through the renderer.
 */
package org.renvivel.ohs.gui.widgets.jspinner;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Format;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * A spinner: a field showing the value of a SpinModel through a
 * SpinRenderer and a Format, with arrow buttons (and the up/down keys)
 * stepping the active field, and left/right keys choosing the field.
 */
public class JSpinnerField extends JPanel implements ChangeListener
{
    protected SpinModel model;
    protected SpinRenderer renderer;
    protected Format format;
    /**
     * When true, every field wraps at its ends, whatever each range's own wrap flag says.
     */
    protected boolean wrap;

    /** The part showing the value. */
    protected SpinField spinField = new SpinField();

    protected BasicArrowButton upButton = new BasicArrowButton(BasicArrowButton.NORTH);
    protected BasicArrowButton downButton = new BasicArrowButton(BasicArrowButton.SOUTH);

    /**
     * A single number field from 0 to 100, starting at 0 with step 1, shown with the default
     * locale's NumberFormat.
     */
    public JSpinnerField()
    {
        this(new DefaultSpinModel(0, 1, 0, 100, false), new DefaultSpinRenderer(),
             NumberFormat.getInstance(), false);
    }

    public JSpinnerField(SpinModel model, SpinRenderer renderer, Format format, boolean wrap)
    {
        super(new BorderLayout());
        this.renderer = renderer;
        this.format = format;
        this.wrap = wrap;
        // spinField already exists at this point because field initialisers run before this body,
        // so the first refresh inside setModel can draw into it.
        setModel(model);

        JPanel buttons = new JPanel(new GridLayout(2, 1));
        buttons.add(upButton);
        buttons.add(downButton);
        add(spinField, BorderLayout.CENTER);
        add(buttons, BorderLayout.EAST);
        setBorder(BorderFactory.createLineBorder(UIManager.getColor("controlShadow")));

        upButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { spin(1); }
        });
        downButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { spin(-1); }
        });
        // A JPanel does not take focus by default, and the key listener below only receives keys
        // while it has focus, which a mouse press now requests.
        spinField.setFocusable(true);
        spinField.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) { spinField.requestFocusInWindow(); }
        });
        spinField.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                switch (e.getKeyCode()) {
                case KeyEvent.VK_UP: spin(1); break;
                case KeyEvent.VK_DOWN: spin(-1); break;
                case KeyEvent.VK_RIGHT: getModel().setNextField(); break;
                case KeyEvent.VK_LEFT: getModel().setPrevField(); break;
                default: break;
                }
            }
        });
    }

    public SpinModel getModel()
    {
        return model;
    }

    /**
     * Moves this listener from the old model to the new one so that only the current model
     * triggers refreshes. A null model fails with a NullPointerException at addChangeListener.
     */
    public void setModel(SpinModel model)
    {
        if (this.model != null)
            this.model.removeChangeListener(this);
        this.model = model;
        model.addChangeListener(this);
        refreshSpinView();
    }

    public SpinRenderer getRenderer()
    {
        return renderer;
    }

    public Format getFormat()
    {
        return format;
    }

    /**
     * Steps the active field up (1) or down (-1) by its extent; past an
     * end it wraps when the field or the spinner wraps, else it stops there.
     */
    public void spin(int direction)
    {
        int id = model.getActiveField();
        SpinRangeModel range = model.getRange(id);
        // A field with no range cannot move, so nothing changes and no event fires.
        if (range == null)
            return;
        // With value 70, extent 1 and bounds 60..70, up gives 71, which is above the maximum and
        // becomes 60 when wrapping or stays 70 otherwise. Down from 60 gives 59, which becomes 70
        // or 60 in the same way.
        double value = range.getValue() + direction * range.getExtent();
        boolean wraps = wrap || range.getWrap();
        if (value > range.getMaximum())
            value = wraps ? range.getMinimum() : range.getMaximum();
        if (value < range.getMinimum())
            value = wraps ? range.getMaximum() : range.getMinimum();
        range.setValue(value);
        // Storing the range again makes the model fire, so the model's listeners, this panel among
        // them, learn of the step even though the range object is the same.
        model.setRange(id, range);
        refreshSpinView();
    }

    public void stateChanged(ChangeEvent e)
    {
        refreshSpinView();
    }

    /**
     * Shows the model's value again.
     */
    public void refreshSpinView()
    {
        // Returns early when called before both the value part and a model exist.
        if (spinField == null || model == null)
            return;
        // The renderer's component replaces whatever was shown before; revalidate lays out the new
        // child and repaint draws it.
        spinField.removeAll();
        // hasFocus() goes in as the selected flag, so the value looks selected while the field has
        // keyboard focus; the active field id goes in as the index.
        spinField.add(renderer.getSpinCellRendererComponent(
            this, spinField.getValue(), spinField.hasFocus(), format, model.getActiveField()));
        spinField.revalidate();
        spinField.repaint();
    }

    /**
     * The value part of the spinner: for a time model the time, else the
     * value of the active field.
     */
    protected class SpinField extends JPanel
    {
        SpinField()
        {
            super(new BorderLayout());
        }

        public Object getValue()
        {
            // A TimeSpinModel is shown through its time object as a whole, not through a single
            // range value.
            if (model instanceof TimeSpinModel)
                return ((TimeSpinModel) model).getTime().getTime();
            SpinRangeModel range = model.getRange(model.getActiveField());
            // Without a range for the active field the value shows as 0.
            return new Double(range == null ? 0 : range.getValue());
        }

        public void setValue(Object value)
        {
            SpinRangeModel range = model.getRange(model.getActiveField());
            // The text must parse as a double. "61" works, while non-numeric text throws
            // NumberFormatException before the range is checked, and a null value throws
            // NullPointerException.
            double newValue = Double.parseDouble(value.toString());
            // As with Swing's models, setting the value it holds is no change and tells nobody.
            if (range == null || range.getValue() == newValue)
                return;
            range.setValue(newValue);
            model.setRange(model.getActiveField(), range);
            refreshSpinView();
        }
    }
}
