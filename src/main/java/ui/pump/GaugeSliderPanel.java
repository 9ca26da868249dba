/*
 * Lays out a titled panel with an LED and a title label on top, a flow caption below them and a
 * vertical slider filling the rest. The slider is handed to a SliderValueUI that draws it as a
 * gauge. The constructor configures the slider, wraps it in that UI, and only then runs initScale,
 * which sizes the scale and installs ten scale labels through the UI. Enabling or disabling the
 * panel also switches the caption and the slider, and the panel starts disabled.
 */
package ui.pump;

import eu.hansolo.steelseries.extras.Led;
import eu.hansolo.steelseries.tools.LedColor;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import org.slf4j.LoggerFactory;

import app.ui.SwingHelper;

public final class GaugeSliderPanel extends JPanel {

    private final SliderValueUI gaugeUi;
    private JSlider slider = new JSlider();
    private JLabel flowLabel = new JLabel();
    private JLabel titleLabel = new JLabel();
    private Led led = new Led();

    static {
        LoggerFactory.getLogger(GaugeSliderPanel.class);
    }

    /**
     * The target is fixed at 200 and the tolerance is half of it, so the maximum starts at target
     * plus two tolerances: 200 + 2 * 100 = 400.
     */
    private void initScale() {
        gaugeUi.target = 200.0;
        gaugeUi.tolerance = gaugeUi.target / 2.0;
        gaugeUi.maximum = SwingHelper.roundTo(gaugeUi.target + gaugeUi.tolerance * 2.0, 1);
        // A zero maximum would make every mark zero, so 100 is used as the starting point instead.
        double m = gaugeUi.maximum == 0.0 ? 100.0 : gaugeUi.maximum;
        // raise the maximum in 0.1 steps until every scale mark has at most one decimal
        while (true) {
            gaugeUi.maximum = m;
            boolean[] b = new boolean[10];
            for (int i = 0; i < 10; i++) {
                // A mark passes when its value times 100, rounded to a whole number, is a multiple
                // of 10. With maximum 400 each mark is 40 * i, giving 4000 * i, so the loop ends
                // on the first pass. A maximum of 12.3 fails at 1.23 and climbs to 13.0.
                b[i] = SwingHelper.roundTo(gaugeUi.maximum / 10 * i * 100.0, 0) % 10 == 0;
            }
            boolean t = true;
            for (int i = 0; i < 10; i++) {
                t = t && b[i];
            }
            if (t) {
                break;
            } else {
                m = SwingHelper.roundTo(gaugeUi.maximum + 0.1, 1);
            }
        }
        gaugeUi.labelTable.clear();
        for (int i = 0; i < 10; i++) {
            // Labels go at slider positions 0, 10, ..., 90, each showing that step's tenth of the
            // maximum with no decimals; for 400 that is 0, 40, ..., 360, and position 100 gets no
            // label.
            JLabel label = new JLabel(String.format("%.0f", gaugeUi.maximum / 10 * i).trim());
            label.setFont(label.getFont().deriveFont(label.getFont().getSize() - 4f));
            label.setHorizontalAlignment(SwingConstants.LEFT);
            gaugeUi.labelTable.put(i * 10, label);
        }
        gaugeUi.sliderComponent.setLabelTable(gaugeUi.labelTable);
        // Turning label painting off and on again fires a property change each time, so the slider
        // lays out again with the new table even though labels were already on.
        gaugeUi.sliderComponent.setPaintLabels(false);
        gaugeUi.sliderComponent.setPaintLabels(true);
        gaugeUi.setValue3(0.0);
    }

    public GaugeSliderPanel() {
        setBorder(BorderFactory.createTitledBorder(""));
        setLayout(new GridBagLayout());
        slider.setMajorTickSpacing(10);
        slider.setMinorTickSpacing(2);
        slider.setOrientation(SwingConstants.VERTICAL);
        slider.setPaintLabels(true);
        slider.setPaintTicks(true);
        slider.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        slider.setEnabled(false);
        slider.setFocusable(false);
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(slider, gridBagConstraints);
        flowLabel.setFont(flowLabel.getFont().deriveFont(flowLabel.getFont().getStyle() | Font.BOLD, flowLabel.getFont().getSize() - 2));
        flowLabel.setHorizontalAlignment(SwingConstants.CENTER);
        flowLabel.setText("\u2211Q (l/h)");
        flowLabel.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(flowLabel, gridBagConstraints);
        titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getStyle() | Font.BOLD, titleLabel.getFont().getSize() - 4));
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText("Title");
        titleLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(titleLabel, gridBagConstraints);
        led.setLedColor(LedColor.GREEN_LED);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        add(led, gridBagConstraints);

        // gaugeUi has to exist before initScale runs, because initScale works entirely through it.
        gaugeUi = new SliderValueUI(slider);
        slider.setUI(gaugeUi);
        gaugeUi.setValue3(0.0);
        initScale();

        // This goes through the override below, so the caption and slider start disabled along
        // with the panel; the title and LED are not touched.
        setEnabled(false);
    }

    @Override
    public final void setEnabled(boolean enabled) {
        flowLabel.setEnabled(enabled);
        slider.setEnabled(enabled);
        super.setEnabled(enabled);
    }
}
