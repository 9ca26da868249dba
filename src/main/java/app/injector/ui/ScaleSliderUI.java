/*
 * Turns a JSlider into a read-only gauge for a double reading. configure derives a whole-number
 * scale from a center and tolerance and builds ten tick labels. setValue2 stores the reading and
 * maps it to the model as a percentage of that scale. Painting draws a bar below the thumb, a
 * readout box that follows it, and outlines for the in-tolerance, above and below ranges.
 */
package app.injector.ui;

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

public class ScaleSliderUI extends BasicSliderUI {

	private static final Logger log = LoggerFactory.getLogger(ScaleSliderUI.class);

	private double tolerance;
	private double center;
	private double scale;

	public final void configure(double center, double tolerance) {
		// The starting scale covers the center plus two tolerances, e.g. center 10 and tolerance
		// 1.2 give 12.4; a zero result falls back to 100.
		scale = SwingHelper.roundTo(center + tolerance * 2, 1);
		scale = (scale == 0) ? 100 : scale;
		this.center = center;
		this.tolerance = tolerance;
		// grow the scale until every tick value is a round number
		while (true) {
			boolean[] tests = new boolean[10];
			for (int cx = 0; cx < 10; cx++) {
				// With cx = 1 the test needs scale*10 to be a multiple of 10, which holds only for
				// a whole scale, so the loop stops at the first whole number reached in 0.1 steps:
				// 12.4 becomes 13.0.
				tests[cx] = (SwingHelper.roundTo(scale / 10 * cx * 100, 2)) % 10 == 0;
			}
			boolean allTests = true;
			for (boolean test : tests) {
				allTests = allTests && (test);
			}
			if (allTests)
				break;
			scale += 0.1;
			scale = SwingHelper.roundTo(scale, 1);
		}
		// Clearing drops the constructor's placeholder; keys 0 to 90 are model positions, so with
		// scale 13 the label at key 50 reads 6.5.
		labelTable.clear();
		for (int cx = 0; cx < 10; cx++) {
			JLabel e = new JLabel(String.format("%.1f", scale / 10 * cx).trim());
			e.setFont(e.getFont().deriveFont(e.getFont().getSize() - 4.0f));
			e.setHorizontalAlignment(SwingConstants.LEFT);
			labelTable.put(cx * 10, e);
		}
		owner.setLabelTable(labelTable);
		owner.setPaintLabels(false);
		owner.setPaintLabels(true);
		setValue2(0);
	}

	private final JSlider owner;
	private double currentValue = 0;
	private final Hashtable<Integer, JComponent> labelTable;

	public final void setValue2(double currentValue) {
		this.currentValue = currentValue;
		int image = 0;
		// A zero reading maps straight to position 0; otherwise, e.g. 6.5 on scale 13 gives
		// round(0.5 * 100) = 50.
		if (currentValue != 0) {
			double ratio = currentValue / scale;
			int rangedValue = (int) Math.round(ratio * 100);
			image = rangedValue;
		}
		// The box shows the reading itself with one decimal, so it stays exact even when the model
		// position is rounded.
		valueLabel.setText(String.format("%.1f", this.currentValue).trim());
		owner.getModel().setValue(image);
		owner.revalidate();
		owner.repaint();
	}

	public ScaleSliderUI(final JSlider sld) {
		super(sld);
		MouseListener[] listeners = null;
		sld.setPaintTrack(false);
		// Listeners already on the slider are dropped before the read-only adapter is attached.
		listeners = sld.getMouseListeners();
		for (MouseListener listener : listeners) {
			sld.removeMouseListener(listener);
		}
		// the slider is display-only: every mouse action restores the shown value
		MouseAdapter adapter = new MouseAdapter() {
			@Override
			public final void mouseClicked(MouseEvent e) {
				setValue2(currentValue);
				e.consume();
			}

			@Override
			public final void mouseMoved(MouseEvent e) {
				setValue2(currentValue);
				e.consume();
			}

			@Override
			public final void mouseDragged(MouseEvent e) {
				setValue2(currentValue);
				e.consume();
			}

			@Override
			public final void mouseWheelMoved(MouseWheelEvent e) {
				setValue2(currentValue);
				e.consume();
			}

			@Override
			public final void mouseExited(MouseEvent e) {
				setValue2(currentValue);
				e.consume();
			}

			@Override
			public final void mouseEntered(MouseEvent e) {
				setValue2(currentValue);
				e.consume();
			}

			@Override
			public final void mouseReleased(MouseEvent e) {
				setValue2(currentValue);
				e.consume();
			}

			@Override
			public final void mousePressed(MouseEvent e) {
				setValue2(currentValue);
				e.consume();
			}
		};
		sld.addMouseListener(adapter);
		sld.addMouseMotionListener(adapter);
		sld.addMouseWheelListener(adapter);
		
		owner = sld;
		this.labelTable = new Hashtable<>();
		JLabel e = new JLabel("000.00");
		this.labelTable.put(0, e);
		sld.setLabelTable(this.labelTable);
		valueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		valueLabel.setFont(valueLabel.getFont().deriveFont(Font.BOLD, valueLabel.getFont().getSize() + 3.0f));
		valueLabel.setOpaque(true);
		valueLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
	}

	private final JLabel valueLabel = new JLabel("0.0");

