/*
 * Shows a red pulse line and a blue pressure line on one JFreeChart XY plot, inside a chart panel
 * that fills this component. Each action event appends one randomly drifting pulse point stamped
 * with the current time. clear empties both series.
 */
package ui.pump;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public final class PulsePressureChart
        extends JPanel
        implements ActionListener {

    ValueAxis rangeAxis;
    ValueAxis domainAxis;
    private final XYSeries pulseSeries;
    final XYSeries pressureSeries;
    private double pulseLevel = 1;

    public PulsePressureChart() {
        setLayout(new BorderLayout());

        // Both series keep insertion order and reject a point at an x value they already hold.
        pulseSeries = new XYSeries("Pulse", false, false);
        pressureSeries = new XYSeries("Pressure", false, false);

        XYSeriesCollection pulseDataset = new XYSeriesCollection(pulseSeries);
        XYSeriesCollection pressureDataset = new XYSeriesCollection(pressureSeries);

        String title = "";
        String xaxis = "";
        String yaxis = "";

        final JFreeChart chart = ChartFactory.createXYLineChart(
                title,
                xaxis,
                yaxis,
                pulseDataset);
        chart.setAntiAlias(true);
        chart.setBackgroundPaint(null);

        XYPlot plot = (XYPlot) chart.getPlot();

        rangeAxis = plot.getRangeAxis();
        domainAxis = plot.getDomainAxis();

        // Dataset 1 gets no mapping of its own either, so pulse and pressure share range axis 0
        // and one vertical scale.
        plot.mapDatasetToRangeAxis(0, 0);
        plot.setDataset(1, pressureDataset);

        plot.setDataset(0, pulseDataset);
        plot.setDataset(1, pressureDataset);

        XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();
        renderer.setUseFillPaint(false);
        renderer.setLegendLine(new Rectangle2D.Double(-4, -3, 8, 6));

        // The pressure renderer draws lines without point shapes.
        XYLineAndShapeRenderer renderer2 = new XYLineAndShapeRenderer(true, false);
        renderer2.setUseFillPaint(false);
        renderer2.setLegendLine(new Rectangle2D.Double(-4, -3, 8, 6));

        plot.setRenderer(0, renderer);
        plot.setRenderer(1, renderer2);

        plot.getRendererForDataset(plot.getDataset(0)).setSeriesPaint(0, Color.RED);
        plot.getRendererForDataset(plot.getDataset(1)).setSeriesPaint(0, Color.BLUE);

        chart.removeLegend();

        ChartPanel panel = new ChartPanel(chart);
        add(panel);
        panel.setPreferredSize(new java.awt.Dimension(500, 270));
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // keep the pulse going by randomly varying the last level
        double factor = 0.9 + 0.2 * Math.random();
        // The level is scaled by a factor in [0.9, 1.1), so from 1.0 a factor of 0.95 gives 0.95;
        // it stays positive because the factor always is.
        pulseLevel *= factor;
        // The x value is the clock in milliseconds modulo 100000, so it restarts near 0 every 100
        // seconds; two events in the same millisecond repeat an x value, which the series rejects.
        pulseSeries.add(System.currentTimeMillis() % 100000, pulseLevel);
    }
    double minValue = Double.MAX_VALUE;
    double maxValue = Double.MIN_VALUE;

    public final void clear() {
        pulseSeries.clear();
        pressureSeries.clear();
        // The min/max trackers go back to their starting extremes along with the data.
        minValue = Double.MAX_VALUE;
        maxValue = Double.MIN_VALUE;
    }
}
