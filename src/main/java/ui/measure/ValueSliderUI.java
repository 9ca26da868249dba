/*
 * Makes a JSlider into a display-only meter. setCurrentValue stores a reading, maps it onto the
 * slider's 0–100 model against rangeMax and shows it as text. The constructor swaps the slider's
 * mouse listeners for one that only puts the stored value back. After the standard painting, paint
 * always runs paintThumb, which draws a fill coloured by where the reading sits relative to
 * nominal ± tolerance, draws the value label as a box at the thumb, and, when all limits are
 * positive, outlines green, red and blue bands. nominalValue, tolerance, rangeMax and labelTable
 * are set from outside, by SliderPanel.
 */
package ui.measure;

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
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.plaf.basic.BasicSliderUI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.ui.SwingHelper;

public class ValueSliderUI extends BasicSliderUI {
    private static final Logger LOG = LoggerFactory.getLogger(ValueSliderUI.class);

    final Hashtable<Integer, JComponent> labelTable;
    double nominalValue;
    double tolerance;
    double rangeMax;
    private double value = 0; // current value
    final JSlider sliderView;

    /**
     * The model position is round(value / rangeMax × 100); for example 6.5 on a 13 scale gives 50.
     * A reading of exactly 0 skips the division, so it maps to 0 even when rangeMax is 0.
     */
    public final void setCurrentValue(double value) {
        this.value = value;
        int val;
        if (value == 0)
            val = 0;
        else {
            double dd = (this.value / rangeMax) * 100;
            val = (int) Math.round(dd);
        }
        // The text shows the reading to one decimal place, independent of the whole-number slider
        // position.
        valueLabel.setText(String.format("%.1f", this.value).trim());
        sliderView.getModel().setValue(val);
        sliderView.revalidate();
    }

