/*
 * Two-thumb slider: the lower thumb is the model's value and the upper thumb is value plus extent,
 * so the standard JSlider model holds the whole range. The nested UI paints both thumbs and the
 * band between them. Its track listener picks the thumb to move on each press, then calls setValue
 * or setUpperValue while the mouse is dragged.
 */
package org.renvivel.ohs.core.gui.utilities.slider;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * A slider with two thumbs selecting a range [value .. upper value].
 * The lower thumb is the slider's value, the upper thumb its value plus
 * its extent; the range between them is painted in the enabled colour, or
 * in the disabled colour while the slider is disabled.
 */
public class RangeSlider extends JSlider {

    private static final long serialVersionUID = 1L;

    private Color enabledColor = Color.blue;
    private Color disabledColor = Color.lightGray;

    /**
     * Creates a horizontal range slider from min to max whose range starts
     * at min and spans the given extent.
     */
    public RangeSlider(int min, int max, int extent) {
        // The range starts at min, and the given extent places its upper end at min plus extent,
        // which the model limits to max.
        super(min, max, min);
        getModel().setExtent(extent);
    }

    public void updateUI() {
        // Installed on every look-and-feel change, so the two-thumb painting and dragging survive
        // a switch.
        setUI(new RangeSliderUI(this));
        updateLabelUIs();
    }

    /** Sets the lower end of the range; the upper end stays where it is. */
    public void setValue(int value) {
        int upper = getUpperValue();
        // The lower end is clamped to the minimum and to the current upper end, and value and
        // extent are set together so the upper end stays put. E.g. with value 10 and extent 20,
        // setValue(15) gives value 15, extent 15; setValue(40) gives value 30, extent 0.
        int lower = Math.max(getMinimum(), Math.min(value, upper));
        if (lower == getValue()) {
            return;
        }
        getModel().setRangeProperties(lower, upper - lower, getMinimum(),
                getMaximum(), getValueIsAdjusting());
    }

    /** The upper end of the range. */
    public int getUpperValue() {
        return getValue() + getExtent();
    }

    /** Sets the upper end of the range, kept between the lower end and the maximum. */
    public void setUpperValue(int value) {
        // Clamped to the range from the lower end to the maximum; with value 10 and maximum 100,
        // setUpperValue(120) sets the extent to 90.
        int upper = Math.max(getValue(), Math.min(value, getMaximum()));
        setExtent(upper - getValue());
    }

    public void setEnabledColor(Color color) {
        enabledColor = color;
        repaint();
    }

    public void setDisabledColor(Color color) {
        disabledColor = color;
        repaint();
    }

    /** Paints the track, the selected range and both thumbs; drags the nearer thumb. */
    private static class RangeSliderUI extends BasicSliderUI {

        private final RangeSlider rangeSlider;
        private boolean upperDragging;

        RangeSliderUI(RangeSlider slider) {
            super(slider);
            rangeSlider = slider;
        }

        protected TrackListener createTrackListener(JSlider s) {
            return new RangeTrackListener();
        }

        public void paintTrack(Graphics g) {
            super.paintTrack(g);
            // Positions come from xPositionForValue only, so the band assumes a horizontal slider;
            // it is 5 pixels high around the track's middle.
            int lower = xPositionForValue(rangeSlider.getValue());
            int upper = xPositionForValue(rangeSlider.getUpperValue());
            g.setColor(rangeSlider.isEnabled() ? rangeSlider.enabledColor : rangeSlider.disabledColor);
            g.fillRect(lower, trackRect.y + trackRect.height / 2 - 2, upper - lower, 5);
        }

        public void paintThumb(Graphics g) {
            // thumbRect belongs to the base UI, so it is moved for each thumb and then restored to
            // the bounds the base UI computed.
            Rectangle saved = new Rectangle(thumbRect);
            setThumbLocation(xPositionForValue(rangeSlider.getValue()) - saved.width / 2, saved.y);
            super.paintThumb(g);
            setThumbLocation(xPositionForValue(rangeSlider.getUpperValue()) - saved.width / 2, saved.y);
            super.paintThumb(g);
            thumbRect.setBounds(saved);
        }

        private class RangeTrackListener extends TrackListener {

            public void mousePressed(MouseEvent e) {
                if (!rangeSlider.isEnabled()) {
                    return;
                }
                int lower = xPositionForValue(rangeSlider.getValue());
                int upper = xPositionForValue(rangeSlider.getUpperValue());
                // The nearer thumb is dragged, and the lower one wins a tie. When both thumbs
                // coincide, a press to their right takes the upper thumb so the range can widen:
                // with both at x 50, a press at 55 drags the upper thumb and one at 45 the lower.
                upperDragging = Math.abs(e.getX() - upper) < Math.abs(e.getX() - lower)
                        || (lower == upper && e.getX() > upper);
                // Marked as adjusting until release, so listeners can tell intermediate values
                // from the final one.
                rangeSlider.setValueIsAdjusting(true);
                moveTo(e);
            }

            public void mouseMoved(MouseEvent e) {
            }

            public void mouseDragged(MouseEvent e) {
                if (rangeSlider.isEnabled()) {
                    moveTo(e);
                }
            }

            public void mouseReleased(MouseEvent e) {
                // Runs even when the slider is disabled, so the adjusting flag is always cleared
                // after a press.
                rangeSlider.setValueIsAdjusting(false);
                rangeSlider.repaint();
            }

            private void moveTo(MouseEvent e) {
                // The thumb chosen at press time is used for every following drag event.
                int value = valueForXPosition(e.getX());
                if (upperDragging) {
                    rangeSlider.setUpperValue(value);
                } else {
                    rangeSlider.setValue(value);
                }
                rangeSlider.repaint();
            }
        }
    }
}
