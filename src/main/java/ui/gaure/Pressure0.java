/*
 * Draws a pressure gauge as a JFreeChart dial under a bold caption. The dial is a shallow arc
 * scale from 0 to 2000 with a red pin pointer, a unit annotation and a numeric value box. The
 * pointer and the value box both read the single DefaultValueDataset, so changing that dataset
 * moves both together. The constructor builds every layer once. stateChanged only resets the
 * dataset to zero.
 */
package ui.gaure;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.plot.dial.ArcDialFrame;
import org.jfree.chart.plot.dial.DialBackground;
import org.jfree.chart.plot.dial.DialPlot;
import org.jfree.chart.plot.dial.DialPointer;
import org.jfree.chart.plot.dial.DialTextAnnotation;
import org.jfree.chart.plot.dial.StandardDialScale;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.ui.GradientPaintTransformType;
import org.jfree.ui.StandardGradientPaintTransformer;

public class Pressure0 extends JPanel
    implements ChangeListener {

  private final DefaultValueDataset dataset;
  /**
   * Both gradient points sit at the origin; the horizontal transformer below rewrites them to span
   * the background's bounds, so the fill runs from near-white at the left to light gray at the
   * right.
   */
  private final java.awt.GradientPaint gradient
      = new java.awt.GradientPaint(new java.awt.Point(), java.awt.Color.WHITE.brighter(), new java.awt.Point(), Color.LIGHT_GRAY);
  private org.jfree.chart.plot.dial.DialBackground background;

  private JLabel titleLabel = new JLabel();

  public Pressure0() {
    setMinimumSize(new java.awt.Dimension(160, 120));
    setPreferredSize(new java.awt.Dimension(160, 120));
    setLayout(new java.awt.BorderLayout());

    titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getStyle() | java.awt.Font.BOLD));
    titleLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    titleLabel.setText("Давление");
    add(titleLabel, java.awt.BorderLayout.PAGE_START);

    // The one value drawn by both pointer and indicator; starting at 0 leaves the pin at the left
    // end of the scale.
    dataset = new DefaultValueDataset(0.0);

    DialPlot plot = new DialPlot();
    // The view window is centred horizontally (0.2369 + 0.5279 / 2 ≈ 0.5) and takes the top 0.3 of
    // the dial, where the arc frame lies.
    plot.setView(0.2369, 0.0, 0.5279, 0.3);
    plot.setDataset(dataset);

    // The arc starts at 60 degrees and spans 60, ending at 120, so it covers the scale's 65 to 115
    // degree sweep with 5 degrees spare at each side.
    ArcDialFrame frame = new ArcDialFrame(60, 60);
    frame.setInnerRadius(0.5);
    frame.setOuterRadius(0.9700000000000002);
    frame.setForegroundPaint(Color.BLACK);
    frame.setBackgroundPaint(Color.WHITE);
    frame.setStroke(new BasicStroke(3));
    plot.setDialFrame(frame);

    background = new DialBackground(gradient);
    background.setGradientPaintTransformer(new StandardGradientPaintTransformer(GradientPaintTransformType.HORIZONTAL));
    plot.addLayer(background);

    StandardDialScale scale;
    // Starting at 115 degrees and sweeping 50 clockwise to 65, higher pressure lies further right
    // at 40 units per degree. The 10 increment is replaced below by 500, giving labels 0, 500,
    // 1000, 1500 and 2000, with 4 minor ticks between neighbours.
    scale = new StandardDialScale(0, 2000, 115, -50, 10, 4);
    scale.setTickRadius(0.96);
    scale.setTickLabelOffset(0.07);
    scale.setMajorTickIncrement(500);
    scale.setTickLabelFont(new Font("Dialog", Font.BOLD, 18));
    scale.setMajorTickPaint(Color.BLACK);
    scale.setMinorTickPaint(Color.GRAY);
    scale.setTickLabelPaint(Color.DARK_GRAY);
    scale.setTickLabelFormatter(new DecimalFormat("#"));
    // This later offset replaces the 0.07 set above.
    scale.setTickLabelOffset(0.09);
    plot.addScale(0, scale);

    DialPointer.Pin pointer1 = new DialPointer.Pin();
    pointer1.setStroke(new BasicStroke(8));
    pointer1.setPaint(Color.RED.darker());
    pointer1.setRadius(0.85);
    plot.addLayer(pointer1);

    DialTextAnnotation annotation1 = new DialTextAnnotation("At");
    annotation1.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 28));
    annotation1.setPaint(java.awt.Color.DARK_GRAY);
    annotation1.setRadius(0.8);
    annotation1.setAngle(90);
    plot.addLayer(annotation1);

    // Prints the dataset value as text at mid-radius, straight above the dial centre.
    org.jfree.chart.plot.dial.DialValueIndicator indicator = new org.jfree.chart.plot.dial.DialValueIndicator();
    indicator.setFont(new Font("Dialog", Font.BOLD, 32));
    indicator.setOutlinePaint(Color.GRAY);
    indicator.setPaint(Color.RED);
    indicator.setBackgroundPaint(Color.WHITE);
    indicator.setRadius(0.6);
    indicator.setAngle(90);
    plot.addLayer(indicator);

    final org.jfree.chart.JFreeChart chart = new org.jfree.chart.JFreeChart(plot);
    chart.setBorderVisible(false);

    org.jfree.chart.ChartPanel chartPanel = new org.jfree.chart.ChartPanel(chart);
    chartPanel.setMouseWheelEnabled(false);
    chartPanel.setMouseZoomable(false);
    // With no popup menu and no wheel or drag zoom, the user cannot rescale or alter the gauge.
    chartPanel.setPopupMenu(null);
    chartPanel.setBorder(BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.RAISED));
    chartPanel.setPreferredSize(new java.awt.Dimension(160, 120));
    add(chartPanel, java.awt.BorderLayout.CENTER);

  }

  /**
   * Ignores the event and resets the reading to zero, which moves the pin back to the left end.
   */
  @Override
  public void stateChanged(ChangeEvent e) {
    dataset.setValue(0.0);

  }

  /**
   * Standalone preview window that ends the JVM when it closes.
   */
  public static void main(String[] args) {
    Pressure0 panel = new Pressure0();
    javax.swing.JFrame frame = new javax.swing.JFrame();
    frame.setContentPane(panel);
    frame.setVisible(true);
    frame.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
    frame.pack();

  }

}