    /**
     * Create a UI provider for a JSlider
     */
    public ValueSliderUI(JSlider aSlider) {
        super(aSlider);
        aSlider.setPaintTrack(false);
        // заменяем обработку мыши: любое действие лишь восстанавливает текущее значение
        for (MouseListener l : aSlider.getMouseListeners())
            aSlider.removeMouseListener(l);
        // Each handled mouse event only reapplies the stored reading and consumes the event, so
        // user input cannot move the displayed value.
        aSlider.addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseClicked(MouseEvent e) {
                setCurrentValue(value);
                e.consume();
            }

            @Override
            public final void mouseMoved(MouseEvent e) {
                setCurrentValue(value);
                e.consume();
            }

            @Override
            public final void mouseDragged(MouseEvent e) {
                setCurrentValue(value);
                e.consume();
            }

            @Override
            public final void mouseWheelMoved(MouseWheelEvent e) {
                setCurrentValue(value);
                e.consume();
            }

            @Override
            public final void mouseExited(MouseEvent e) {
                setCurrentValue(value);
                e.consume();
            }

            @Override
            public final void mouseEntered(MouseEvent e) {
                setCurrentValue(value);
                e.consume();
            }

            @Override
            public final void mouseReleased(MouseEvent e) {
                setCurrentValue(value);
                e.consume();
            }

            @Override
            public final void mousePressed(MouseEvent e) {
                setCurrentValue(value);
                e.consume();
            }

        });

        sliderView = aSlider;
        labelTable = new Hashtable<>();
        // A single placeholder label is used until SliderPanel fills the table with the real
        // scale.
        final JLabel value100 = new JLabel("000.00");
        labelTable.put(0, value100);
        aSlider.setLabelTable(labelTable);
        // valueLabel is declared below, but its field initializer runs right after super(), so it
        // already exists here.
        valueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        valueLabel.setFont(valueLabel.getFont().deriveFont(Font.BOLD, valueLabel.getFont().getSize() + 3f));
        valueLabel.setOpaque(true);
        valueLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
    }

    private final JLabel valueLabel = new JLabel("0.0");

    @Override
    public void paintThumb(Graphics g) {
        final Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setStroke(new BasicStroke(2f));

        // Blue, green or red, from currentColor; when enabled it is painted as a gradient that
        // repeats every half content width, and when disabled it is light grey.
        Color col = currentColor();

        if (slider.isEnabled())
            g2.setPaint(new GradientPaint(0f, 0f, SwingHelper.withAlpha(col.darker().darker(), .8f),
                    contentRect.width / 2, 0f, SwingHelper.withAlpha(col.brighter().brighter(), .2f), true));
        else
            g2.setPaint(SwingHelper.withAlpha(Color.LIGHT_GRAY, .8f));
        // The value box is three thumb heights tall.
        final int knobHeight = 3 * thumbRect.height;

        final int frameWidth = contentRect.width - 2;
        final int frameLeft = contentRect.x + 2;
        int frameTop;

        // Near the bottom, the box is held so it stays inside the content area; elsewhere it
        // starts 4 px above the thumb, but no higher than the content top. For example, with
        // height 200 and thumb height 10 (box 30), a thumb at y 180 gives frameTop 171.
        if (thumbRect.y > contentRect.height - knobHeight) {
            frameTop = Math.min(thumbRect.y, contentRect.height - knobHeight) + 1;
        } else {
            frameTop = Math.max(thumbRect.y, contentRect.y) - 4;
        }
        final int frameBottom = contentRect.width + 2;
        final int frameHeight = contentRect.height + thumbRect.y + thumbRect.height / 2;
        // Fills from frameTop down past the bottom of the content, showing the filled part of the
        // meter below the reading.
        g2.fillRect(contentRect.x, frameTop, frameBottom, frameHeight);
        // Labels are painted again so they stay visible on top of the fill.
        paintLabels(g);
        if (slider.isEnabled()) {
            valueLabel.setForeground(currentColor().darker().darker());
            valueLabel.setBackground(SwingHelper.withAlpha(Color.ORANGE, 0.5f));
        } else {
            valueLabel.setForeground(Color.GRAY);
            valueLabel.setBackground(SwingHelper.withAlpha(Color.GRAY, 0.2f));
        }
        // The label is drawn like a stamp into the box without being added to the slider, so it
        // needs no layout of its own.
        SwingUtilities.paintComponent(g, valueLabel, slider, frameLeft + 2, frameTop + 2, frameWidth - 4 - 2, knobHeight);
        if (nominalValue > 0 && tolerance > 0 && rangeMax > 0) {
            g2.setStroke(new BasicStroke(4f));
            // a0 is the y of nominal + tolerance measured up from the bottom, and a1 is the pixel
            // height of the 2 × tolerance band. For example, height 200, rangeMax 12, nominal 10
            // and tolerance 1 give a0 = 17 and a1 = 33; green is then outlined inside that band,
            // red above it and blue below it.
            int a0 = contentRect.y + contentRect.height - (int) ((nominalValue + tolerance) / rangeMax * (double) contentRect.height);
            int a1 = (int) ((tolerance * 2) / rangeMax * contentRect.height);
            g2.setPaint(new GradientPaint(0f, 0f, SwingHelper.withAlpha(Color.GREEN.darker(),.5f), contentRect.width / 2, 0f, SwingHelper.withAlpha(Color.GREEN.darker().brighter().brighter(), .2f)
                    , true));
            g2.drawRect(contentRect.x, a0 + 4 + 2, contentRect.width - 1, a1 - 4 - 2);
            g2.setPaint(new GradientPaint(0f, 0f, SwingHelper.withAlpha(Color.RED.darker(),.5f), contentRect.width / 2, 0f, SwingHelper.withAlpha(Color.RED.darker().brighter().brighter(), .2f)
                    , true));
            g2.drawRect(contentRect.x, contentRect.y, contentRect.width - 1, contentRect.y + a0 - 4 - 2);
            g2.setPaint(new GradientPaint(0f, 0f, SwingHelper.withAlpha(Color.BLUE.darker(),.5f), contentRect.width / 2, 0f, SwingHelper.withAlpha(Color.BLUE.darker().brighter().brighter(), .2f)
                    , true));
            g2.drawRect(contentRect.x, a0 + a1 + 4, contentRect.width - 1, contentRect.height - (a0 + a1));
        }
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        // Painting errors are logged, not passed on, so a bad value cannot break repainting of the
        // window.
        if (g != null && c != null) try {
            super.paint(g, c);
            paintThumb(g);
        } catch (Exception e) {
            LOG.error("", e);
        }
    }

    /**
     * Bounds count as in tolerance, shown in green; with nominal and tolerance both 0, any
     * positive reading is red.
     */
    private Color currentColor() {
        if (value < nominalValue - tolerance)
            return Color.BLUE.darker();
        else if (value > nominalValue + tolerance)
            return Color.RED;
        else
            return Color.GREEN.darker();
    }

    @Override
    protected void calculateTrackRect() {
        trackRect.x = contentRect.x + (contentRect.width / 5);
        trackRect.y = contentRect.y + trackBuffer;
        trackRect.width = 0;
        trackRect.height = contentRect.height - (trackBuffer << 1);
    }
}
