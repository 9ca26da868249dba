/*
 * Shows a measured value on a vertical, read-only slider with a progress bar below it. The
 * slider's painting and value mapping belong to ValueSliderUI, and this panel writes that object's
 * package-level fields directly (rangeMax, nominalValue, tolerance, labelTable, sliderView).
 * setNominalAndTolerance derives the top of the scale and rebuilds its labels; setValue then
 * pushes readings, which are placed against that scale. The constructor must install the UI before
 * calling either method, because both use sliderUI.
 */
package ui.measure;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.ui.SwingHelper;

public final class SliderPanel extends JPanel {
    private static final Logger LOG = LoggerFactory.getLogger(SliderPanel.class);

    private final ValueSliderUI sliderUI;

    /**
     * A null reading is shown as 0.
     */
    public final void setValue(Double value) {
        sliderUI.setCurrentValue(value == null ? 0 : value);
    }

    /**
     * The top of the scale is nominal plus twice the tolerance, passed through
     * SwingHelper.roundTo; for example nominal 10 and tolerance 1 give 12. A result of 0, as when
     * both inputs are null or 0, falls back to 100.
     */
    public final void setNominalAndTolerance(final Double nominal, final Double tolerance) {
        Double nominalValue, toleranceValue;

        nominalValue = nominal == null ? 0 : nominal;
        toleranceValue = tolerance == null ? 0 : tolerance;

        sliderUI.rangeMax = SwingHelper.roundTo(nominalValue + toleranceValue * 2f, 1);
        sliderUI.rangeMax = sliderUI.rangeMax == 0 ? 100 : sliderUI.rangeMax;
        sliderUI.nominalValue = nominalValue;
        sliderUI.tolerance = toleranceValue;

        boolean multiples;
        multiples = false;
        //каждое значение шкалы, умноженное на 100, должно делиться на 10 без остатка
        while (!multiples) {
            boolean[] valueMod = new boolean[10];
            for (int i = 0; i < 10; i++) {
                valueMod[i] = SwingHelper.roundTo(((sliderUI.rangeMax / 10f) * i) * 100f, 2) % 10f == 0;
            }
            multiples = true;
            for (boolean b : valueMod) {
                multiples = multiples && b;
            }
            if (!multiples) {
                sliderUI.rangeMax = SwingHelper.roundTo(sliderUI.rangeMax + 0.1, 1);
            }
        }
        // Rebuilds ten labels keyed 0, 10, …, 90, matching the slider's 0–100 model positions;
        // with rangeMax 13, key 30 reads "3.9". No label is made for position 100.
        sliderUI.labelTable.clear();
        for (int i = 0; i < 10; i++) {
            final String valueText;
            JLabel value100;
            valueText = String.format("%.1f", (sliderUI.rangeMax / 10f) * i).trim();
            value100 = new JLabel(valueText);
            value100.setFont(value100.getFont().deriveFont(value100.getFont().getSize() - 4f));
            value100.setHorizontalAlignment(SwingConstants.LEFT);
            sliderUI.labelTable.put(i * 10, value100);
        }
        sliderUI.sliderView.setLabelTable(sliderUI.labelTable);
        // Switching labels off and then on makes the property really change, so the slider picks
        // up the new label table even though labels were already on.
        sliderUI.sliderView.setPaintLabels(false);
        sliderUI.sliderView.setPaintLabels(true);
        // Each scale change resets the displayed reading to 0.
        sliderUI.setCurrentValue(0);
    }

    /**
     * Constructor of SliderPanel
     */
    public SliderPanel() {
        label = new JLabel();
        slider = new JSlider();
        progressBar = new JProgressBar();
        labelPanel = new JPanel();

        //{{INIT_CONTROLS
        label.setText("jLabel5");
        setLayout(new GridBagLayout());
        slider.setMajorTickSpacing(10);
        slider.setMinorTickSpacing(2);
        slider.setOrientation(SwingConstants.VERTICAL);
        slider.setPaintLabels(true);
        slider.setPaintTicks(true);
        slider.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        // Disabled and unfocusable, so the slider is for display only.
        slider.setEnabled(false);
        slider.setFocusable(false);
        GridBagConstraints consSlider = new GridBagConstraints();
        consSlider.gridx = 0;
        consSlider.gridy = 2;
        consSlider.fill = java.awt.GridBagConstraints.BOTH;
        consSlider.weightx = 1.0;
        consSlider.weighty = 1.0;
        add(slider, consSlider);
        progressBar.setFont(progressBar.getFont().deriveFont(progressBar.getFont().getStyle() | java.awt.Font.BOLD, progressBar.getFont().getSize() + 2));
        progressBar.setString("...");
        progressBar.setStringPainted(true);
        GridBagConstraints consProgressBar = new GridBagConstraints();
        consProgressBar.gridx = 0;
        consProgressBar.gridy = 3;
        consProgressBar.gridwidth = 2;
        consProgressBar.fill = java.awt.GridBagConstraints.BOTH;
        consProgressBar.weightx = 2.0;
        add(progressBar, consProgressBar);
        labelPanel.setLayout(new java.awt.GridBagLayout());
        GridBagConstraints consLabelPanel = new GridBagConstraints();
        consLabelPanel.gridx = 0;
        consLabelPanel.gridy = 4;
        consLabelPanel.gridwidth = 2;
        consLabelPanel.gridheight = 3;
        consLabelPanel.weightx = 2.0;
        add(labelPanel, consLabelPanel);
        //}}
        sliderUI = new ValueSliderUI(slider);
        slider.setUI(sliderUI);
        // Runs the setup once with zeros, giving the fallback 0–100 scale, and leaves the panel
        // disabled.
        setValue(0d);
        setNominalAndTolerance(0d, 0d);
        setEnabled(false);
    }

    @Override
    public final void setEnabled(boolean enabled) {
        slider.setEnabled(enabled);
        progressBar.setEnabled(enabled);
        setValue(0d);
        super.setEnabled(enabled);
    }

    //{{DECLARE_CONTROLS
    private JLabel label;
    private JSlider slider;
    /**
     * Public so outside code can set the bar's text and progress directly.
     */
    public JProgressBar progressBar;
    private JPanel labelPanel;
    //}}

}
