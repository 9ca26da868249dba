/*
 * Turns a JSlider into a read-only gauge. setValue3 stores a value, converts it to a percent of
 * maximum for the slider model, and sets the text of a bold label. paintThumb fills a colored bar,
 * draws that label near the thumb and, when target, tolerance and maximum are all positive,
 * outlines green, red and blue bands. The constructor and installListeners remove the slider's own
 * mouse handling, and a replacement listener only repaints the stored value, so users can't move
 * it.
 */
package ui.pump;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.SoftBevelBorder;
import javax.swing.plaf.basic.BasicSliderUI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SliderValueUI extends BasicSliderUI {

    private static final Logger log = LoggerFactory.getLogger(SliderValueUI.class);

    /**
     * Example: value 55 with maximum 110 gives a model value of 50 and label "55". A zero value
     * skips the division and sets 0.
     */
    public final void setValue3(double value) {
        this.value = value;
        int percent = 0;
        if (value != 0) {
            percent = (int) Math.round(value / maximum * 100.0);
        }
        valueLabel.setText(String.format("%.0f", this.value).trim());
        sliderComponent.getModel().setValue(percent);
        sliderComponent.revalidate();
    }

    final JSlider sliderComponent;

    /*
     * Suppresses the track painting and replaces the slider's mouse handling,
     * so any mouse input just restores the shown value
     */
    public SliderValueUI(final JSlider jSlider) {
        super(jSlider);
        jSlider.setPaintTrack(false);
        for (final MouseListener ml : jSlider.getMouseListeners()) {
            jSlider.removeMouseListener(ml);
        }
        // Every mouse, motion and wheel event reapplies the stored value and is consumed, so the
        // slider never changes from input.
        final MouseAdapter blocker = new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                setValue3(value);
                e.consume();
            }

            @Override
            public void mouseMoved(final MouseEvent e) {
                setValue3(value);
                e.consume();
            }

            @Override
            public void mouseDragged(final MouseEvent e) {
                setValue3(value);
                e.consume();
            }

            @Override
            public void mouseWheelMoved(final MouseWheelEvent e) {
                setValue3(value);
                e.consume();
            }

            @Override
            public void mouseExited(final MouseEvent e) {
                setValue3(value);
                e.consume();
            }

            @Override
            public void mouseEntered(final MouseEvent e) {
                setValue3(value);
                e.consume();
            }

            @Override
            public void mouseReleased(final MouseEvent e) {
                setValue3(value);
                e.consume();
            }

            @Override
            public void mousePressed(final MouseEvent e) {
                setValue3(value);
                e.consume();
            }
        };
        jSlider.addMouseListener(blocker);
        jSlider.addMouseMotionListener(blocker);
        jSlider.addMouseWheelListener(blocker);
        sliderComponent = jSlider;
        // Gives the slider a one-entry label table keyed at 0, which paintLabels draws.
        labelTable = new Hashtable<>();
        JLabel label = new JLabel("000.00");
        labelTable.put(0, label);
        jSlider.setLabelTable(labelTable);
        valueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        valueLabel.setFont(valueLabel.getFont().deriveFont(Font.BOLD, valueLabel.getFont().getSize() + 3f));
        valueLabel.setOpaque(true);
        valueLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
    }

    final Hashtable<Integer, JComponent> labelTable;

    private final JLabel valueLabel = new JLabel("0.0");

    /**
     * target, tolerance and maximum have package access, are set outside this class, and feed the
     * color choice and the band drawing.
     */
    double target;
    double tolerance;
    double maximum;
    private double value = 0.0;

    @Override
    public void paintThumb(Graphics g) {

        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setStroke(new BasicStroke(2.0f));

        // The fill color shows where value lies relative to the target band.
        Color color = currentColor();

        if (slider.isEnabled()) {
            g2.setPaint(new GradientPaint(0, 0, withAlpha(color.darker().darker(), 0.8f),
                    contentRect.width / 2, 0, withAlpha(color.brighter().brighter(), 0.2f), true));
        } else {
            g2.setPaint(withAlpha(Color.LIGHT_GRAY, 0.8f));
        }

        // position value box top left
        int h = thumbRect.height * 3;
        final int w = contentRect.width - 2;
        final int x = contentRect.x + 2;
        int y;
        if (thumbRect.y > contentRect.height - h) {
            y = Math.min(thumbRect.y, contentRect.height - h) + 1;
        } else {
            y = Math.max(thumbRect.y, contentRect.y) - 4;
        }
        // Fills from y down past the bottom of the content area, so the colored bar sits under the
        // value box and follows the thumb.
        g2.fillRect(contentRect.x, y, contentRect.width + 2, contentRect.height + thumbRect.y + thumbRect.height / 2);

        paintLabels(g);


        if (slider.isEnabled()) {
            valueLabel.setForeground(currentColor().darker().darker());
            valueLabel.setBackground(withAlpha(Color.ORANGE, 0.5f));
        } else {
            valueLabel.setForeground(Color.GRAY);
            valueLabel.setBackground(withAlpha(Color.GRAY, 0.2f));
        }
        SwingUtilities.paintComponent(g, valueLabel, slider, x + 2, y + 2, w - 4 - 2, h);

        // tolerance bands

        if (target > 0 && tolerance > 0 && maximum > 0) {

            g2.setStroke(new BasicStroke(4.0f));
            // Example with contentRect.y = 0, height 200, maximum 100, target 50 and tolerance 10:
            // yValue = 200 - 120 = 80 and yHeight = 40. The green box starts at 86, the red box
            // covers 0 to 74, and the blue box starts at 124.
            int yValue = contentRect.y + contentRect.height - (int) ((target + tolerance) / maximum * contentRect.height);
            int yHeight = (int) ((tolerance * 2) / maximum * contentRect.height);

            g2.setPaint(new GradientPaint(0, 0, withAlpha(Color.GREEN.darker(), 0.5f), contentRect.width / 2, 0, withAlpha(Color.GREEN.darker().brighter().brighter(), 0.2f), true));
            g2.drawRect(contentRect.x, yValue + 4 + 2, contentRect.width - 1, yHeight - 4 - 2);

            g2.setPaint(new GradientPaint(0, 0, withAlpha(Color.RED.darker(), 0.5f), contentRect.width / 2, 0, withAlpha(Color.RED.darker().brighter().brighter(), 0.2f), true));
            g2.drawRect(contentRect.x, contentRect.y, contentRect.width - 1, yValue - contentRect.y - 4 - 2);

            g2.setPaint(new GradientPaint(0, 0, withAlpha(Color.BLUE.darker(), 0.5f), contentRect.width / 2, 0, withAlpha(Color.BLUE.darker().brighter().brighter(), 0.2f), true));
            g2.drawRect(contentRect.x, yValue + yHeight + 4, contentRect.width - 1, contentRect.height - (yValue + yHeight));
        }
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        // A null graphics or component skips painting, and paint errors are logged rather than
        // thrown out of the paint call.
        if (g != null && c != null) {
            try {
                super.paint(g, c);
                paintThumb(g);
            } catch (Exception e) {
                log.error("", e);
            }
        }
    }


    /**
     * Bounds are inclusive for green: a value equal to target ± tolerance stays green. With target
     * and tolerance both 0, any positive value is red and 0 is green.
     */
    private Color currentColor() {
        if (value < target - tolerance) {
            return Color.BLUE.darker();
        } else if (value > target + tolerance) {
            return Color.RED;
        }
        return Color.GREEN.darker();
    }

    private static Color withAlpha(Color c, float alpha) {
        final int r, g, b;
        r = c.getRed();
        g = c.getGreen();
        b = c.getBlue();
        // Converts the 0–1 fraction to 0–255 with rounding, so 0.8 gives 204 and 0.5 gives 128.
        return new Color(r, g, b, (int) (alpha * 255 + 0.5));
    }

    @Override
    protected void calculateTrackRect() {
        // The track is zero width and inset by trackBuffer at both ends, so only the thumb
        // position is used and no track line shows.
        trackRect.x = contentRect.x + contentRect.width / 5;
        trackRect.y = contentRect.y + trackBuffer;
        trackRect.width = 0;
        trackRect.height = contentRect.height - (trackBuffer << 1);
    }

    @Override
    protected void installListeners(JSlider jSlider) {
        super.installListeners(jSlider);
        // Removing trackListener after the base installation keeps clicks and drags from moving
        // the thumb.
        jSlider.removeMouseListener(trackListener);
        jSlider.removeMouseMotionListener(trackListener);
    }
}
