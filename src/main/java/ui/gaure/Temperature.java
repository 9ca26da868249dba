/*
 * Draws a tank temperature gauge as a JFreeChart dial under a bold caption. The dial is a shallow
 * arc scale from 0 to 150 over a blue-to-red background, with a red pin pointer and a unit
 * annotation. The pin reads the single DefaultValueDataset, so changing that dataset moves it. The
 * plot, indicator and chart panel are kept in final fields and set up once in the constructor.
 * stateChanged only resets the dataset to zero.
 */
package ui.gaure;

import java.awt.BasicStroke;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.plot.dial.ArcDialFrame;
import org.jfree.chart.plot.dial.DialPlot;
import org.jfree.chart.plot.dial.DialPointer;
import org.jfree.chart.plot.dial.DialTextAnnotation;
import org.jfree.chart.plot.dial.DialValueIndicator;
import org.jfree.chart.plot.dial.StandardDialScale;
import org.jfree.data.general.DefaultValueDataset;

public class Temperature extends javax.swing.JPanel implements ChangeListener {

  /**
   * Source of the pin position; it starts at 0, so the pin rests at the scale's left end.
   */
  private final DefaultValueDataset dataset;
  private final DialValueIndicator indicator = new DialValueIndicator();
  private final DialPlot plot = new DialPlot();
  private final org.jfree.chart.ChartPanel chartPanel;

  private JLabel titleLabel = new JLabel();

  public Temperature() {

    setMinimumSize(new java.awt.Dimension(160, 120));
    setPreferredSize(new java.awt.Dimension(160, 120));
    setLayout(new java.awt.BorderLayout());

    titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getStyle() | java.awt.Font.BOLD));
    titleLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    titleLabel.setText("Температура бака");
    add(titleLabel, java.awt.BorderLayout.PAGE_START);

    dataset = new DefaultValueDataset(0);

    // The view window is centred horizontally (0.2369 + 0.5279 / 2 ≈ 0.5) and takes the top 0.3 of
    // the dial, where the arc frame lies.
    plot.setView(0.2369, 0.0, 0.5279, 0.3);
    plot.setDataset(dataset);

    // The arc spans 60 to 120 degrees, covering the scale's 65 to 115 degree sweep with 5 degrees
    // spare at each side.
    ArcDialFrame frame = new ArcDialFrame(60, 60);
    frame.setInnerRadius(0.5);
    frame.setOuterRadius(0.9700000000000002);
    frame.setForegroundPaint(Color.BLACK);
    frame.setBackgroundPaint(Color.WHITE);
    frame.setStroke(new BasicStroke(3));
    plot.setDialFrame(frame);

    org.jfree.chart.plot.dial.DialBackground background;
    // The horizontal transformer stretches this origin-anchored gradient across the background's
    // width, light blue at the cold left end and light red at the hot right end.
    background = new org.jfree.chart.plot.dial.DialBackground(
        new java.awt.GradientPaint(new java.awt.Point(), new java.awt.Color(153, 204, 255), new java.awt.Point(),
            new java.awt.Color(255, 153, 153)));
    background.setGradientPaintTransformer(
        new org.jfree.ui.StandardGradientPaintTransformer(
            org.jfree.ui.GradientPaintTransformType.HORIZONTAL));
    plot.addLayer(background);

    StandardDialScale scale;
    // The scale sweeps 50 degrees clockwise from 115, so 150 units give 3 per degree. The 10
    // increment is replaced below by 25, giving labels 0, 25, 50 up to 150, with 4 minor ticks
    // between neighbours.
    scale = new StandardDialScale(0, 150, 115, -50, 10, 4);
    scale.setTickRadius(0.96);
    scale.setTickLabelOffset(0.07);
    scale.setMajorTickIncrement(25);
    scale.setTickLabelFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 18));
    scale.setMajorTickPaint(java.awt.Color.yellow);
    scale.setMinorTickPaint(java.awt.Color.white);
    scale.setTickLabelPaint(java.awt.Color.yellow);
    scale.setTickLabelFormatter(new java.text.DecimalFormat("#"));
    // This later offset replaces the 0.07 set above.
    scale.setTickLabelOffset(0.09);
    plot.addScale(0, scale);

    DialPointer.Pin pointer1 = new DialPointer.Pin();
    pointer1.setStroke(new BasicStroke(6));
    pointer1.setPaint(Color.red);
    pointer1.setRadius(0.85);
    plot.addLayer(pointer1);

    DialTextAnnotation annotation1 = new DialTextAnnotation("\u00b0C");
    annotation1.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 28));
    annotation1.setPaint(java.awt.Color.DARK_GRAY);
    annotation1.setRadius(0.8);
    annotation1.setAngle(90.0);
    plot.addLayer(annotation1);

    indicator.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 32));
    indicator.setOutlinePaint(java.awt.Color.GRAY);
    indicator.setPaint(Color.RED);
    indicator.setBackgroundPaint(Color.WHITE);
    indicator.setRadius(0.6);
    indicator.setAngle(90.0);
    plot.addLayer(indicator);
    plot.removeLayer(indicator);

    final org.jfree.chart.JFreeChart chart = new org.jfree.chart.JFreeChart(plot);
    chart.setBorderVisible(false);

    chartPanel = new org.jfree.chart.ChartPanel(chart);
    chartPanel.setMouseWheelEnabled(false);
    chartPanel.setMouseZoomable(false);
    // With no popup menu and no wheel or drag zoom, the user cannot rescale or alter the gauge.
    chartPanel.setPopupMenu(null);
    chartPanel.setBorder(BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.RAISED));
    chartPanel.setPreferredSize(new java.awt.Dimension(160, 120));
    add(chartPanel, java.awt.BorderLayout.CENTER);

  }

  /**
   * Ignores the event and resets the reading to zero, returning the pin to the left end.
   */
  @Override
  public void stateChanged(ChangeEvent e) {
    dataset.setValue(0.0);

  }

  /**
   * Standalone preview window for checking the layout.
   */
  public static void main(String[] args) {
    Temperature panel = new Temperature();
    javax.swing.JFrame frame = new javax.swing.JFrame();
    frame.setContentPane(panel);
    frame.setVisible(true);
    frame.pack();

  }

}