	@Override
	public void paintThumb(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setStroke(new BasicStroke(2.0f));
		Color currentColor = thumbColor();
		if (slider.isEnabled()) {
			g2d.setPaint(new GradientPaint(0, 0, SwingHelper.withAlpha(currentColor.darker().darker(), 0.8f),
					contentRect.width / 2, 0, SwingHelper.withAlpha(currentColor.brighter().brighter(), 0.2f), true));
		} else {
			g2d.setPaint(SwingHelper.withAlpha(Color.LIGHT_GRAY, 0.8f));
		}
		int tbHeight = thumbRect.height * 3;
		int width = contentRect.width - 2;
		int ofx = contentRect.x + 2;
		int ofy = 0;
		// Near the bottom the box is pinned so it ends inside the content area; otherwise it
		// starts 4 pixels above the thumb.
		if (thumbRect.y > contentRect.height - tbHeight) {
			ofy = Math.min(thumbRect.y, contentRect.height - tbHeight) + 1;
		} else {
			ofy = Math.max(thumbRect.y, contentRect.y) - 4;
		}
		// The fill runs from the box top past the bottom edge, so it reads as a bar under the
		// value; labels are repainted on top.
		g2d.fillRect(contentRect.x, ofy, contentRect.width + 2, contentRect.height + thumbRect.y + thumbRect.height / 2);
		paintLabels(g);
		if (slider.isEnabled()) {
			valueLabel.setForeground(thumbColor().darker().darker());
			valueLabel.setBackground(SwingHelper.withAlpha(Color.ORANGE, 0.5f));
		} else {
			valueLabel.setForeground(Color.GRAY);
			valueLabel.setBackground(SwingHelper.withAlpha(Color.GRAY, 0.2f));
		}
		SwingUtilities.paintComponent(g, valueLabel, slider, ofx + 2, ofy + 2, width - 4 - 2, tbHeight);
		if (center > 0 && tolerance > 0 && scale > 0) {
			g2d.setStroke(new BasicStroke(4.0f));
			// X is the pixel row of center+tolerance counted up from the bottom and h the band
			// height: scale 13, center 10, tolerance 1, height 130 and y 0 give X = 20, h = 20.
			int X = contentRect.y + contentRect.height
					- (int) (((center + tolerance) / scale) * contentRect.height);
			int h = (int) (2 * tolerance / scale * contentRect.height);
			g2d.setPaint(new GradientPaint(0, 0, SwingHelper.withAlpha(Color.GREEN.darker(), 0.5f), contentRect.width / 2, 0,
					SwingHelper.withAlpha(Color.GREEN.darker().brighter().brighter(), 0.2f), true));
			// Green outlines the in-tolerance band, red the range above and blue the range below,
			// matching thumbColor; the small offsets leave gaps between outlines.
			g2d.drawRect(contentRect.x, X + 4 + 2, contentRect.width - 1, h - 4 - 2);
			g2d.setPaint(new GradientPaint(0, 0, SwingHelper.withAlpha(Color.RED.darker(), 0.5f), contentRect.width / 2, 0,
					SwingHelper.withAlpha(Color.RED.darker().brighter().brighter(), 0.2f), true));
			g2d.drawRect(contentRect.x, contentRect.y, contentRect.width - 1, X - contentRect.y - 4 - 2);
			g2d.setPaint(new GradientPaint(0, 0, SwingHelper.withAlpha(Color.BLUE.darker(), 0.5f), contentRect.width / 2, 0,
					SwingHelper.withAlpha(Color.BLUE.darker().brighter().brighter(), 0.2f), true));
			g2d.drawRect(contentRect.x, X + h + 4, contentRect.width - 1, contentRect.height - (X + h));
		}
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		// Each step has its own try, so a failure in standard painting still lets the gauge draw;
		// errors are logged, not thrown.
		if (g == null || c == null) {
			return;
		}
		try {
			super.paint(g, c);
		} catch (Exception e) {
			log.error("Graphics {}", g);
			log.error("Component {}", c);
			log.error("", e);
		}
		try {
			paintThumb(g);
		} catch (Exception e) {
			log.error("Graphics {}", g);
			log.error("Component {}", c);
			log.error("", e);
		}
	}

	private Color thumbColor() {
		// Both bounds are inclusive: with center 10 and tolerance 1, readings 9 through 11 are
		// green.
		if (currentValue < center - tolerance) {
			return Color.BLUE.darker();
		} else if (currentValue > center + tolerance) {
			return Color.RED;
		} else {
			return Color.GREEN.darker();
		}
	}

	@Override
	protected void calculateTrackRect() {
		// A zero-width track one fifth across keeps thumb positions along the full height, less
		// trackBuffer at each end, while drawing nothing.
		trackRect.x = contentRect.x + contentRect.width / 5;
		trackRect.y = contentRect.y + trackBuffer;
		trackRect.width = 0;
		trackRect.height = contentRect.height - (trackBuffer << 1);
	}

	@Override
	protected void installListeners(JSlider slider) {
		// The track listener is added when the UI installs, after the constructor's cleanup, so it
		// is removed here to keep clicks and drags from moving the model.
		super.installListeners(slider);
		slider.removeMouseListener(trackListener);
		slider.removeMouseMotionListener(trackListener);
	}
}
